// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** A slot that a user invokes; it runs the owner's do method of the same name. */
public final class Action extends Slot
{
  final BValue parameterDefault;

  Action(int flags, BValue parameterDefault, BFacets facets)
  {
    super(null, flags, facets, false);
    this.parameterDefault = parameterDefault;
  }

  @Override
  public boolean isAction() { return true; }
}
