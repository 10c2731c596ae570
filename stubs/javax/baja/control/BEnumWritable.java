// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusEnum;
import javax.baja.sys.BEnum;
import javax.baja.sys.Property;

public class BEnumWritable extends BControlPoint
{
  public static final Property out = newProperty(1, new BStatusEnum(), null);

  public BStatusEnum getOut() { return (BStatusEnum)get(out); }

  public BEnum getEnum() { return getOut().getEnum(); }
}
