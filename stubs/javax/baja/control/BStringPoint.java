// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatusString;
import javax.baja.sys.Property;

public class BStringPoint extends BControlPoint
{
  public static final Property out = newProperty(1, new BStatusString(), null);

  public BStatusString getOut() { return (BStatusString)get(out); }
}
