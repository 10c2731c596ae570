// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;

/** A unit, held as its name. */
public final class BUnit extends BSimple implements BIDataValue
{
  private final String name;

  private BUnit(String name) { this.name = name; }

  public static BUnit make(String name, String symbol, BDimension dimension) { return new BUnit(name); }

  @Override
  public String toString() { return name; }
}
