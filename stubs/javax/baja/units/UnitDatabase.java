// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.units;

/** Looks units up by name. */
public final class UnitDatabase
{
  private UnitDatabase() { }

  public static BUnit getUnit(String name) { return BUnit.make(name, name, BDimension.NULL); }
}
