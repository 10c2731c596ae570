// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** An object that can be held in a property slot. */
public abstract class BValue extends BObject
{
  /** A copy that can be placed in another slot; simples are immutable and are their own copy. */
  public BValue newCopy() { return this; }
}
