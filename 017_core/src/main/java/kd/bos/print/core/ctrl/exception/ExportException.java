package kd.bos.print.core.ctrl.exception;

/**
 * A failure while report widgets are exported to painters, HTML or spreadsheets (an export failure
 * as the old engine catches it too).
 */
public class ExportException extends java.rmi.server.ExportException {
    private static final long serialVersionUID = 1L;

    public ExportException(String message) {
        super(message);
    }

    public ExportException(Throwable cause) {
        super(cause == null ? null : cause.toString(), cause instanceof Exception ? (Exception) cause : new Exception(cause));
    }

    /**
     * Raises the cause as an export failure; an export exception is raised as it is.
     */
    public static void makeException(Throwable e) throws ExportException {
        if (e instanceof ExportException) {
            throw (ExportException) e;
        }
        throw new ExportException(e);
    }
}
