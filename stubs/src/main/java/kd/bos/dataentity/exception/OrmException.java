// Stand-in for the platform's ORM exception.
package kd.bos.dataentity.exception;

public class OrmException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public OrmException(String message) {
        super(message);
    }
}
