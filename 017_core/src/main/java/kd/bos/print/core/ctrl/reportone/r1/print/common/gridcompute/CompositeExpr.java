/*
 * Combines two grid expressions arithmetically: row feeding and group resets pass down to both
 * sides, evaluation applies the operator to their values, and the result is settled only when both
 * sides are. Nested instances form a tree that every call walks recursively.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import java.math.BigDecimal;
import java.math.MathContext;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

/**
 * Two expressions joined by + - * or /.
 */
public class CompositeExpr extends AbstractExpr {
    /**
     * Not final because runtimeClone replaces both children with their own copies.
     */
    private AbstractExpr left;
    private AbstractExpr right;
    private final char operator;

    public CompositeExpr(AbstractExpr left, char operator, AbstractExpr right) {
        this.left = left;
        this.operator = operator;
        this.right = right;
    }

    public AbstractExpr getLeftExpr() {
        return left;
    }

    public AbstractExpr getRightExpr() {
        return right;
    }

    @Override
    public void computing(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException {
        left.computing(helper, ds);
        right.computing(helper, ds);
    }

    @Override
    public void clearStat(int level) {
        left.clearStat(level);
        right.clearStat(level);
    }

    /**
     * Any operator other than '+', '-' or '*' divides. A zero divisor yields the null variant
     * instead of an exception, and division keeps 16 significant digits: 10 / 4 gives 2.5, 2 / 3
     * gives 0.6666666666666667.
     */
    @Override
    public Variant evaluate() throws SyntaxErrorException {
        BigDecimal a = left.evaluate().toBigDecimal();
        BigDecimal b = right.evaluate().toBigDecimal();
        switch (operator) {
            case '+':
                return new Variant(a.add(b));
            case '-':
                return new Variant(a.subtract(b));
            case '*':
                return new Variant(a.multiply(b));
            default:
                return b.signum() == 0 ? Variant.nullVariant : new Variant(a.divide(b, MathContext.DECIMAL64));
        }
    }

    @Override
    protected boolean isClosedBy(int level) {
        return left.isClosedBy(level) && right.isClosedBy(level);
    }

    /**
     * The inherited clone is shallow, so the children are cloned too; otherwise the runtime copy
     * and the template would share and update the same statistics.
     */
    @Override
    public AbstractExpr runtimeClone() {
        CompositeExpr copy = (CompositeExpr) super.runtimeClone();
        copy.left = left.runtimeClone();
        copy.right = right.runtimeClone();
        return copy;
    }
}
