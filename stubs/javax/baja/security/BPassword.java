// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.security;

import javax.baja.sys.BSimple;

/** A password; its value is readable by the code that holds it. */
public final class BPassword extends BSimple
{
  private final String value;

  private BPassword(String value) { this.value = value; }

  public static BPassword make(String value) { return new BPassword(value == null ? "" : value); }

  public String getValue() { return value; }

  @Override
  public boolean equals(Object o) { return o instanceof BPassword && ((BPassword)o).value.equals(value); }

  @Override
  public int hashCode() { return value.hashCode(); }

  @Override
  public String toString() { return "****"; }
}
