package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

/**
 * A grid cell expression over statistics of the grid's rows. A cell printed before its groups end
 * keeps a runtime clone whose value is filled in once the group is closed.
 */
public abstract class AbstractExpr implements Cloneable {
    private Variant returnValue;
    private boolean returnValueUnsure = true;

    /**
     * Adds the current row of the data source to the statistics.
     */
    public abstract void computing(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException;

    /**
     * The old engine's grids feed their rows through its own helper.
     */
    public void computing(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper, String ds)
            throws SyntaxErrorException {
        computing(new com.dornemex.bos.ctrl.reportone.r1.print.engine.data.NewEngineHelper(helper), ds);
    }

    /**
     * Starts the statistics of a group level again.
     */
    public abstract void clearStat(int level);

    /**
     * The value from the statistics so far.
     */
    public abstract Variant evaluate() throws SyntaxErrorException;

    /**
     * True when every statistic of the expression belongs to a group level at or below the closed
     * one.
     */
    protected abstract boolean isClosedBy(int level);

    public void confirmReturnValue(int level) throws SyntaxErrorException {
        returnValue = evaluate();
        returnValueUnsure = !isClosedBy(level);
    }

    public boolean isReturnValueUnsure() {
        return returnValueUnsure;
    }

    public Variant getReturnValue() {
        return returnValue;
    }

    public AbstractExpr runtimeClone() {
        try {
            AbstractExpr copy = (AbstractExpr) clone();
            copy.returnValue = null;
            copy.returnValueUnsure = true;
            return copy;
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }
}
