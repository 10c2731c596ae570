/*
 * Tests BStaleAlarmExt under a request component in a running station with a real alarm service.
 * ext attaches a configured extension to a request, and start then builds the station, so
 * extensions exist before the station starts. The extension arms a timer of staleTimeout and sends
 * a fault alarm when the timer expires without a success. It returns to normal on a request
 * success or on signalSuccess. Tests check records, currentAlarmState, lastAlarmTime,
 * lastSuccessTime and nextTimeout.
 */
package com.obvivia.ossEasyAPI.alarm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.LocalServer;
import com.obvivia.ossEasyAPI.api.BOssEasyApiRequest;

import java.util.List;

import javax.baja.alarm.BAlarmClass;
import javax.baja.alarm.BAlarmRecord;
import javax.baja.alarm.BAlarmService;
import javax.baja.alarm.BSourceState;
import javax.baja.sys.BAbsTime;
import javax.baja.sys.BInteger;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BStation;
import javax.baja.util.BFolder;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** A stale alarm extension under a request component raises an alarm when no request succeeds in time. */
@ExtendWith(Licensed.class)
class StaleAlarmExtTest
{
  private final BAlarmService service = new BAlarmService();
  private final BStation station = new BStation();

  /**
   * Enables the extension on class apiAlarms with the given timeout in milliseconds and adds it to
   * the request as stale; the request uses the shared pool, so sendRequest is acted on at once.
   */
  private BStaleAlarmExt ext(BOssEasyApiRequest request, long timeoutMillis)
  {
    BStaleAlarmExt ext = new BStaleAlarmExt();
    ext.setAlarmEnabled(true);
    ext.setAlarmClass("apiAlarms");
    ext.setStaleTimeout(BRelTime.make(timeoutMillis));
    request.setUseThreadPool(true);
    request.add("stale", ext);
    return ext;
  }

  /**
   * Must run after ext. The requests are named Req1, Req2 and so on in argument order under folder
   * Api, and the alarm class is added before the station starts.
   */
  private void start(BOssEasyApiRequest... requests)
  {
    service.add("apiAlarms", new BAlarmClass());
    station.add("AlarmService", service);
    BFolder api = new BFolder();
    for (int i = 0; i < requests.length; i++)
    {
      api.add("Req" + (i + 1), requests[i]);
    }
    station.add("Api", api);
    station.startStation();
  }

  @Test
  void timeoutRaisesFaultAndRequestSuccessReturnsToNormal() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/ok", 200, "{\"a\":1}");
      BOssEasyApiRequest request = new BOssEasyApiRequest();
      request.setApiUrl(server.url("/ok"));
      BStaleAlarmExt ext = ext(request, 300);
      long before = System.currentTimeMillis();
      start(request);
      // The timer is armed on start, due no earlier than the start time plus 300 ms.
      assertTrue(ext.getNextTimeout().getMillis() >= before + 300);

      Licensed.await(() -> service.getRecords().size() == 1, "stale fault alarm");
      BAlarmRecord record = service.getRecords().get(0);
      assertEquals(BSourceState.fault, record.getSourceState());
      assertEquals("Fault: API stale timeout", record.getAlarmData().get("msgText").toString());
      // The source name is the request's path in the station, Api/Req1.
      assertEquals("Api/Req1", record.getAlarmData().get("sourceName").toString());
      assertEquals(BSourceState.fault, ext.getCurrentAlarmState());
      assertFalse(ext.getLastAlarmTime().isNull());

      // A long timeout keeps the timer from firing again while the success is checked.
      ext.setStaleTimeout(BRelTime.makeHours(1));
      // The deadline in force is kept so the success can be seen to rearm it no earlier.
      BAbsTime armed = ext.getNextTimeout();
      request.sendRequest();
      Licensed.await(() -> !ext.getLastSuccessTime().isNull(), "success notice");
      assertEquals(BSourceState.normal, ext.getCurrentAlarmState());
      assertEquals(BSourceState.normal, record.getSourceState());
      assertEquals(1, service.getRecords().size());
      assertTrue(ext.getNextTimeout().getMillis() >= armed.getMillis());
    }
  }

  @Test
  void actionsSendAndClearByHandAndCountRestarts()
  {
    BOssEasyApiRequest request = new BOssEasyApiRequest();
    // A one-hour timeout keeps the timer from alarming on its own during the test.
    BStaleAlarmExt ext = ext(request, 3600000);
    start(request);

    ext.sendAlarm();
    // A repeat while in fault adds no record.
    ext.sendAlarm();
    assertEquals(1, service.getRecords().size());
    assertEquals(BSourceState.fault, ext.getCurrentAlarmState());

    ext.signalSuccess();
    assertEquals(BSourceState.normal, service.getRecords().get(0).getSourceState());
    assertEquals(BSourceState.normal, ext.getCurrentAlarmState());
    assertFalse(ext.getLastSuccessTime().isNull());

    // After signalSuccess returned it to normal, a new alarm adds a record whose Count starts
    // again at 1.
    ext.sendAlarm();
    List<BAlarmRecord> records = service.getRecords();
    assertEquals(2, records.size());
    assertEquals(BInteger.make(1), records.get(1).getAlarmData().get("Count"));
    ext.toNormal();
    assertEquals(BSourceState.normal, records.get(1).getSourceState());
    assertEquals(BSourceState.normal, ext.getCurrentAlarmState());

    ext.ackAlarm(records.get(1));
    assertTrue(records.get(1).isAcknowledged());
  }

  @Test
  void unknownClassWrongParentAndDisabledSendNothing()
  {
    BOssEasyApiRequest request = new BOssEasyApiRequest();
    BStaleAlarmExt lost = ext(request, 3600000);
    // With an unknown class the state stays normal, since nothing could be sent.
    lost.setAlarmClass("missing");
    BFolder folder = new BFolder();
    // Placed under a folder instead of a request, this extension does not run and arms no timer.
    BStaleAlarmExt misplaced = new BStaleAlarmExt();
    misplaced.setAlarmEnabled(true);
    misplaced.setAlarmClass("apiAlarms");
    folder.add("stale", misplaced);
    station.add("Folder", folder);
    start(request);

    lost.sendAlarm();
    assertEquals(BSourceState.normal, lost.getCurrentAlarmState());
    assertFalse(misplaced.isRunning());
    assertTrue(misplaced.getNextTimeout().isNull());
    misplaced.sendAlarm();
    assertTrue(service.getRecords().isEmpty());
  }

  @Test
  void disablingCancelsTheTimer()
  {
    BOssEasyApiRequest first = new BOssEasyApiRequest();
    BStaleAlarmExt cancelled = ext(first, 1000);
    BOssEasyApiRequest second = new BOssEasyApiRequest();
    BStaleAlarmExt witness = ext(second, 3600000);
    start(first, second);

    // Disabling clears nextTimeout at once.
    cancelled.setAlarmEnabled(false);
    assertTrue(cancelled.getNextTimeout().isNull());
    // The clock fires its timers in time order: once the later witness timer has fired, the
    // cancelled one would have fired before it.
    witness.setStaleTimeout(BRelTime.make(1000));
    Licensed.await(() -> witness.getCurrentAlarmState() == BSourceState.fault, "witness timeout");
    // Only the witness alarmed: the cancelled timer, which was due earlier, never fired.
    assertEquals(BSourceState.normal, cancelled.getCurrentAlarmState());
    assertEquals(1, service.getRecords().size());
  }
}
