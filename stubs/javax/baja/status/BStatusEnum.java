// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.status;

import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.BEnumRange;
import javax.baja.sys.BFacets;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

public class BStatusEnum extends BStatusValue
{
  public static final Property value = newProperty(0, BDynamicEnum.make(0, BEnumRange.make(new int[]{0}, new String[]{"null"})), null);
  public static final Type TYPE = Sys.loadType(BStatusEnum.class);

  public BStatusEnum() { }

  public BStatusEnum(BEnum v) { set(value, v, null); }

  public BEnum getEnum() { return (BEnum)get(value); }

  public BEnum getValue() { return getEnum(); }

  public void setValue(BEnum v) { set(value, v, null); }

  @Override
  public Type getType() { return TYPE; }

  @Override
  public String valueToString(BFacets facets) { return getEnum().getTag(); }
}
