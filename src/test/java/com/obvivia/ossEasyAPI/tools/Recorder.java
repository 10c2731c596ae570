package com.obvivia.ossEasyAPI.tools;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.baja.sys.Action;
import javax.baja.sys.BComponent;
import javax.baja.sys.BLink;
import javax.baja.sys.BRelTime;
import javax.baja.sys.BString;
import javax.baja.sys.BValue;
import javax.baja.sys.Clock;
import javax.baja.sys.Sys;
import javax.baja.sys.Type;

/** A component in the station that keeps every event its linked topics hand to its record action. */
public class Recorder extends BComponent
{
  public static final Action record = newAction(0, BString.make(""), null);
  public static final Type TYPE = Sys.loadType(Recorder.class);

  public final List<BValue> events = new CopyOnWriteArrayList<>();
  private int links;

  @Override
  public Type getType() { return TYPE; }

  public void doRecord(BValue event) { events.add(event); }

  /** Links the source's topic to this recorder's record action, as a user links them. */
  public Recorder listen(BComponent source, String topic)
  {
    add("link" + (++links), new BLink(source.getHandleOrd(), topic, "record", true));
    return this;
  }

  /** Returns once the clock has run everything it had due within the given delay. */
  public static void clockPassed(long delayMillis)
  {
    Recorder marker = new Recorder();
    Sys.getStation().add(null, marker);
    Clock.schedule(marker, BRelTime.make(delayMillis), record, BString.make("marker"));
    com.obvivia.ossEasyAPI.Licensed.await(() -> !marker.events.isEmpty(), "the clock");
  }
}
