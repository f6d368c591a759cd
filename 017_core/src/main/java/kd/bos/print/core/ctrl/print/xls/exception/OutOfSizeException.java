package kd.bos.print.core.ctrl.print.xls.exception;

/**
 * A page holds more cell edges in one direction than a sheet takes.
 */
public class OutOfSizeException extends Exception {
    private static final long serialVersionUID = 1L;

    public OutOfSizeException(String message) {
        super(message);
    }
}
