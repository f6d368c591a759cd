// Stand-in for the platform's transaction handle: the outermost handle commits or rolls back every open database
// of this thread's transaction when it closes; a requiresNew handle rolls back to its savepoint only.
package kd.bos.db.tx;

import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Savepoint;
import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;

import kd.bos.host.Store;

public class TXHandle implements AutoCloseable {
    private static final ThreadLocal<Deque<TXHandle>> OPEN = ThreadLocal.withInitial(ArrayDeque::new);

    private final boolean outermost;
    private final boolean requiresNew;
    private final Map<Connection, Savepoint> savepoints = new HashMap<>();
    private boolean rollback;

    private TXHandle(boolean outermost, boolean requiresNew) {
        this.outermost = outermost;
        this.requiresNew = requiresNew;
    }

    static TXHandle begin(boolean requiresNew) {
        Deque<TXHandle> open = OPEN.get();
        TXHandle h = new TXHandle(open.isEmpty(), requiresNew && !open.isEmpty());
        try {
            Store.connection("basedata");
            for (Connection c : Store.connections()) {
                if (h.outermost) {
                    c.setAutoCommit(false);
                } else if (h.requiresNew && !c.getAutoCommit()) {
                    h.savepoints.put(c, c.setSavepoint());
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
        open.push(h);
        return h;
    }

    public void markRollback() {
        rollback = true;
        if (!outermost && !requiresNew) {
            // a joined scope that fails fails the whole transaction
            for (TXHandle h : OPEN.get()) {
                if (h.outermost || h.requiresNew) {
                    h.rollback = true;
                    break;
                }
            }
        }
    }

    /** A statement failed: as the platform's SQL layer does, the running transaction may then only roll back. */
    public static void failed() {
        TXHandle h = OPEN.get().peek();
        if (h != null) {
            h.markRollback();
        }
    }

    public boolean isRollback() {
        return rollback;
    }

    @Override
    public void close() {
        OPEN.get().remove(this);
        try {
            if (outermost) {
                for (Connection c : Store.connections()) {
                    if (!c.getAutoCommit()) {
                        if (rollback) {
                            c.rollback();
                        } else {
                            c.commit();
                        }
                        c.setAutoCommit(true);
                    }
                }
            } else if (requiresNew && rollback) {
                for (Map.Entry<Connection, Savepoint> e : savepoints.entrySet()) {
                    e.getKey().rollback(e.getValue());
                }
            }
        } catch (SQLException e) {
            throw new IllegalStateException(e);
        }
    }
}
