// Stand-in for the platform's transaction factory.
package kd.bos.db.tx;

public class TX {

    public static TXHandle required() {
        return new TXHandle();
    }

    public static TXHandle requiresNew() {
        return new TXHandle();
    }

    public static TXHandle requiresNew(String tag) {
        return new TXHandle();
    }
}
