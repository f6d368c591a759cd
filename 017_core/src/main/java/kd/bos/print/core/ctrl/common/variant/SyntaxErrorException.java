package kd.bos.print.core.ctrl.common.variant;

/**
 * A formula error. The code says what went wrong: 2 division by zero, 64 a type that cannot take
 * part, 128 a call that must not happen, 262144 a bad reference, 1048576 a pending result and
 * 2097152 a value to be calculated last.
 */
public class SyntaxErrorException extends Exception {

    private static final long serialVersionUID = -2911476354716335640L;

    private final long errorCode;

    public SyntaxErrorException(long errorCode) {
        this(errorCode, null);
    }

    public SyntaxErrorException(long errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public long getErrorCode() {
        return errorCode;
    }

    /**
     * Orders error values by code; an error sorts after anything that is not an error.
     */
    public int compareTo(Object other) {
        if (other instanceof SyntaxErrorException) {
            return Long.compare(errorCode, ((SyntaxErrorException) other).errorCode);
        }
        return 1;
    }

    @Override
    public String toString() {
        String message = getMessage();
        return message == null ? "#ERR" + errorCode : "#ERR" + errorCode + ": " + message;
    }
}
