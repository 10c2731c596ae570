// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** A named member of a complex: a property, an action or a topic. */
public abstract class Slot
{
  String name;
  final int flags;
  final BFacets facets;
  final boolean dynamic;

  Slot(String name, int flags, BFacets facets, boolean dynamic)
  {
    this.name = name;
    this.flags = flags;
    this.facets = facets == null ? BFacets.NULL : facets;
    this.dynamic = dynamic;
  }

  public String getName() { return name; }

  public BFacets getFacets() { return facets; }

  public boolean isFrozen() { return !dynamic; }

  public boolean isProperty() { return false; }

  public boolean isAction() { return false; }

  public Property asProperty() { return (Property)this; }

  public Action asAction() { return (Action)this; }

  @Override
  public String toString() { return name; }
}
