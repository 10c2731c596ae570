// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.units;

import javax.baja.sys.BSimple;

/** The dimension of a unit; only the dimensionless one is named. */
public final class BDimension extends BSimple
{
  public static final BDimension NULL = new BDimension();

  private BDimension() { }
}
