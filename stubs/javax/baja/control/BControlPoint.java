// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.control;

import javax.baja.status.BStatus;
import javax.baja.status.BStatusValue;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Property;

/** A point: execute() runs onExecute on a copy of out, then sets out. */
public abstract class BControlPoint extends BComponent
{
  public static final Property facets = newProperty(0, BFacets.NULL, null);
  public static final Property proxyExt = newProperty(0, new BComponent(), null);

  public BFacets getFacets() { return (BFacets)get(facets); }

  public BStatus getStatus() { return getOutStatusValue().getStatus(); }

  public BStatusValue getOutStatusValue() { return (BStatusValue)get("out"); }

  public void onExecute(BStatusValue out, Context cx) { }

  public void execute()
  {
    BStatusValue out = (BStatusValue)getOutStatusValue().newCopy();
    onExecute(out, null);
    set("out", out);
  }
}
