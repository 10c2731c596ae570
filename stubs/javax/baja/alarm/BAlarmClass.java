// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A class of alarms, held by the alarm service under its name. */
public class BAlarmClass extends BComponent
{
  public static final Type TYPE = Sys.loadType(BAlarmClass.class);

  @Override
  public Type getType() { return TYPE; }
}
