package kd.bos.print.core.ctrl.common.variant;

final class ExprErr {

    private ExprErr() {
    }

    /**
     * Always throws; callers still write a return after it because the compiler cannot see that.
     */
    static void goError(long errorCode, String message) throws SyntaxErrorException {
        throw new SyntaxErrorException(errorCode, message);
    }
}
