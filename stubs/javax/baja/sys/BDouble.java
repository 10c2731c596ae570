// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.math.BigDecimal;
import java.math.RoundingMode;

import javax.baja.data.BIDataValue;

public final class BDouble extends BSimple implements BIDataValue
{
  public static final BDouble DEFAULT = new BDouble(0);
  public static final Type TYPE = Sys.loadType(BDouble.class);

  private final double value;

  private BDouble(double value) { this.value = value; }

  public static BDouble make(double value) { return new BDouble(value); }

  public double getDouble() { return value; }

  /** The value with the facets' precision (decimal places), or as is without one. */
  public String toString(BFacets facets)
  {
    BObject precision = facets == null ? null : facets.get(BFacets.PRECISION);
    if (precision instanceof BInteger && Double.isFinite(value))
    {
      return BigDecimal.valueOf(value).setScale(((BInteger)precision).getInt(), RoundingMode.HALF_UP).toPlainString();
    }
    return toString();
  }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public boolean equals(Object o) { return o instanceof BDouble && Double.compare(((BDouble)o).value, value) == 0; }

  @Override
  public int hashCode() { return Double.hashCode(value); }

  @Override
  public String toString() { return Double.toString(value); }
}
