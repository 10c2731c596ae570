package com.obvivia.ossEasyAPI.thread;

import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.SynchronousQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Thread-related utilities.
 * <p>
 * Currently it is a factory for generating a shared Thread Pool.
 * 
 */
public class ApiThread
{



    /**
     * Runs the thread's run() on a pooled worker rather than starting it as its own thread.
     * Returns false only when the pool rejects the task.
     */
    public static synchronized boolean execute(Thread thread) 
    {
        boolean success = false;
        
        if( pool == null )
        {
            // SynchronousQueue holds no tasks, so each submission goes to an idle worker or a new
            // one, up to POOL_MAX_SIZE. Workers above the core five exit after 100 idle seconds.
            pool = new ThreadPoolExecutor( POOL_CORE_SIZE,          // core pool size
                                           POOL_MAX_SIZE,           // max pool size
                                           TASK_KEEP_ALIVE_TIME,   // keep alive time
                                           TimeUnit.SECONDS,        // keep alive time unit
                                           new SynchronousQueue() );// Queue
        }
        
        try
        {
            pool.execute( thread );
            success = true;
        }
        catch( RejectedExecutionException ree )
        {
            success = false;
        }
        
        return success;
    }

    /**
     * Null until the first execute call creates the pool.
     */
    public static ThreadPoolExecutor getPool()
    {
        return pool;
    }

    
    
    private static              ThreadPoolExecutor pool               = null;  // Single Pool shared between all the classes.

    private final static        int POOL_CORE_SIZE                    = 5;     // Minimum Size allowed
    private final static        int POOL_MAX_SIZE                     = 25000; // Should never get to this size
    private final static        int TASK_KEEP_ALIVE_TIME              = 100;   // In Seconds

}
