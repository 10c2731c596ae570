package com.obvivia.ossEasyAPI.api;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread for dispatching an API request to a thread pool
 * Timing of the request is handled externally
 *
 */
public class ApiRequestPool extends Thread {

  /**
   * Task to execute an API request using a threadpool.
   *
   * @param newRequestComponent Api request component
   */
  public ApiRequestPool(BOssEasyApiRequest newRequestComponent) {
    master = newRequestComponent;
    setName("OSS-ApiRequestThread-" + master.getName());
  }

  @Override
  public void run() {
    master.dbgMsg("Request thread started");
    ApiRequestProcessor processor = new ApiRequestProcessor(master);
    try {
      processor.sendRequest();

    } catch (Exception e) {
      //Catch any unhandled exceptions to prevent task errors
      e.printStackTrace();
    }

    master.dbgMsg("Request thread terminated");
  }

  /**
   * Execute an API request in a thread pool.
   * Request is only dispatched if the pool accepts it.
   *
   * @param requestComponent API request component
   * @return true if request was dispatched, false otherwise
   */
  public static synchronized boolean execute(BOssEasyApiRequest requestComponent) {
    boolean taskDispatched = false;

    //Start pool if it does not exist
    if (pool == null) {
      // The SynchronousQueue holds no waiting tasks. Each request either gets a thread at once or
      // is rejected. Up to 25000 threads can exist, and threads above the core 10 exit after 100
      // seconds idle.
      pool = new ThreadPoolExecutor(POOL_CORE_SIZE, POOL_MAX_SIZE, TASK_KEEP_ALIVE_TIME, TimeUnit.SECONDS, new SynchronousQueue<Runnable>());
    }

    //Prevent rejection exceptions
    try {
      //Attempt to start task
      pool.execute(new ApiRequestPool(requestComponent));
      // This line is reached only when the pool accepted the task. A rejection skips it and
      // returns false.
      taskDispatched = true;
    } catch (RejectedExecutionException ex) {
      //Catch any rejected requests
    }

    return taskDispatched;
  }

  private final BOssEasyApiRequest master;

  /**
   * The pool is created lazily inside the synchronized execute, so only one pool is ever built.
   */
  private static ThreadPoolExecutor pool = null;
  private static final int POOL_CORE_SIZE = 10;
  private static final int POOL_MAX_SIZE = 25000;
  private static final int TASK_KEEP_ALIVE_TIME = 100;
}
