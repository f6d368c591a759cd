// Stand-in for the platform's logger interface.
package kd.bos.logging;

/**
 * Defaults join their arguments into one message string.
 */
public interface Log {

    void info(String msg);

    default void info(String msg, Throwable e) {
        info(msg + ": " + e);
    }

    void warn(String msg);

    void debug(String msg);

    void error(String msg);

    void error(Throwable e);

    void error(String msg, Throwable e);

    default void error(String msg, String detail) {
        error(msg + detail);
    }

    boolean isDebugEnabled();
}
