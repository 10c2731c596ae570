// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusBoolean;
import javax.baja.sys.Property;

public class BBooleanPoint extends BControlPoint
{
  public static final Property out = newProperty(1, new BStatusBoolean(), null);

  public BStatusBoolean getOut() { return (BStatusBoolean)get(out); }
}
