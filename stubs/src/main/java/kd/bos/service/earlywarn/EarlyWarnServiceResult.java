// Stand-in for the platform's warning engine result: a status and a message.
package kd.bos.service.earlywarn;

public class EarlyWarnServiceResult {
    private final Status status;
    private final String message;

    public EarlyWarnServiceResult(Status status, String message) {
        this.status = status;
        this.message = message;
    }

    public Status getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /** How a run ended. */
    public enum Status {
        SUCCESS, FAILURE
    }
}
