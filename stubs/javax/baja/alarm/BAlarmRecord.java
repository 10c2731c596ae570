// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.alarm;

import java.util.UUID;

import javax.baja.naming.BOrd;
import javax.baja.sys.BFacets;
import javax.baja.sys.BSimple;

/** One alarm: its source, class, state and data and whether it was acknowledged. */
public final class BAlarmRecord extends BSimple
{
  private final UUID uuid;
  private final BOrd source;
  private final String alarmClass;
  private volatile BSourceState sourceState;
  private volatile BFacets alarmData;
  private volatile boolean acknowledged;

  public BAlarmRecord() { this(BOrd.NULL, "", BSourceState.normal, BFacets.NULL); }

  BAlarmRecord(BOrd source, String alarmClass, BSourceState sourceState, BFacets alarmData)
  {
    this.uuid = UUID.randomUUID();
    this.source = source;
    this.alarmClass = alarmClass;
    this.sourceState = sourceState;
    this.alarmData = alarmData;
  }

  public UUID getUuid() { return uuid; }

  public BOrd getSource() { return source; }

  public String getAlarmClass() { return alarmClass; }

  public BSourceState getSourceState() { return sourceState; }

  public BFacets getAlarmData() { return alarmData; }

  public boolean isAcknowledged() { return acknowledged; }

  void toNormal(BFacets data)
  {
    sourceState = BSourceState.normal;
    alarmData = BFacets.make(alarmData, data);
  }

  void ack() { acknowledged = true; }
}
