// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusString extends BStatusValue
{
  public static final Property value = newProperty(0, "", null);
  public static final Type TYPE = Sys.loadType(BStatusString.class);

  public BStatusString() { }

  public String getValue() { return getString(value); }

  public void setValue(String v) { setString(value, v, null); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String valueToString(BFacets facets) { return String.valueOf(getValue()); }
}
