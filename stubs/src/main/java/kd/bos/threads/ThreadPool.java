// Stand-in for the platform's thread pool: a task runs at once in the caller's thread, so a run is repeatable.
package kd.bos.threads;

import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

public class ThreadPool {
    private final String name;

    public ThreadPool(String name) {
        this.name = name;
    }

    public Future<?> submit(Runnable task) {
        ThreadPools.executeOnce(name, task);
        return CompletableFuture.completedFuture(null);
    }

    public <T> Future<T> submit(Callable<T> task) {
        CompletableFuture<T> f = new CompletableFuture<>();
        try {
            f.complete(task.call());
        } catch (Exception e) {
            kd.bos.logging.LogFactory.getLog(ThreadPool.class).error(name, e);
            f.completeExceptionally(e);
        }
        return f;
    }
}
