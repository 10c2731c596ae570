package com.obvivia.ossEasyAPI.alarm;

import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.HashMap;
import java.util.logging.Logger;

import javax.baja.alarm.AlarmSupport;
import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BIAlarmSource;
import javax.baja.alarm.BSourceState;
import javax.baja.data.BIDataValue;
import javax.baja.nre.annotations.Facet;
import javax.baja.nre.annotations.NiagaraAction;
import javax.baja.nre.annotations.NiagaraActions;
import javax.baja.nre.annotations.NiagaraProperties;
import javax.baja.nre.annotations.NiagaraProperty;
import javax.baja.nre.annotations.NiagaraType;
import javax.baja.sys.Action;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BFacets;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.Flags;
import javax.baja.sys.Property;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;
import javax.baja.util.BFormat;

@NiagaraType
@NiagaraProperties({
  @NiagaraProperty(
    name="alarmEnabled",
    type="boolean",
    defaultValue="false"
  ),
  @NiagaraProperty(
    name = "alarmClass",
    type = "String",
    defaultValue = "defaultAlarmClass",
    facets = @Facet( name = "BFacets.FIELD_EDITOR", value = "BString.make( \"alarm:AlarmClassFE\" )" )
  ),
  @NiagaraProperty(
    name = "alarmSourceName",
    type = "BFormat",
    defaultValue = "BFormat.make( \"%parent.displayName%/%displayName%\" )",
    facets = @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)" )
  ),
  @NiagaraProperty(
    name = "toFaultMessage",
    type = "BFormat",
    defaultValue = "BFormat.make( \"Fault: %faultCause%\" )",
    facets = @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)" )
  ),
  @NiagaraProperty(
    name = "toNormalMessage",
    type = "BFormat",
    defaultValue = "BFormat.DEFAULT",
    facets = @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)" )
  ),
  @NiagaraProperty(
    name = "lastAlarmTime",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL",
    flags = Flags.READONLY,
    facets = @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)" )
  ),
  @NiagaraProperty(
    name="debugEnabled",
    type="boolean",
    defaultValue="false",
    flags=Flags.HIDDEN
  )
})
@NiagaraActions({
  @NiagaraAction(
    name = "toNormal"
  ),
  @NiagaraAction(
    name = "ackAlarm",
    parameterType = "BAlarmRecord",
    defaultValue = "new BAlarmRecord()",
    returnType = "BBoolean",
    flags = Flags.READONLY | Flags.HIDDEN
  )
})
/**
 * Generic reusable alarm object
 */
public class BApiAlarm extends BComponent  implements BIAlarmSource {

  //region Generated

  /**
   * Slot for the {@code alarmEnabled} property.
   * -- Enable alarm
   * @see #getAlarmEnabled
   * @see #setAlarmEnabled
   */
  public static final Property alarmEnabled = newProperty(0, false, null);

  /**
   * Get the {@code alarmEnabled} property.
   * -- Enable alarm
   * @see #alarmEnabled
   */
  public boolean getAlarmEnabled() { return getBoolean(alarmEnabled); }

  /**
   * Set the {@code alarmEnabled} property.
   * -- Enable alarm
   * @see #alarmEnabled
   */
  public void setAlarmEnabled(boolean v) { setBoolean(alarmEnabled, v, null); }

  //endregion Generated

  public static final Property alarmClass = newProperty(0, "defaultAlarmClass", BFacets.make("fieldEditor", BString.make("alarm:AlarmClassFE")));

  public String getAlarmClass() { return getString(alarmClass); }

  public void setAlarmClass( String v ) { setString(alarmClass, v, null); }


  public static final Property alarmSourceName = newProperty(0, BFormat.make("%parent.displayName%/%displayName%"), BFacets.make("fieldWidth", BInteger.make(50)));

  public BFormat getAlarmSourceName() { return (BFormat)get(alarmSourceName); }

  public void setAlarmSourceName( BFormat v ) { set(alarmSourceName, v, null); }


  public static final Property toFaultMessage = newProperty(0, BFormat.make("Fault: %faultCause%"), BFacets.make("fieldWidth", BInteger.make(50)));

  public BFormat getToFaultMessage() { return (BFormat)get(toFaultMessage); }

  public void setToFaultMessage( BFormat v ) { set(toFaultMessage, v, null); }


  public static final Property toNormalMessage = newProperty(0, BFormat.DEFAULT, BFacets.make("fieldWidth", BInteger.make(50)));

  public BFormat getToNormalMessage() { return (BFormat)get(toNormalMessage); }

  public void setToNormalMessage( BFormat v ) { set(toNormalMessage, v, null); }


  /**
   * Slot for the {@code lastAlarmTime} property.
   * -- Last alarm time
   * @see #getLastAlarmTime
   * @see #setLastAlarmTime
   */
  public static final Property lastAlarmTime = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", BBoolean.make(true))
);

  /**
   * Get the {@code lastAlarmTime} property.
   * -- Last alarm time
   * @see #lastAlarmTime
   */
  public BAbsTime getLastAlarmTime() { return (BAbsTime)get(lastAlarmTime); }

  /**
   * Set the {@code lastAlarmTime} property.
   * -- Last alarm time
   * @see #lastAlarmTime
   */
  public void setLastAlarmTime(BAbsTime v) { set(lastAlarmTime, v, null); }

  //endregion Generated

  //region Generated

  /**
   * Slot for the {@code debugEnabled} property.
   * -- Print debug messages
   * @see #getDebugEnabled
   * @see #setDebugEnabled
   */
  public static final Property debugEnabled = newProperty(Flags.HIDDEN, false, null);

  /**
   * Get the {@code debugEnabled} property.
   * -- Print debug messages
   * @see #debugEnabled
   */
  public boolean getDebugEnabled() { return getBoolean(debugEnabled); }

  /**
   * Set the {@code debugEnabled} property.
   * -- Print debug messages
   * @see #debugEnabled
   */
  public void setDebugEnabled(boolean v) { setBoolean(debugEnabled, v, null); }

  //endregion Generated

  //region Generated

  /**
   * Slot for the {@code toNormal} action.
   * @see #toNormal()
   */
  public static final Action toNormal = newAction(0, null);

  /**
   * Invoke the {@code toNormal} action.
   * @see #toNormal
   */
  public void toNormal() { invoke(toNormal, null, null); }

  /**
   * Slot for the {@code ackAlarm} action.
   * @see #doAckAlarm(BAlarmRecord ackRecord)
   */
  public static final Action ackAlarm = newAction(Flags.READONLY | Flags.HIDDEN, new BAlarmRecord(), null);

  /**
   * Invoke the {@code ackAlarm} action.
   * @see #ackAlarm
   */
  public BBoolean ackAlarm(BAlarmRecord ackRecord) { return (BBoolean)invoke(ackAlarm, ackRecord, null); }

  //endregion Generated

  //region Generated

  /**
   * Get the {@code Type} for the {@link BApiAlarm}.
   * @see #TYPE
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BApiAlarm.class);

  /**
   * Set alarm state (normal or fault)
   */
  public final void dispatch(BSourceState pSourceState) {

    // Only a change of state is sent: a repeat of the last dispatched state returns here. Before
    // the first dispatch m_lastState is null, so the first call always goes through, even a normal
    // one.
    if (!getAlarmEnabled() || (pSourceState == m_lastState && m_lastState != null))
      return;

    try {
      // Grab alarm service
      BAlarmService asvc = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      // Without an alarm service, or with an unknown class below, nothing is sent and the last
      // state stays unchanged, so a later call tries again.
      if (asvc == null)
        return;

      // Find the alarm class
      BAlarmClass alarmClass = asvc.lookupAlarmClass(getAlarmClass());
      if (alarmClass == null) {
        log.warning("Invalid alarm class: " + getAlarmClass());
        return;
      }

      // Set the alarmclass of the alarm object
      m_alarmSupport.setAlarmClass(getAlarmClass());

      // Only the NORMAL ordinal takes the normal path; every other source state is sent as a
      // fault.
      boolean toNormal = pSourceState.getOrdinal() == BSourceState.NORMAL;

      // The source name and messages are formatted against the parent, not this component. With
      // the default pattern, a parent "Pump1" under "Plant" yields "Plant/Pump1".
      BComponent sourceComp = (BComponent)getParent();
  
      String alarmName = getAlarmSourceName().format(sourceComp);

      // Data for alarm message
      HashMap<String, BIDataValue> alarmDataFacets = new HashMap<>();
      alarmDataFacets.put("sourceName", BString.make(alarmName));
      alarmDataFacets.put("presentValue", BString.make(pSourceState.getTag()));

      // With no earlier dispatch, the transition is reported as starting from normal.
      if (m_lastState != null)
        alarmDataFacets.put("fromState", BString.make(m_lastState.getTag()));
      else
        alarmDataFacets.put("fromState", BString.make(BSourceState.normal.getTag()));

      alarmDataFacets.put("toState", BString.make(pSourceState.getTag()));

      // Send alarm
      if (toNormal) {

        m_faultCount = 0;

        String messageText = getToNormalMessage().format(sourceComp).trim();
        // A message that formats to blank text is left out, so the alarm carries no msgText.
        if (!messageText.isEmpty())
          alarmDataFacets.put("msgText", BString.make(messageText));

        m_alarmSupport.toNormal(BFacets.make(alarmDataFacets), null);
        if (getDebugEnabled())
          log.fine("Alarm Normal [" + alarmName + "]");
      }
      else {

        String messageText = getToFaultMessage().format(sourceComp).trim();
        if (!messageText.isEmpty())
          alarmDataFacets.put("msgText", BString.make(messageText));

        // Additional alarm data facet for the fault alarm
        m_faultCount++;
        // Count is the number of faults since the last normal. Repeats of the same state stop at
        // the top, so it usually reads 1 after each return to normal.
        alarmDataFacets.put("Count", BInteger.make(m_faultCount));

        m_alarmSupport.newFaultAlarm(BFacets.make(alarmDataFacets));
        // lastAlarmTime records fault alarms only; a return to normal does not touch it.
        setLastAlarmTime( BAbsTime.now());
        if (getDebugEnabled())
          log.warning("Alarm Fault [" + alarmName + "]: " + messageText );
      }

      // Set last state
      m_lastState = pSourceState;

    } catch (Exception e) {
      // m_lastState is set only after a send completes. If anything above throws, the same state
      // can be dispatched again on the next call.
      e.printStackTrace();
    }
  }

  public void doToNormal() {
    // Goes through the same repeat filter, so a normal after a normal sends nothing.
    dispatch(BSourceState.normal);
  }

  public BBoolean doAckAlarm(BAlarmRecord ar) {
    try {
      m_alarmSupport.ackAlarm(ar);
    }
    catch (Exception e) {
      e.printStackTrace();
      return BBoolean.FALSE;
    }
    return BBoolean.TRUE;
  }

  /**
   * Constructor for {@link BApiAlarm}.
   */
  public BApiAlarm() {
    // One AlarmSupport per component; dispatch sets its alarm class from the property before each
    // send.
    m_alarmSupport = new AlarmSupport(this, "");
  }

  private BSourceState m_lastState = null;
  private int m_faultCount = 0;
  private final AlarmSupport m_alarmSupport;
  private static final Logger log = OssEasyApiLog.getLog();

}
