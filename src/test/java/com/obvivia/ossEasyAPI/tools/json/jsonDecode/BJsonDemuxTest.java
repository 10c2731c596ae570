/*
 * Checks a JSON demultiplexer that splits the keys of a JSON object into typed slots, either in a
 * named folder or as decode points with a formatted name prefix. Each test builds a station,
 * starts it, sets jsonIn and awaits the result. The tests cover slot naming and escaping, the
 * ignore list, removal of gone keys, stale marking of gone points, aborting a decode task that a
 * linked component holds up, and the fault causes. Later stages linked to outTrigger or to value
 * slots show when a decode has finished.
 */
package com.obvivia.ossEasyAPI.tools.json.jsonDecode;

import static com.obvivia.ossEasyAPI.Licensed.await;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.thread.ApiThread;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.baja.sys.BBoolean;
import javax.baja.sys.BComponent;
import javax.baja.sys.BDouble;
import javax.baja.sys.BLink;
import javax.baja.sys.BStation;
import javax.baja.sys.BString;
import javax.baja.sys.Context;
import javax.baja.sys.Property;
import javax.baja.util.BFolder;
import javax.baja.util.BFormat;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BJsonDemuxTest
{
  @Test
  void keysBecomeSlotsInTheDecodeFolder()
  {
    BJsonDemux demux = new BJsonDemux();
    // The folder name contains a space, so its slot is read back as the escaped name
    // "weather$20now".
    demux.setDecodeFolder("weather now");
    // The ignore list is comma separated with spaces around the names, and both "id" and "debug"
    // are skipped.
    demux.setKeyIgnoreList("id , debug");
    demux.setRemoveOldSlots(true);
    BStation station = new BStation();
    station.add("demux", demux);
    // a later stage that decodes when the demux fires outTrigger
    BJsonPath next = new BJsonPath();
    next.setJsonIn("{\"done\":\"yes\"}");
    next.setPathExpression("$.done");
    station.add("next", next);
    // next decodes only when the demux fires outTrigger, so next's out turning "yes" shows that
    // the demux has finished a decode.
    next.add("link1", new BLink(demux.getHandleOrd(), "outTrigger", "decodeInput", true));
    station.startStation();

    demux.setJsonIn("{\"temp\":21.5,\"on\":true,\"sky\":\"clear\",\"wind\":{\"kph\":3},\"id\":7,\"debug\":\"x\"}");
    await(() -> "yes".equals(next.getOut()), "outTrigger");
    BFolder folder = (BFolder)demux.get("weather$20now");
    // Numbers become BDouble, booleans become BBoolean, strings become BString, and a nested
    // object is stored as its compact JSON text.
    assertEquals(BDouble.make(21.5), folder.get("temp"));
    assertEquals(BBoolean.TRUE, folder.get("on"));
    assertEquals(BString.make("clear"), folder.get("sky"));
    assertEquals(BString.make("{\"kph\":3}"), folder.get("wind"));
    assertNull(folder.get("id"));
    assertNull(folder.get("debug"));
    assertFalse(demux.getLastUpdate().isNull());
    assertTrue(demux.getStatus().isOk());

    // removeOldSlots removes the slots of keys that are gone
    demux.setJsonIn("{\"temp\":19,\"sky\":\"rain\"}");
    // With removeOldSlots on, the keys "on" and "wind" that are missing from the new input lose
    // their slots.
    await(() -> BString.make("rain").equals(folder.get("sky")) && folder.get("on") == null && folder.get("wind") == null, "the new decode");
    assertEquals(BDouble.make(19), folder.get("temp"));

    // input that decodes no object keeps the slots
    demux.setJsonIn("[19]");
    // Waiting until no ApiThread pool task is active ensures that the failed decode has ended
    // before the slots are checked.
    await(() -> demux.getStatus().isFault() && ApiThread.getPool().getActiveCount() == 0, "the array fault");
    assertEquals(BDouble.make(19), folder.get("temp"));

    // deleteDecodeSlots completes before it returns, since the folder is checked right after the
    // call without an await.
    demux.deleteDecodeSlots();
    assertEquals(0, folder.getDynamicPropertiesArray().length);
  }

  @Test
  void createPointsMakesDecodePointsThatGoStale()
  {
    BJsonDemux demux = new BJsonDemux();
    demux.setCreatePoints(true);
    // The prefix format expands %displayName% to the demux's name in the station, so the points
    // are named "meter_kw", "meter_run" and "meter_mode".
    demux.setPointPrefix(BFormat.make("%displayName%_"));
    demux.setSetOldPointsStale(true);
    BStation station = new BStation();
    station.add("meter", demux);
    station.startStation();

    demux.setJsonIn("{\"kw\":12.5,\"run\":true,\"mode\":[1,2]}");
    // meter_mode is the last key in the input, so the test waits for it before reading all three
    // points.
    await(() -> demux.get("meter_mode") != null, "the points");
    BDecodeNumeric kw = (BDecodeNumeric)demux.get("meter_kw");
    BDecodeBoolean run = (BDecodeBoolean)demux.get("meter_run");
    // An array value gets a string point that holds its JSON text, "[1,2]".
    BDecodeString mode = (BDecodeString)demux.get("meter_mode");
    assertEquals(12.5, kw.getOut().getValue());
    assertTrue(run.getOut().getValue());
    assertEquals("[1,2]", mode.getOut().getValue());
    assertTrue(kw.getStatus().isOk());

    // a new value updates the same point; points of keys that are gone go stale, and come back
    demux.setJsonIn("{\"kw\":13,\"mode\":\"off\"}");
    await(() -> kw.getOut().getValue() == 13, "the updated point");
    // With setOldPointsStale on, run is missing from the input, so it is marked stale but keeps
    // its last value true.
    await(() -> run.getStatus().isStale(), "the gone point to go stale");
    assertTrue(run.getOut().getValue());
    assertEquals("off", mode.getOut().getValue());
    assertTrue(kw.getStatus().isOk());

    demux.setJsonIn("{\"kw\":13,\"run\":false}");
    // When the key returns, the same point takes the new value and its status is ok again.
    await(() -> !run.getOut().getValue(), "the point back");
    assertTrue(run.getStatus().isOk());
  }

  @Test
  void abortDecodeTaskStopsTheDecode() throws Exception
  {
    BJsonDemux demux = new BJsonDemux();
    BStation station = new BStation();
    station.add("demux", demux);
    station.startStation();
    demux.setJsonIn("{\"a\":1,\"b\":1}");
    // The first decode creates slots a and b, both holding 1.
    await(() -> !demux.getLastUpdate().isNull(), "the first decode");

    // a linked stage that holds the decode while it takes the new value 2 of a
    CountDownLatch reached = new CountDownLatch(1);
    CountDownLatch release = new CountDownLatch(1);
    BComponent slow = new BComponent()
    {
      @Override
      public void changed(Property property, Context context)
      {
        // Only the value 2 blocks, so earlier propagations of 0 and 1 pass through without
        // stopping.
        if (!BDouble.make(2).equals(get(property))) return;
        reached.countDown();
        try { release.await(10, TimeUnit.SECONDS); } catch (InterruptedException e) { }
      }
    };
    slow.add("in", BDouble.make(0));
    station.add("slow", slow);
    // Linking slot a to slow makes writing a inside the decode call slow.changed, which holds the
    // decode until release.
    slow.add("link1", new BLink(demux.getHandleOrd(), "a", "in", true));
    // a fault from a bad input, cleared when the next decode task ends
    demux.setJsonIn("[0]");
    await(() -> demux.getStatus().isFault(), "the fault");

    // The decode writes a as 2 and then stalls in slow before it writes b.
    demux.setJsonIn("{\"a\":2,\"b\":2}");
    assertTrue(reached.await(10, TimeUnit.SECONDS));
    // The abort is requested while the task is held; after release, a keeps 2 and b keeps 1, so
    // the abort stopped the decode before b was written.
    demux.abortDecodeTask();
    release.countDown();
    // The fault from "[0]" clears only when the aborted task ends, so this await shows that the
    // task ended.
    await(() -> !demux.getStatus().isFault(), "the aborted task to end");
    assertEquals(BDouble.make(2), demux.get("a"));
    assertEquals(BDouble.make(1), demux.get("b"));
  }

  @Test
  void faultsAndOtherRules()
  {
    BJsonDemux demux = new BJsonDemux();
    BStation station = new BStation();
    station.add("demux", demux);
    station.startStation();

    demux.setJsonIn("[1,2]");
    // An array input faults with this cause, which differs from the wording the selectors use.
    await(() -> "Input is not a valid JSON object".equals(demux.getFaultCause()), "the array fault");
    assertTrue(demux.getStatus().isFault());

    demux.setJsonIn("{\"a\":");
    await(() -> "Input is not valid JSON".equals(demux.getFaultCause()), "the invalid JSON fault");

    // Empty input faults only once ignoreEmptyInput is off.
    demux.setIgnoreEmptyInput(false);
    demux.setJsonIn("");
    await(() -> "Empty JSON input".equals(demux.getFaultCause()), "the empty input fault");

    // without removeOldSlots, slots stay; a key that is no slot name is escaped
    demux.setJsonIn("{\"x y\":1,\"n\":null}");
    await(() -> demux.getStatus().isOk(), "the decode");
    demux.setJsonIn("{\"z\":2}");
    await(() -> demux.get("z") != null, "the second decode");
    // The key "x y" is escaped to "x$20y" and stays after the second decode, because
    // removeOldSlots is off by default.
    assertEquals(BDouble.make(1), demux.get("x$20y"));
    // A JSON null is stored as the string "null".
    assertEquals(BString.make("null"), demux.get("n"));

    // deleteDecodeSlots keeps what is not a decoded value
    demux.add("note", new BFolder());
    // Only decoded value slots are removed, so the added folder "note" remains.
    demux.deleteDecodeSlots();
    assertNull(demux.get("z"));
    assertNull(demux.get("x$20y"));
    assertTrue(demux.get("note") instanceof BFolder);
  }
}
