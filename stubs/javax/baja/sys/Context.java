// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** Carries who and how of a slot operation; always null here. */
public interface Context
{
}
