package kd.bos.print.core.ctrl.script.miniscript;

/**
 * A formula that does not parse.
 */
public class MiniScriptParseException extends Exception {
    private static final long serialVersionUID = 1L;

    public MiniScriptParseException(String message) {
        super(message);
    }
}
