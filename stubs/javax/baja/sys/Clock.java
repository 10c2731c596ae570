// Stand-in for the host framework (javax.baja API): a plain replacement written from this module's callers.
package javax.baja.sys;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/** Invokes an action on a running component after a delay, or periodically, from a timer thread. */
public final class Clock
{
  private static final Logger log = Logger.getLogger("baja.clock");
  private static final ScheduledExecutorService TIMER = Executors.newSingleThreadScheduledExecutor(r ->
  {
    Thread thread = new Thread(r, "Clock");
    thread.setDaemon(true);
    return thread;
  });

  private Clock() { }

  public static Ticket schedule(BComponent component, BRelTime delay, Action action, BValue argument)
  {
    return new Ticket(TIMER.schedule(() -> fire(component, action, argument), delay.getMillis(), TimeUnit.MILLISECONDS));
  }

  public static Ticket schedule(BComponent component, BAbsTime time, Action action, BValue argument)
  {
    return schedule(component, BRelTime.make(Math.max(0, time.getMillis() - System.currentTimeMillis())), action, argument);
  }

  public static Ticket schedulePeriodically(BComponent component, BRelTime period, Action action, BValue argument)
  {
    long millis = period.getMillis();
    return new Ticket(TIMER.scheduleAtFixedRate(() -> fire(component, action, argument), millis, millis, TimeUnit.MILLISECONDS));
  }

  private static void fire(BComponent component, Action action, BValue argument)
  {
    if (!component.isRunning())
    {
      return;
    }
    try
    {
      component.invoke(action, argument, null);
    }
    catch (RuntimeException e)
    {
      log.log(Level.WARNING, "Timer action " + action.getName() + " failed", e);
    }
  }

  /** A scheduled invocation. */
  public static final class Ticket
  {
    private final ScheduledFuture<?> future;

    Ticket(ScheduledFuture<?> future) { this.future = future; }

    public void cancel() { future.cancel(false); }
  }
}
