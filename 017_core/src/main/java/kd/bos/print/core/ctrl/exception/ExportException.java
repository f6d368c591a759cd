package kd.bos.print.core.ctrl.exception;

/**
 * A failure while report widgets are exported to painters, HTML or spreadsheets.
 */
public class ExportException extends Exception {
    private static final long serialVersionUID = 1L;

    public ExportException(String message) {
        super(message);
    }

    public ExportException(Throwable cause) {
        super(cause);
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
