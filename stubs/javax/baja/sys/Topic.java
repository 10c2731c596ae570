// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** A slot that fires events over links. */
public final class Topic extends Slot
{
  Topic(int flags, BFacets facets) { super(null, flags, facets, false); }
}
