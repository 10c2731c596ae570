// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.alarm;

import java.util.ArrayList;
import java.util.List;

import javax.baja.sys.BComponent;
import javax.baja.sys.BValue;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** Holds the alarm classes as children, and keeps the alarm records, where a user reads them. */
public class BAlarmService extends BComponent
{
  public static final Type TYPE = Sys.loadType(BAlarmService.class);

  private final List<BAlarmRecord> records = new ArrayList<>();

  @Override
  public Type getType() { return TYPE; }

  public BAlarmClass lookupAlarmClass(String name)
  {
    BValue value = get(name);
    return value instanceof BAlarmClass ? (BAlarmClass)value : null;
  }

  public synchronized List<BAlarmRecord> getRecords() { return new ArrayList<>(records); }

  synchronized void addRecord(BAlarmRecord record) { records.add(record); }
}
