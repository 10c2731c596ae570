// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.io.File;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.baja.license.LicenseManager;

/** The host's entry points: types, the running station, its services and its licence manager. */
public final class Sys
{
  private static final Map<Class<?>, Type> TYPES = new ConcurrentHashMap<>();
  private static final LicenseManager LICENSE_MANAGER = new LicenseManager();
  private static volatile BStation station;
  private static volatile boolean steadyState;

  private Sys() { }

  public static Type loadType(Class<?> javaClass) { return TYPES.computeIfAbsent(javaClass, Type::new); }

  public static LicenseManager getLicenseManager() { return LICENSE_MANAGER; }

  public static BStation getStation() { return station; }

  public static File getStationHome() { return station == null ? new File(".").getAbsoluteFile() : station.getHome(); }

  public static boolean atSteadyState() { return steadyState; }

  /** The first running component of the given type in the station, parents before children. */
  public static BComponent getService(Type type)
  {
    return station == null ? null : find(station, type);
  }

  private static BComponent find(BComponent component, Type type)
  {
    if (component.isRunning() && component.getType().is(type))
    {
      return component;
    }
    for (BComponent child : component.getChildren(BComponent.class))
    {
      BComponent found = find(child, type);
      if (found != null)
      {
        return found;
      }
    }
    return null;
  }

  static void mount(BStation newStation) { station = newStation; }

  static void setSteadyState(boolean value) { steadyState = value; }
}
