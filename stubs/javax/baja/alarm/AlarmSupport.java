// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.alarm;

import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.Context;
import javax.baja.sys.Sys;

/**
 * Raises a source's alarms in the station's alarm service: a fault alarm becomes a new record;
 * toNormal returns the source's open records to normal; ackAlarm acknowledges a record.
 */
public class AlarmSupport
{
  private final BComponent source;
  private String alarmClass;

  public AlarmSupport(BIAlarmSource source, String alarmClass)
  {
    this.source = (BComponent)source;
    this.alarmClass = alarmClass;
  }

  public void setAlarmClass(String alarmClass) { this.alarmClass = alarmClass; }

  private static BAlarmService service()
  {
    BAlarmService service = (BAlarmService)Sys.getService(BAlarmService.TYPE);
    if (service == null)
    {
      throw new IllegalStateException("No alarm service is running");
    }
    return service;
  }

  public BAlarmRecord newFaultAlarm(BFacets alarmData)
  {
    BAlarmRecord record = new BAlarmRecord(source.getNavOrd(), alarmClass, BSourceState.fault, alarmData);
    service().addRecord(record);
    return record;
  }

  public void toNormal(BFacets alarmData, Context cx)
  {
    for (BAlarmRecord record : service().getRecords())
    {
      if (record.getSource().equals(source.getNavOrd()) && record.getSourceState() != BSourceState.normal)
      {
        record.toNormal(alarmData);
      }
    }
  }

  public void ackAlarm(BAlarmRecord ackRecord)
  {
    for (BAlarmRecord record : service().getRecords())
    {
      if (record.getUuid().equals(ackRecord.getUuid()))
      {
        record.ack();
      }
    }
  }
}
