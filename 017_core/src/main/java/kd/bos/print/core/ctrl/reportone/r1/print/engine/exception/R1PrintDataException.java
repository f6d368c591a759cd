/*
 * A checked failure while report data is read, thrown by IPrintDataProvider.getData. Any handler
 * of R1PrintException also catches it.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine.exception;

/**
 * A failure while the engine reads the report's data.
 */
public class R1PrintDataException extends R1PrintException {
    private static final long serialVersionUID = 1L;

    public R1PrintDataException(String message) {
        super(message);
    }

    public R1PrintDataException(Throwable cause) {
        super(cause);
    }

    public R1PrintDataException(String message, Throwable cause) {
        super(message, cause);
    }
}
