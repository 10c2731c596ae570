package com.obvivia.ossEasyAPI;

import com.obvivia.ossEasyAPI.license.OssEasyApiLicense;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.baja.sys.BStation;
import javax.baja.sys.Sys;

import org.junit.jupiter.api.extension.AfterEachCallback;
import org.junit.jupiter.api.extension.BeforeEachCallback;
import org.junit.jupiter.api.extension.ExtensionContext;
import org.mockito.MockedStatic;
import org.mockito.Mockito;

/**
 * Lets a test begin behind the licence check: while it runs, checkLicense and isLicensed answer
 * true on the test thread, and the licensed flag is true for worker threads. Both are undone
 * after the test, and a station the test left running is stopped.
 */
public class Licensed implements BeforeEachCallback, AfterEachCallback
{
  private static final ExtensionContext.Namespace NS = ExtensionContext.Namespace.create(Licensed.class);

  @Override
  public void beforeEach(ExtensionContext context) throws Exception
  {
    MockedStatic<OssEasyApiLicense> license = Mockito.mockStatic(OssEasyApiLicense.class);
    license.when(OssEasyApiLicense::checkLicense).thenReturn(true);
    license.when(OssEasyApiLicense::isLicensed).thenReturn(true);
    context.getStore(NS).put("license", license);
    setLicensedField(true);
  }

  @Override
  public void afterEach(ExtensionContext context) throws Exception
  {
    BStation station = Sys.getStation();
    if (station != null)
    {
      station.stopStation();
    }
    setLicensedField(false);
    context.getStore(NS).remove("license", MockedStatic.class).close();
  }

  private static void setLicensedField(boolean value) throws ReflectiveOperationException
  {
    Field field = OssEasyApiLicense.class.getDeclaredField("licensed");
    field.setAccessible(true);
    field.setBoolean(null, value);
  }

  /** Polls the condition for up to ten seconds; fails the test if it never holds. */
  public static void await(BooleanSupplier condition, String what)
  {
    long end = System.currentTimeMillis() + 10000;
    while (!condition.getAsBoolean())
    {
      if (System.currentTimeMillis() > end)
      {
        throw new AssertionError("Timed out waiting for " + what);
      }
      try
      {
        Thread.sleep(20);
      }
      catch (InterruptedException e)
      {
        Thread.currentThread().interrupt();
        throw new AssertionError(e);
      }
    }
  }
}
