package kd.bos.print.core.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;

/**
 * A print run failed; the code is one of PrintExCode and travels in the error code, as the
 * platform's business errors carry theirs.
 */
public class PrintException extends KDBizException {

    private static final long serialVersionUID = -6032412651937711043L;

    public PrintException(String code, String message) {
        super(new ErrorCode(code, message));
    }

    public PrintException(String code, Throwable cause) {
        super(cause, new ErrorCode(code, "%s"), cause.getMessage());
    }
}
