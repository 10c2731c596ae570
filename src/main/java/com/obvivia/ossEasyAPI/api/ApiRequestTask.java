package com.obvivia.ossEasyAPI.api;

import com.obvivia.ossEasyAPI.log.OssEasyApiLog;

import java.util.Random;
import java.util.logging.Logger;

import javax.baja.sys.BAbsTime;

/**
 * Thread for dispatching API requests, with automatic delays between requests.
 * Uses "self-timed" internal handling of requests.
 *
 */
public class ApiRequestTask extends Thread {

  /**
   * Task to perform API requests at a timed interval
   *
   * @param newRequestComponent Api request component
   */
  public ApiRequestTask(BOssEasyApiRequest newRequestComponent) {
    master = newRequestComponent;
    setName("OSS-ApiRequestTask-" + master.getName());
  }

  @Override
  public void run() {
    master.dbgMsg("Request task started");
    abortTask = false;
    ApiRequestProcessor processor = new ApiRequestProcessor(master);
    boolean debugEnabled = master.getDebugEnabled();

    try {
      Random randGen = new Random(System.currentTimeMillis() + getId());

      //Startup delay - wait a random time
      synchronized (this) {
        // nextInt needs a positive bound. A startupDelayMax of 0 or less throws, and the outer
        // catch sets a fault and ends the task. With a max of 5000, the delay is 10 to 5009 ms.
        wait(randGen.nextInt(master.getStartupDelayMax()) + 10);
      }

      //Track requests using system timestamps
      long lastRequestTime = System.currentTimeMillis() - master.getUpdatePeriod().getMillis();

      while (!abortTask) {

        try {
          //Sleep until next request
          if (master.getAutomaticUpdate()) {

            //Get wait period from last request time
            long waitPeriod = (lastRequestTime + master.getUpdatePeriod().getMillis()) - System.currentTimeMillis();

            //Ensure period is always at least 1s, to prevent busy looping.
            if (waitPeriod < MINIMUM_UPDATE_PERIOD) {
              // For example, a 500 ms period still waits 1000 ms.
              waitPeriod = MINIMUM_UPDATE_PERIOD;
            }

            //Determine next request time
            long nextRequestTime = System.currentTimeMillis() + waitPeriod;
            master.dbgMsg("Next request @ " + BAbsTime.make(nextRequestTime));
            synchronized (this) {
              // abort's interrupt ends this wait, and the inner catch loops back to check
              // abortTask without sending. A notify ends the wait early and sends a request.
              wait(waitPeriod);
            }

          } else {
            //Pause request task when automatic updates disabled
            master.dbgMsg("Request task paused");
            synchronized (this) {
              // This waits with no timeout until notified or interrupted.
              wait();
            }
          }

          //Check if debugging is enabled.
          debugEnabled = master.getDebugEnabled();
          String logIdent = "[" + master.getName() + "] ";

          //Record timestamp for request
          lastRequestTime = System.currentTimeMillis();

          try {
            //Dispatch api request
            processor.sendRequest();

          } catch (Exception e) {
            //Catch any unhandled exceptions to prevent task termination
            log.severe(logIdent + "Request exception: " + e);
            e.printStackTrace();
          }
        } catch (InterruptedException e) {
          //Catch interruptions separately
        }
      }
    } catch (InterruptedException e) {
      //Interruption on startup delay
    } catch (Exception e) {
      //Catch other exceptions
      master.setFault("Request exception: " + e);
      if (debugEnabled) {
        e.printStackTrace();
      }
    }

    master.dbgMsg("Request task terminated");
  }

  /**
   * Abort the running task
   */
  public void abort() {
    abortTask = true;
    interrupt();
  }

  /**
   * This is volatile so an abort called from another thread is seen by the loop.
   */
  private volatile boolean abortTask = false;

  private final BOssEasyApiRequest master;

  public static final int MINIMUM_UPDATE_PERIOD = 1000;
  private static final Logger log = OssEasyApiLog.getLog();

}
