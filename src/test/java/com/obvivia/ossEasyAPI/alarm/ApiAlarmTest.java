/*
 * Tests the alarm slot of a request component with a real BAlarmService in a running station.
 * station() builds everything anew for each test: an alarm class apiAlarms, the request under a
 * folder so its source is Plant/Pump, and its alarm enabled on that class. Tests then cause faults
 * by real requests to LocalServer or by setFault and clearFault, and read the records and their
 * alarm data back from the service.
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
import javax.baja.sys.BBoolean;
import javax.baja.sys.BInteger;
import javax.baja.sys.BString;
import javax.baja.sys.BStation;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

/** The alarm slot of a request component sends its faults and returns to normal to the alarm service. */
@ExtendWith(Licensed.class)
class ApiAlarmTest
{
  private final BAlarmService service = new BAlarmService();
  private final BOssEasyApiRequest request = new BOssEasyApiRequest();
  private BApiAlarm alarm;

  @BeforeEach
  void station()
  {
    service.add("apiAlarms", new BAlarmClass());
    // With the pool, sendRequest does not have to wait for the component's own task to be idle.
    request.setUseThreadPool(true);
    alarm = request.getAlarm();
    alarm.setAlarmEnabled(true);
    alarm.setAlarmClass("apiAlarms");
    // The folder gives the source the path Plant/Pump that sourceName is checked against.
    BFolder plant = new BFolder();
    plant.add("Pump", request);
    BStation station = new BStation();
    station.add("AlarmService", service);
    station.add("Plant", plant);
    station.startStation();
  }

  /**
   * Returns the named alarm data value as text, or null when the record lacks it.
   */
  private static String data(BAlarmRecord record, String name)
  {
    Object value = record.getAlarmData().get(name);
    return value == null ? null : value.toString();
  }

  @Test
  void failedRequestRaisesAlarmAndSuccessReturnsItToNormal() throws Exception
  {
    try (LocalServer server = new LocalServer())
    {
      server.answer("/fail", 500, "down");
      server.answer("/ok", 200, "{\"a\":1}");
      // %displayName% expands to the request's name, so the return to normal reads Pump back.
      alarm.setToNormalMessage(BFormat.make("%displayName% back"));

      request.setApiUrl(server.url("/fail"));
      request.sendRequest();
      // Requests run off the test thread, so the records are polled for.
      Licensed.await(() -> service.getRecords().size() == 1, "fault alarm");
      BAlarmRecord record = service.getRecords().get(0);
      assertEquals(BSourceState.fault, record.getSourceState());
      assertEquals("apiAlarms", record.getAlarmClass());
      assertEquals("Plant/Pump", data(record, "sourceName"));
      assertFalse(request.getFaultCause().isEmpty());
      assertEquals("Fault: " + request.getFaultCause(), data(record, "msgText"));
      assertEquals("normal", data(record, "fromState"));
      assertEquals("fault", data(record, "toState"));
      // A first fault after normal carries Count 1.
      assertEquals(BInteger.make(1), record.getAlarmData().get("Count"));
      Licensed.await(() -> !alarm.getLastAlarmTime().isNull(), "lastAlarmTime");

      request.setApiUrl(server.url("/ok"));
      request.sendRequest();
      // The return to normal updates the same record instead of adding one.
      Licensed.await(() -> "Pump back".equals(data(record, "msgText")), "return to normal");
      assertEquals(BSourceState.normal, record.getSourceState());
      assertEquals(1, service.getRecords().size());
      assertEquals("normal", data(record, "toState"));
    }
  }

  @Test
  void repeatsAreSuppressedAndCountRestartsAfterNormal()
  {
    request.setFault("first");
    // A second fault while already in fault adds no record.
    request.setFault("second");
    assertEquals(1, service.getRecords().size());

    // Another non-normal state before a normal is a new fault: Count rises.
    alarm.dispatch(BSourceState.offnormal);
    List<BAlarmRecord> records = service.getRecords();
    assertEquals(2, records.size());
    assertEquals(BInteger.make(2), records.get(1).getAlarmData().get("Count"));
    assertEquals("fault", data(records.get(1), "fromState"));

    alarm.toNormal();
    assertTrue(service.getRecords().stream().allMatch(r -> r.getSourceState() == BSourceState.normal));
    // The fault is cleared first so that setFault counts as a new fault; after the toNormal above,
    // Count restarts at 1.
    request.clearFault();
    request.setFault("third");
    records = service.getRecords();
    assertEquals(3, records.size());
    assertEquals(BInteger.make(1), records.get(2).getAlarmData().get("Count"));
    assertEquals("Fault: third", data(records.get(2), "msgText"));

    // The parent's clearFault after a fault sends the return to normal.
    request.clearFault();
    assertEquals(BSourceState.normal, records.get(2).getSourceState());
  }

  @Test
  void unknownClassOrDisabledSendsNothingAndAckAcknowledges()
  {
    alarm.setAlarmClass("missing");
    // With an alarm class the service does not have, nothing is recorded.
    request.setFault("lost");
    assertTrue(service.getRecords().isEmpty());

    alarm.setAlarmClass("apiAlarms");
    alarm.setAlarmEnabled(false);
    // Clearing makes the next setFault a new fault, which the disabled alarm then drops without
    // recording a time.
    request.clearFault();
    request.setFault("off");
    assertTrue(service.getRecords().isEmpty());
    assertTrue(alarm.getLastAlarmTime().isNull());

    alarm.setAlarmEnabled(true);
    request.setFault("on");
    BAlarmRecord record = service.getRecords().get(0);
    assertFalse(record.isAcknowledged());
    // ackAlarm answers BBoolean.TRUE and marks the record acknowledged without changing its
    // message.
    assertEquals(BBoolean.TRUE, alarm.ackAlarm(record));
    assertTrue(record.isAcknowledged());
    assertEquals(BString.make("Fault: on"), record.getAlarmData().get("msgText"));
  }
}
