// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** The host type of a class. */
public final class Type
{
  private final Class<?> javaClass;

  Type(Class<?> javaClass) { this.javaClass = javaClass; }

  public Class<?> getTypeClass() { return javaClass; }

  public boolean is(Type other) { return other.javaClass.isAssignableFrom(javaClass); }

  public BObject getInstance()
  {
    try
    {
      java.lang.reflect.Constructor<?> constructor = javaClass.getDeclaredConstructor();
      constructor.setAccessible(true);
      return (BObject)constructor.newInstance();
    }
    catch (ReflectiveOperationException e)
    {
      throw new BajaRuntimeException("Cannot make " + javaClass.getName(), e);
    }
  }

  @Override
  public String toString() { return "ossEasyAPI:" + javaClass.getSimpleName().replaceFirst("^B", ""); }
}
