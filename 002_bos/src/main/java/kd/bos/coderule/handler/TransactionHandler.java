/*
 * Runs transactionProcess inside TX.required() as soon as an instance is constructed. Any
 * exception is caught and the transaction is marked for rollback before the handle closes.
 */
package kd.bos.coderule.handler;

import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.generator.common.GeneratorException;

/**
 * 事务处理: 构造时即在事务中执行 transactionProcess, 成功提交后调用 afterSucess, 失败回滚后调用 doError
 */
public abstract class TransactionHandler {

    private final String errorMsg;

    public TransactionHandler(String errorMsg) {
        this.errorMsg = errorMsg;
        Exception error = null;
        try (TXHandle h = TX.required()) {
            try {
                transactionProcess();
            } catch (Exception e) {
                h.markRollback();
                error = e;
            }
        }
        // The outcome hooks run only after try-with-resources has closed the handle. By default
        // doError rethrows as a GeneratorException whose message is errorMsg, then ": ", then the
        // cause's message.
        if (error == null) {
            afterSucess();
        } else {
            doError(error);
        }
    }

    protected abstract void transactionProcess();

    protected void afterSucess() {
    }

    protected void doError(Exception e) {
        throw new GeneratorException("TX_ERROR", errorMsg + ": " + e.getMessage(), e);
    }
}
