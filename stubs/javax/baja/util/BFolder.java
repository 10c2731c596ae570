// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.util;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A component that only holds other slots. */
public class BFolder extends BComponent
{
  public static final Type TYPE = Sys.loadType(BFolder.class);

  @Override
  public Type getType() { return TYPE; }
}
