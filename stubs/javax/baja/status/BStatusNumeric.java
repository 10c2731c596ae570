// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusNumeric extends BStatusValue
{
  public static final Property value = newProperty(0, 0.0, null);
  public static final Type TYPE = Sys.loadType(BStatusNumeric.class);

  public BStatusNumeric() { }

  public double getValue() { return getDouble(value); }

  public void setValue(double v) { setDouble(value, v, null); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String valueToString(BFacets facets) { return String.valueOf(getValue()); }
}
