package kd.bos.print.core.ctrl.script.miniscript;

/**
 * A formula that fails while it runs (unknown name, bad operand).
 */
public class MiniScriptRuntimeException extends Exception {
    private static final long serialVersionUID = 1L;

    public MiniScriptRuntimeException(String message) {
        super(message);
    }

    public MiniScriptRuntimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
