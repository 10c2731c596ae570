/*
 * Checks a time encoder that turns a BAbsTime, or the current time when useCurrentTime is on, into
 * epoch seconds, epoch milliseconds, ISO UTC text and a custom pattern string. The outputs are
 * read right after each call, so each encode completes within the setter or action that triggers
 * it. start is called after the options are set, and it adds the encoder and a Recorder of
 * updatedTrigger fires to a new station.
 */
package com.obvivia.ossEasyAPI.tools.time;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.tools.Recorder;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BTimeEncodeTest
{
  private final BTimeEncode encode = new BTimeEncode();
  private final Recorder updates = new Recorder();

  /**
   * Tests set their options before calling this, so the encoder starts with them.
   */
  private void start()
  {
    BStation station = new BStation();
    station.add("encode", encode);
    station.add("updates", updates.listen(encode, "updatedTrigger"));
    station.startStation();
  }

  @Test
  void timeInputIsEncoded()
  {
    // The current time is off, so the encoder uses timeInput.
    encode.setUseCurrentTime(false);
    encode.setCustomTimeFormat("yyyy/MM");
    start();
    encode.setTimeInput(BAbsTime.make(1700000000123L));
    // The seconds are the milliseconds divided by 1000 with the remainder dropped.
    assertEquals(1700000000L, encode.getEpochSeconds());
    assertEquals(1700000000123L, encode.getEpochMilliseconds());
    assertEquals("2023-11-14T22:13:20.123Z", encode.getIsoUtcTime());
    assertEquals("2023/11", encode.getCustomTime());
    assertEquals(1, updates.events.size());
    assertTrue(encode.getStatus().isOk());
  }

  @Test
  void currentTimeWhenSwitchedOnAndOnUpdate()
  {
    encode.setUseCurrentTime(false);
    start();
    encode.setTimeInput(BAbsTime.make(1700000000123L));
    long before = System.currentTimeMillis();
    // Switching useCurrentTime on encodes at once with the clock time and fires a second update.
    encode.setUseCurrentTime(true);
    assertEquals(2, updates.events.size());
    long now = encode.getEpochMilliseconds();
    assertTrue(now >= before && now <= System.currentTimeMillis());
    // The current time is also written back into timeInput.
    assertEquals(encode.getTimeInput().getMillis(), now);
    assertEquals(now / 1000, encode.getEpochSeconds());

    encode.update();
    assertEquals(3, updates.events.size());
    // The update action reads the clock again, so the result is not earlier than the previous one.
    assertTrue(encode.getEpochMilliseconds() >= now);
  }

  @Test
  void disabledBadFormatAndNullInput()
  {
    encode.setUseCurrentTime(false);
    start();
    encode.setTimeInput(BAbsTime.make(1700000000123L));

    // Disabled: a new input and the update action change nothing and fire nothing.
    encode.setEnable(false);
    encode.setTimeInput(BAbsTime.make(1800000000000L));
    encode.update();
    assertEquals(1700000000123L, encode.getEpochMilliseconds());
    // The later value was not encoded, and the trigger count is still the one from the first
    // input.
    assertEquals(1, updates.events.size());

    // A pattern that does not compile blanks customTime only.
    encode.setEnable(true);
    encode.setCustomTimeFormat("qqq");
    encode.update();
    // A bad pattern leaves the other outputs computed from the input.
    assertEquals(1800000000000L, encode.getEpochMilliseconds());
    assertEquals("2027-01-15T08:00:00.000Z", encode.getIsoUtcTime());
    assertEquals("", encode.getCustomTime());

    // A null input clears the outputs without a fault.
    encode.setTimeInput(BAbsTime.NULL);
    assertEquals(0L, encode.getEpochSeconds());
    assertEquals("", encode.getIsoUtcTime());
    // A null input blanks the outputs without a fault.
    assertTrue(encode.getStatus().isOk());
  }
}
