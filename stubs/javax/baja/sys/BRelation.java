// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** A relation between components; only named by the code. */
public abstract class BRelation extends BValue
{
}
