package kd.bos.print.core.ctrl.reportone.r1.print.engine.exception;

/**
 * A failure while the engine lays out a report.
 */
public class R1PrintException extends Exception {
    private static final long serialVersionUID = 1L;

    public R1PrintException(String message) {
        super(message);
    }

    public R1PrintException(Throwable cause) {
        super(cause);
    }

    public R1PrintException(String message, Throwable cause) {
        super(message, cause);
    }
}
