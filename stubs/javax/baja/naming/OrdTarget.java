// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.naming;

import javax.baja.sys.BComplex;
import javax.baja.sys.BComponent;
import javax.baja.sys.BObject;

/** What an ord resolved to. */
public final class OrdTarget
{
  private final BObject object;
  private final BComplex owner;

  OrdTarget(BObject object, BComplex owner)
  {
    this.object = object;
    this.owner = owner;
  }

  public BObject get() { return object; }

  /** The resolved component, or the component that holds the resolved value. */
  public BComponent getComponent()
  {
    BComplex complex = object instanceof BComponent ? (BComponent)object : owner;
    while (complex != null && !(complex instanceof BComponent))
    {
      complex = complex.getParent();
    }
    return (BComponent)complex;
  }
}
