// Stand-in for the platform's base exception: an error code whose message pattern is filled with the args.
package kd.bos.exception;

import java.io.PrintWriter;
import java.io.StringWriter;

public class KDException extends RuntimeException {
    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;
    private final Object[] args;

    public KDException(String message) {
        this((Throwable) null, new ErrorCode("", message));
    }

    public KDException(ErrorCode code, Object... args) {
        this((Throwable) null, code, args);
    }

    public KDException(Throwable cause, ErrorCode code, Object... args) {
        super(format(code, args), cause);
        this.errorCode = code;
        this.args = args;
    }

    private static String format(ErrorCode code, Object... args) {
        if (code == null || code.getMessage() == null) {
            return null;
        }
        return args == null || args.length == 0 ? code.getMessage() : String.format(code.getMessage(), args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public Object[] getArgs() {
        return args;
    }

    public String getStackTraceMessage() {
        StringWriter sw = new StringWriter();
        printStackTrace(new PrintWriter(sw));
        return sw.toString();
    }
}
