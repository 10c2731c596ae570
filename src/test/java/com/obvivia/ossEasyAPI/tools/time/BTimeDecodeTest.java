/*
 * Checks a time decoder that reads timeInput according to the timeInputFormat enum and fills
 * Niagara time, epoch milliseconds, epoch seconds and an ISO UTC string. The outputs are read
 * right after each setter, so every decode here completes within the call that triggers it. Each
 * test gets a new decoder from the field initializers, and startStation adds it to a new station
 * together with a Recorder that counts updatedTrigger fires. Format ordinals are switched through
 * the enum's own range.
 */
package com.obvivia.ossEasyAPI.tools.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.tools.Recorder;

import java.util.TimeZone;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BTimeDecodeTest
{
  /**
   * The ISO UTC text of epoch millisecond 1700000000123, as the test's own assertions state.
   */
  private static final String ISO = "2023-11-14T22:13:20.123Z";
  private final BTimeDecode decode = new BTimeDecode();
  private final Recorder updates = new Recorder();

  @BeforeEach
  void startStation()
  {
    BStation station = new BStation();
    station.add("decode", decode);
    // The recorder counts updatedTrigger fires, so the tests can tell which changes produce a
    // successful decode.
    station.add("updates", updates.listen(decode, "updatedTrigger"));
    station.startStation();
  }

  private void format(int ordinal)
  {
    // Keeps the existing range and changes only the ordinal, which selects the input format.
    decode.setTimeInputFormat(BDynamicEnum.make(ordinal, decode.getTimeInputFormat().getRange()));
  }

  private void assertDecoded(long millis)
  {
    assertEquals(BAbsTime.make(millis), decode.getNiagaraTime());
    assertEquals(millis, decode.getEpochMilliseconds());
    // Seconds use integer division, so 1700000000123 gives 1700000000 and the milliseconds are
    // dropped.
    assertEquals(millis / 1000, decode.getEpochSeconds());
    assertTrue(decode.getStatus().isOk());
  }

  @Test
  void eachInputFormatIsDecoded()
  {
    decode.setTimeInput("1700000000123");
    assertDecoded(1700000000123L);
    assertEquals(ISO, decode.getIsoUtcTime());

    // Ordinal 2 reads seconds, which are scaled to milliseconds: 1700000000 becomes 1700000000000.
    format(2);
    decode.setTimeInput("1700000000");
    assertDecoded(1700000000000L);
    assertEquals("2023-11-14T22:13:20.000Z", decode.getIsoUtcTime());

    format(3);
    // The XXX offset pattern reads the trailing Z as UTC.
    decode.setTextTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX");
    decode.setTimeInput(ISO);
    assertDecoded(1700000000123L);
    assertEquals(ISO, decode.getIsoUtcTime());

    // the default pattern's quoted Z reads the text as UTC, whatever the JVM's zone
    decode.setTextTimeFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
    TimeZone local = TimeZone.getDefault();
    // The zone is changed only around the update call and is restored in finally, so later tests
    // keep the JVM's zone.
    TimeZone.setDefault(TimeZone.getTimeZone("GMT+05:00"));
    try
    {
      // The update action decodes the current input again with the new pattern.
      decode.update();
    }
    finally
    {
      TimeZone.setDefault(local);
    }
    assertDecoded(1700000000123L);
    // The three input changes and the update fire the trigger four times, while the format and
    // pattern changes add no fires.
    assertEquals(4, updates.events.size());
  }

  @Test
  void badInputFaultsAndClearsOrKeepsOutput()
  {
    // A good decode first, so that the clearing of its outputs by the fault can be seen.
    decode.setTimeInput("1700000000123");

    decode.setTimeInput("soon");
    assertTrue(decode.getStatus().isFault());
    assertEquals("Invalid epoch milliseconds input", decode.getFaultCause());
    assertEquals(0L, decode.getEpochMilliseconds());
    assertEquals(BAbsTime.NULL, decode.getNiagaraTime());
    assertEquals("", decode.getIsoUtcTime());

    format(2);
    // From here a fault keeps the last good outputs.
    decode.setClearOutputOnFault(false);
    decode.setTimeInput("1700000000");
    decode.setTimeInput("later");
    assertEquals("Invalid epoch seconds input", decode.getFaultCause());
    assertEquals(1700000000000L, decode.getEpochMilliseconds());

    format(3);
    // The text format with the default pattern cannot read "later", which gives the invalid time
    // input cause.
    decode.update();
    assertTrue(decode.getFaultCause().startsWith("Invalid time input: "), decode.getFaultCause());
    // "qqq" is not a valid pattern, so the fault comes from building the formatter instead.
    decode.setTextTimeFormat("qqq");
    decode.update();
    assertTrue(decode.getFaultCause().startsWith("Text time decode exception: "), decode.getFaultCause());

    // Ordinal 4 is not a supported input format.
    format(4);
    decode.update();
    assertEquals("Invalid input time format", decode.getFaultCause());

    // Disabled: a new input changes nothing; enabled again, a good input clears the fault.
    format(1);
    decode.setEnable(false);
    decode.setTimeInput("1700000000123");
    assertEquals("Invalid input time format", decode.getFaultCause());
    // Enabling the decoder again decodes the input stored while it was disabled, right away.
    decode.setEnable(true);
    assertDecoded(1700000000123L);
    assertEquals("", decode.getFaultCause());
    // Only the first input, the seconds input and the decode on enabling fire, so faults and
    // disabled inputs fire nothing.
    assertEquals(1 + 1 + 1, updates.events.size());
  }
}
