// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.util;

import javax.baja.sys.BObject;
import javax.baja.sys.BSimple;
import javax.baja.sys.Type;

/** Names a type, and makes instances of it. */
public final class BTypeSpec extends BSimple
{
  private final Type type;

  private BTypeSpec(Type type) { this.type = type; }

  public static BTypeSpec make(Type type) { return new BTypeSpec(type); }

  public BObject getInstance() { return type.getInstance(); }
}
