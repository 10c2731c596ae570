package com.obvivia.ossEasyAPI.alarm;

import com.obvivia.ossEasyAPI.api.BOssEasyApiRequest;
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
import javax.baja.sys.BIcon;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.BajaRuntimeException;
import javax.baja.sys.Clock;
import javax.baja.sys.Context;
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
    defaultValue = "BFormat.make( \"Fault: API stale timeout\" )",
    facets = @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)" )
  ),
  @NiagaraProperty(
    name = "toNormalMessage",
    type = "BFormat",
    defaultValue = "BFormat.DEFAULT",
    facets = @Facet( name = "BFacets.FIELD_WIDTH", value = "BInteger.make(50)" )
  ),
  @NiagaraProperty(
    name = "currentAlarmState",
    type = "BSourceState",
    defaultValue = "BSourceState.normal",
    flags = Flags.READONLY
  ),
  @NiagaraProperty(
    name = "lastAlarmTime",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL",
    flags = Flags.READONLY,
    facets = @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)" )
  ),
  @NiagaraProperty(
    name = "lastSuccessTime",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL",
    flags = Flags.READONLY,
    facets = @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)" )
  ),
  @NiagaraProperty(
    name = "nextTimeout",
    type = "BAbsTime",
    defaultValue = "BAbsTime.NULL",
    flags = Flags.READONLY,
    facets = @Facet( name = "BFacets.SHOW_SECONDS", value = "BBoolean.make(true)" )
  ),
  @NiagaraProperty(
    name = "staleTimeout",
    type = "BRelTime",
    defaultValue = "BRelTime.makeHours( 3 )"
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
    name = "signalSuccess"
  ),
  @NiagaraAction(
    name = "sendAlarm"
  ),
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
 * Alarm if request is stale
 */
public class BStaleAlarmExt extends BComponent  implements BIAlarmSource {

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


  public static final Property toFaultMessage = newProperty(0, BFormat.make("Fault: API stale timeout"), BFacets.make("fieldWidth", BInteger.make(50)));

  public BFormat getToFaultMessage() { return (BFormat)get(toFaultMessage); }

  public void setToFaultMessage( BFormat v ) { set(toFaultMessage, v, null); }


  public static final Property toNormalMessage = newProperty(0, BFormat.DEFAULT, BFacets.make("fieldWidth", BInteger.make(50)));

  public BFormat getToNormalMessage() { return (BFormat)get(toNormalMessage); }

  public void setToNormalMessage( BFormat v ) { set(toNormalMessage, v, null); }


  /**
   * Slot for the {@code currentAlarmState} property.
   * @see #getCurrentAlarmState
   * @see #setCurrentAlarmState
   */
  public static final Property currentAlarmState = newProperty(Flags.READONLY, BSourceState.normal, null);

  /**
   * Get the {@code currentAlarmState} property.
   * @see #currentAlarmState
   */
  public BSourceState getCurrentAlarmState() { return (BSourceState)get(currentAlarmState); }

  /**
   * Set the {@code currentAlarmState} property.
   * @see #currentAlarmState
   */
  public void setCurrentAlarmState(BSourceState v) { set(currentAlarmState, v, null); }

  //endregion Generated

  //region Generated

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
   * Slot for the {@code lastSuccessTime} property.
   * -- Last successful request
   * @see #getLastSuccessTime
   * @see #setLastSuccessTime
   */
  public static final Property lastSuccessTime = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", BBoolean.make(true))
);

  /**
   * Get the {@code lastSuccessTime} property.
   * -- Last successful request
   * @see #lastSuccessTime
   */
  public BAbsTime getLastSuccessTime() { return (BAbsTime)get(lastSuccessTime); }

  /**
   * Set the {@code lastSuccessTime} property.
   * -- Last successful request
   * @see #lastSuccessTime
   */
  public void setLastSuccessTime(BAbsTime v) { set(lastSuccessTime, v, null); }

  //endregion Generated

  //region Generated

  /**
   * Slot for the {@code nextTimeout} property.
   * -- Next alarm timeout
   * @see #getNextTimeout
   * @see #setNextTimeout
   */
  public static final Property nextTimeout = newProperty(Flags.READONLY, BAbsTime.NULL, BFacets.make("showSeconds", BBoolean.make(true))
);

  /**
   * Get the {@code nextTimeout} property.
   * -- Next alarm timeout
   * @see #nextTimeout
   */
  public BAbsTime getNextTimeout() { return (BAbsTime)get(nextTimeout); }

  /**
   * Set the {@code nextTimeout} property.
   * -- Next alarm timeout
   * @see #nextTimeout
   */
  public void setNextTimeout(BAbsTime v) { set(nextTimeout, v, null); }

  //endregion Generated

  //region Generated

  /**
   * Slot for the {@code staleTimeout} property.
   * -- Alarm time from last successful request
   * @see #getStaleTimeout
   * @see #setStaleTimeout
   */
  public static final Property staleTimeout = newProperty(0, BRelTime.makeHours( 3 ), null);

  /**
   * Get the {@code staleTimeout} property.
   * -- Alarm time from last successful request
   * @see #staleTimeout
   */
  public BRelTime getStaleTimeout() { return (BRelTime)get(staleTimeout); }

  /**
   * Set the {@code staleTimeout} property.
   * -- Alarm time from last successful request
   * @see #staleTimeout
   */
  public void setStaleTimeout(BRelTime v) { set(staleTimeout, v, null); }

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
   * Slot for the {@code signalSuccess} action.
   * -- Signal request success >> reset timeout counter
   * @see #signalSuccess()
   */
  public static final Action signalSuccess = newAction(0, null);

  /**
   * Invoke the {@code signalSuccess} action.
   * -- Signal request success >> reset timeout counter
   * @see #signalSuccess
   */
  public void signalSuccess() { invoke(signalSuccess, null, null); }

  /**
   * Slot for the {@code sendAlarm} action.
   * -- Manually send alarm
   * @see #sendAlarm()
   */
  public static final Action sendAlarm = newAction(0, null);

  /**
   * Invoke the {@code sendAlarm} action.
   * -- Manually send alarm
   * @see #sendAlarm
   */
  public void sendAlarm() { invoke(sendAlarm, null, null); }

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
   * Get the {@code Type} for the {@link BStaleAlarmExt}.
   * @see #TYPE
   */
  @Override
  public Type getType() { return TYPE; }
  public static final Type TYPE = Sys.loadType(BStaleAlarmExt.class);

  /**
   * Constructor for {@link BStaleAlarmExt}.
   */
  public BStaleAlarmExt() { }

  @Override
  public void started() {
    // Cleared first so that a failed parent check leaves dispatchAlarm returning early.
    m_sourceObject = null;

    // Check parent
    BValue p = getParent();
    // Only a BOssEasyApiRequest parent is accepted; any other parent makes start fail with a
    // runtime exception.
    if (!(p instanceof BOssEasyApiRequest)) {
      log.severe("StaleAlarmExt parent must be OssEasyApiRequest");
      throw new BajaRuntimeException("Invalid parent type");
    }

    m_sourceObject = (BComponent)getParent();
    m_logPrefix = "[" + m_sourceObject.getName() + "] ";

    staleTimerStart();
  }

  @Override
  public void stopped() {
    // Cancels any pending timeout and clears nextTimeout; the current alarm state is left as it
    // is.
    staleTimerStop();
  }

  @Override
  public void changed(Property pProp, Context pContext) {
    // Property edits before start are ignored; started() arms the timer from the current values.
    if (!isRunning())
      return;

    if (pProp == alarmEnabled) {
      if (getAlarmEnabled())
        staleTimerStart();
      else
        staleTimerStop();
    }

    // Changing the timeout restarts the countdown from now. staleTimerStart itself returns when
    // alarms are disabled.
    if (pProp == staleTimeout) {
      staleTimerStart();
    }
  }

  public void doSignalSuccess() {
    dbgMsg("Signal success");
    requestSuccess();
  }

  public void doSendAlarm() {
    dbgMsg("Send alarm");
    // Also the target of the stale timer, so a timeout and a manual send take the same path and
    // both drop a fault already raised.
    dispatchAlarm(BSourceState.fault);
  }

  public void doToNormal() {
    dispatchAlarm(BSourceState.normal);
  }

  public BBoolean doAckAlarm(BAlarmRecord ackRecord) {
    try {
      m_alarmSupport.ackAlarm(ackRecord);
    }
    catch (Exception e) {
      e.printStackTrace();
      return BBoolean.FALSE;
    }
    return BBoolean.TRUE;
  }

  /**
   * Set alarm state (normal or fault)
   */
  public final void dispatchAlarm(BSourceState pSourceState) {

    // Repeats are filtered against currentAlarmState, which defaults to normal. A normal with no
    // fault before it sends nothing, so the first call that gets through here is a fault.
    if (!getAlarmEnabled() || m_sourceObject == null || pSourceState == getCurrentAlarmState())
      return;

    try {
      // Grab alarm service
      BAlarmService asvc = (BAlarmService)Sys.getService(BAlarmService.TYPE);
      // Without an alarm service, or with an unknown class below, nothing is sent and
      // currentAlarmState is not changed.
      if (asvc == null)
        return;

      // Find the alarm class
      BAlarmClass alarmClass = asvc.lookupAlarmClass(getAlarmClass());
      if (alarmClass == null) {
        log.warning(m_logPrefix + "Invalid alarm class: " + getAlarmClass());
        return;
      }

      // Set the alarmclass of the alarm object
      m_alarmSupport.setAlarmClass(getAlarmClass());

      // Only the NORMAL ordinal takes the normal path; any other state is sent as a fault.
      boolean toNormal = pSourceState.getOrdinal() == BSourceState.NORMAL;

      // The parent is read again on each dispatch and used as the format target for the name and
      // messages. With the default pattern, a request "Req1" under "Api" gives "Api/Req1".
      m_sourceObject = (BComponent)getParent();

      String alarmName = getAlarmSourceName().format(m_sourceObject);

      // Data for alarm message
      HashMap<String, BIDataValue> alarmDataFacets = new HashMap<>();
      alarmDataFacets.put("sourceName", BString.make(alarmName));
      alarmDataFacets.put("presentValue", BString.make(pSourceState.getTag()));

      // Must be read before currentAlarmState is overwritten after the send, or fromState would
      // equal toState.
      alarmDataFacets.put("fromState", BString.make(getCurrentAlarmState().getTag()));
      alarmDataFacets.put("toState", BString.make(pSourceState.getTag()));

      // Send alarm
      if (toNormal) {

        // Resets the count so the next fault starts again at 1.
        m_faultCount = 0;

        String messageText = getToNormalMessage().format(m_sourceObject).trim();
        if (!messageText.isEmpty())
          alarmDataFacets.put("msgText", BString.make(messageText));

        m_alarmSupport.toNormal(BFacets.make(alarmDataFacets), null);
        if (getDebugEnabled())
          log.fine(m_logPrefix + "Alarm Normal [" + alarmName + "]");
      }
      else {

        // lastAlarmTime is set before the fault is sent, and only on the fault path.
        setLastAlarmTime( BAbsTime.now());

        String messageText = getToFaultMessage().format(m_sourceObject).trim();
        if (!messageText.isEmpty())
          alarmDataFacets.put("msgText", BString.make(messageText));

        // Additional alarm data facet for the fault alarm
        m_faultCount++;
        // Count is the number of faults since the last normal. A repeated fault is filtered above,
        // so it usually reads 1 after each return to normal.
        alarmDataFacets.put("Count", BInteger.make(m_faultCount));

        m_alarmSupport.newFaultAlarm(BFacets.make(alarmDataFacets));
        if (getDebugEnabled())
          log.warning(m_logPrefix + "Alarm Fault [" + alarmName + "]: " + messageText );
      }

      // Set current alarm state, once sent; if the send throws, the next call sends it again
      setCurrentAlarmState(pSourceState);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


  //region Timeout handling
  /**
   * Start timer for alarming failed requests
   */
  public void staleTimerStart() {
    dbgMsg("staleTimerStart");

    if (!getAlarmEnabled()) {
      dbgMsg("Alarm disabled");
      return;
    }

    // Cancelling the earlier ticket keeps at most one pending timeout, so each success pushes the
    // deadline forward instead of adding a second one.
    if (m_timer != null)
      m_timer.cancel();

    // A zero or negative timeout schedules nothing; the earlier ticket has been cancelled above.
    if (getStaleTimeout().getMillis() > 0) {
      // The countdown runs from now, not from lastSuccessTime: with the default 3 hours, a start
      // at 10:00 schedules the sendAlarm action for 13:00. The ticket is one-shot; only another
      // start (a success, a property change or a restart) arms it again.
      BAbsTime nextAlarmTime = BAbsTime.now().add(getStaleTimeout());

      // Request dispatch when there is no success
      m_timer = Clock.schedule(this, nextAlarmTime, sendAlarm, null);
      dbgMsg("Schedule timeout for " + nextAlarmTime);

      // Update property
      setNextTimeout(nextAlarmTime);
    }
    else
      setNextTimeout(BAbsTime.NULL);
  }

  /**
   * Stop timer for alarming failed requests
   */
  public void staleTimerStop() {
    dbgMsg("staleTimerStop");

    if (m_timer != null)
      m_timer.cancel();

    // Update property
    setNextTimeout(BAbsTime.NULL);
  }

  /**
   * Reset timers on request success
   */
  public void requestSuccess() {
    dbgMsg("Request success");

    // Order: re-arm the timeout, then clear any stale fault, then record the time. When alarms are
    // disabled the first two do nothing, but lastSuccessTime is still updated.
    staleTimerStart();
    dispatchAlarm(BSourceState.normal);

    setLastSuccessTime(BAbsTime.now());
  }
  //endregion

  /**
   * Print debug message
   * @param pMsg
   */
  public void dbgMsg(String pMsg) {
    // Messages are logged at FINEST, so they appear only when debugEnabled is set and the logger
    // level lets FINEST through.
    if (getDebugEnabled())
      log.finest(m_logPrefix + pMsg);
  }

  public BIcon getIcon() {
    return BIcon.make("module://ossEasyAPI/icons/gear-icon.png");
  }


  private BComponent m_sourceObject = null;

  private String m_logPrefix = "";
  private Clock.Ticket m_timer = null;

  private int m_faultCount = 0;
  private final AlarmSupport m_alarmSupport = new AlarmSupport(this, "");
  private static final Logger log = OssEasyApiLog.getLog();

}
