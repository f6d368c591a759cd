// Stand-in for the platform's cached thread pool: each task runs on a thread of its own with the request context
// of the thread that submitted it. The tasks start when the client next waits on the server (a progress bar's
// poll, see ProgressBar.click), and that wait lasts until they end, so a run is repeatable: what the user does
// before the poll (e.g. a suspend click) is there when the tasks start.
package kd.bos.threads;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.Future;

import kd.bos.context.RequestContext;
import kd.bos.logging.LogFactory;

public class ContextThreadPool extends ThreadPool {
    private static final List<Thread> PENDING = new ArrayList<>();
    private final String name;

    public ContextThreadPool(String name) {
        super(name);
        this.name = name;
    }

    @Override
    public Future<?> submit(Runnable task) {
        RequestContext rc = RequestContext.get();
        CompletableFuture<Object> done = new CompletableFuture<>();
        Thread t = new Thread(() -> {
            RequestContext.set(rc);
            try {
                task.run();
            } catch (RuntimeException e) {
                LogFactory.getLog(ContextThreadPool.class).error(name, e);
            } finally {
                done.complete(null);
            }
        }, name);
        t.setDaemon(true);
        synchronized (PENDING) {
            PENDING.add(t);
        }
        return done;
    }

    /** Starts the tasks submitted so far, all at once, and waits until they (and those they submit) end. */
    public static void runPending() {
        while (true) {
            List<Thread> batch;
            synchronized (PENDING) {
                batch = new ArrayList<>(PENDING);
                PENDING.clear();
            }
            if (batch.isEmpty()) {
                return;
            }
            batch.forEach(Thread::start);
            for (Thread t : batch) {
                try {
                    t.join(10 * 60 * 1000L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    return;
                }
            }
        }
    }
}
