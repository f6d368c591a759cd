// Stand-in for the platform's thread pools: a one-off task runs at once in the caller's thread, so a run is
// repeatable; a failure is logged, as a pool thread's would be.
package kd.bos.threads;

import kd.bos.logging.LogFactory;

public class ThreadPools {

    public static ThreadPool newFixedThreadPool(String name, int threads) {
        return new ThreadPool(name);
    }

    /** A pool whose tasks run on their own threads with the submitter's request context (see ContextThreadPool). */
    public static ThreadPool newCachedThreadPool(String name, int coreSize, int maxSize) {
        return new ContextThreadPool(name);
    }

    public static void executeOnce(String name, Runnable task) {
        try {
            task.run();
        } catch (RuntimeException e) {
            LogFactory.getLog(ThreadPools.class).error(name, e);
        }
    }
}
