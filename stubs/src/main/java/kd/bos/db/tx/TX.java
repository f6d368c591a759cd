// Stand-in for the platform's transaction scopes on the H2 databases: required joins the running
// transaction or starts one; requiresNew runs inside a savepoint of it.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return TXHandle.begin(false);
    }

    /** required(), under a tag. */
    public static TXHandle required(String tag) {
        return required();
    }

    /** Joins the running transaction or starts one, as required() does. */
    public static TXHandle beginRequired() {
        return required();
    }

    /** A new transaction of its own (a savepoint of the running one here), as requiresNew(). */
    public static TXHandle beginNew() {
        return requiresNew();
    }

    public static TXHandle requiresNew() {
        return TXHandle.begin(true);
    }

    public static TXHandle requiresNew(String tag) {
        return requiresNew();
    }
}
