// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** A slot that holds a value; its type is the type of its default or added value. */
public final class Property extends Slot
{
  final BValue defaultValue;

  Property(String name, int flags, BValue defaultValue, BFacets facets, boolean dynamic)
  {
    super(name, flags, facets, dynamic);
    this.defaultValue = defaultValue;
  }

  @Override
  public boolean isProperty() { return true; }

  public Type getType() { return defaultValue.getType(); }
}
