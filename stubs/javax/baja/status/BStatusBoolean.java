// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusBoolean extends BStatusValue
{
  public static final Property value = newProperty(0, false, null);
  public static final Type TYPE = Sys.loadType(BStatusBoolean.class);

  public BStatusBoolean() { }

  public boolean getValue() { return getBoolean(value); }

  public void setValue(boolean v) { setBoolean(value, v, null); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String valueToString(BFacets facets) { return String.valueOf(getValue()); }
}
