package kd.bos.print.core.ctrl.reportone.r1.print.engine.exception;

/**
 * An unchecked engine failure, for calls that cannot declare one.
 */
public class R1PrintRuntimeException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public R1PrintRuntimeException(String message) {
        super(message);
    }

    public R1PrintRuntimeException(Throwable cause) {
        super(cause);
    }
}
