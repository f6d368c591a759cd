package kd.bos.print.core.exception;

/**
 * A print field was given a value of another type than it holds.
 */
public class FieldIllegalException extends RuntimeException {

    private static final long serialVersionUID = 4526722134839181327L;

    public FieldIllegalException(String message) {
        super(message);
    }
}
