// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

/** Slot flag bits. */
public final class Flags
{
  public static final int READONLY = 0x0001;
  public static final int HIDDEN = 0x0004;
  public static final int SUMMARY = 0x0008;
  public static final int COMPOSITE = 0x1000;

  private Flags() { }

  public static boolean isComposite(BComplex owner, Slot slot) { return (owner.getFlags(slot) & COMPOSITE) != 0; }
}
