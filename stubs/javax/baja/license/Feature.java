// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.license;

/** A licensed feature. The stand-in licence manager never hands one out. */
public final class Feature
{
  private Feature() { }
}
