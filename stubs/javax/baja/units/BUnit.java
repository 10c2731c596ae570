// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.units;

import javax.baja.data.BIDataValue;
import javax.baja.sys.BSimple;

/** A unit, held as its name and symbol. */
public final class BUnit extends BSimple implements BIDataValue
{
  private final String name;
  private final String symbol;

  private BUnit(String name, String symbol)
  {
    this.name = name;
    this.symbol = symbol;
  }

  public static BUnit make(String name, String symbol, BDimension dimension) { return new BUnit(name, symbol); }

  public String getUnitName() { return name; }

  public String getSymbol() { return symbol; }

  @Override
  public boolean equals(Object o) { return o instanceof BUnit && ((BUnit)o).name.equals(name); }

  @Override
  public int hashCode() { return name.hashCode(); }

  @Override
  public String toString() { return name; }
}
