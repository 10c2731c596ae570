/*
 * Checks that BTrigger fires outputTrigger after triggerDelay when its string, numeric or boolean
 * input changes, and that sendTrigger fires at once. booleanMode chooses which boolean edges
 * count, and turning enable off drops both new triggers and one already pending. A Recorder linked
 * to outputTrigger collects each firing.
 */
package com.obvivia.ossEasyAPI.tools.general;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.obvivia.ossEasyAPI.Licensed;
import com.obvivia.ossEasyAPI.tools.Recorder;

import javax.baja.sys.BAbsTime;
import javax.baja.sys.BBoolean;
import javax.baja.sys.BDynamicEnum;
import javax.baja.sys.BStation;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.extension.ExtendWith;

@ExtendWith(Licensed.class)
class BTriggerTest
{
  /**
   * A short delay keeps waits brief while still leaving the clock something to schedule.
   */
  private static final long DELAY = 50;
  private final BTrigger trigger = new BTrigger();
  private final Recorder fired = new Recorder();

  @BeforeEach
  void startStation()
  {
    trigger.setTriggerDelay(DELAY);
    BStation station = new BStation();
    station.add("trigger", trigger);
    station.add("fired", fired.listen(trigger, "outputTrigger"));
    station.startStation();
  }

  /** Lets the clock run everything a change could have scheduled, then returns the trigger count. */
  private int firedAfterDelay()
  {
    // A marker scheduled with the same delay has fired only once anything scheduled earlier with
    // that delay has run too.
    Recorder.clockPassed(trigger.getTriggerDelay());
    return fired.events.size();
  }

  private void mode(int ordinal)
  {
    // The existing range is kept and only the ordinal changes.
    trigger.setBooleanMode(BDynamicEnum.make(ordinal, trigger.getBooleanMode().getRange()));
  }

  @Test
  void inputChangesFireAfterTheDelay()
  {
    long before = System.currentTimeMillis();
    trigger.setStringInput("a");
    Licensed.await(() -> fired.events.size() == 1, "the string trigger");
    assertEquals(BBoolean.TRUE, fired.events.get(0));
    Licensed.await(() -> !trigger.getLastTrigger().isNull(), "lastTrigger");
    // lastTrigger falls at least DELAY after the input changed, which shows the firing waited for
    // the delay.
    assertTrue(trigger.getLastTrigger().getMillis() >= before + DELAY);

    trigger.setNumericInput(2.5);
    Licensed.await(() -> fired.events.size() == 2, "the numeric trigger");

    trigger.setBooleanInput(true);
    Licensed.await(() -> fired.events.size() == 3, "the boolean trigger");
  }

  @Test
  void sendTriggerFiresAtOnce()
  {
    trigger.sendTrigger();
    assertEquals(1, fired.events.size());
    assertFalse(trigger.getLastTrigger().isNull());
  }

  @Test
  void booleanModesAndDisable()
  {
    // False_To_True (the default)
    trigger.setBooleanInput(true);
    // In the default mode a rise to true fires and a fall to false does not, so the count stays at
    // 1.
    assertEquals(1, firedAfterDelay());
    trigger.setBooleanInput(false);
    assertEquals(1, firedAfterDelay());

    mode(2); // True_To_False
    trigger.setBooleanInput(true);
    // Here the rise does not fire, and only the following fall adds one.
    assertEquals(1, firedAfterDelay());
    trigger.setBooleanInput(false);
    assertEquals(2, firedAfterDelay());

    mode(3); // Any_Change
    trigger.setBooleanInput(true);
    trigger.setBooleanInput(false);
    // Both edges fire, taking the count from 2 to 4.
    assertEquals(4, firedAfterDelay());

    mode(0); // Ignore
    trigger.setBooleanInput(true);
    assertEquals(4, firedAfterDelay());

    // Disabled, including a trigger already pending when enable goes off.
    trigger.setTriggerDelay(500);
    trigger.setStringInput("pending");
    trigger.setEnable(false);
    trigger.setStringInput("b");
    trigger.sendTrigger();
    BAbsTime last = trigger.getLastTrigger();
    // Nothing fires, neither the pending trigger nor sendTrigger, and lastTrigger stays as it was.
    assertEquals(4, firedAfterDelay());
    assertEquals(last, trigger.getLastTrigger());
  }
}
