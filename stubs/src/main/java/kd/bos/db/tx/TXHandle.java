// Stand-in for the platform's transaction scope. Each statement commits on its own here; a batch is atomic
// (see DB.executeBatch).
package kd.bos.db.tx;

public class TXHandle implements AutoCloseable {
    private boolean rollback;

    public void markRollback() {
        rollback = true;
    }

    public boolean isRollback() {
        return rollback;
    }

    public void close() {
    }
}
