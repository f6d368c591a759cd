/*
 * Runs one step while holding a lock, chosen by key, that is local to this JVM. process() calls
 * the before hook without the lock, calls syncProcess while holding the lock for lockKey, and then
 * calls the after hook without the lock. It logs the release only when a name was given.
 */
package kd.bos.coderule.handler;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 同步处理: 按锁的key串行执行 syncProcess
 */
public abstract class SyncHandler {

    private static final Log logger = LogFactory.getLog(SyncHandler.class);
    /**
     * Shared by all instances. The first use of a key creates its one lock through
     * computeIfAbsent, so handlers with equal keys run syncProcess one at a time.
     */
    private static final Map<String, ReentrantLock> LOCKS = new ConcurrentHashMap<>();

    private final String lockKey;
    private final String name;
    private final String id;

    public SyncHandler(String lockKey) {
        this(lockKey, null, null);
    }

    public SyncHandler(String lockKey, String name, String id) {
        this.lockKey = lockKey;
        this.name = name;
        this.id = id;
    }

    public void process() {
        beforeSyncProcess();
        ReentrantLock lock = LOCKS.computeIfAbsent(lockKey, k -> new ReentrantLock());
        lock.lock();
        // The unlock is in finally, so an exception from syncProcess still frees the key. That
        // exception then propagates, so afterSyncProcess and the log line are skipped.
        try {
            syncProcess();
        } finally {
            lock.unlock();
        }
        afterSyncProcess();
        if (name != null) {
            logger.info(String.format("[SyncHandler]%s(%s) lock %s released", name, id, lockKey));
        }
    }

    protected void beforeSyncProcess() {
    }

    protected abstract void syncProcess();

    protected void afterSyncProcess() {
    }
}
