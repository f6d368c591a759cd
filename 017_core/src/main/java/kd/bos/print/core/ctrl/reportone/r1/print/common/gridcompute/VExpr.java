/*
 * Keeps a running sum of one field over the rows fed to it, restarting when its own group level
 * closes if it is group-ranged, and reports that sum as the expression's value.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common.gridcompute;

import java.math.BigDecimal;

import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.data.field.Field;

/**
 * The sum of a field: over the whole area (range 0) or within a group of a level (range 1).
 */
public class VExpr extends AbstractExpr {
    private final String field;
    private final int range;
    private final int level;
    /**
     * A runtime clone starts from the sum as it stands, because the shallow copy shares this
     * immutable value instead of resetting it.
     */
    private BigDecimal sum = BigDecimal.ZERO;

    public VExpr(String field, int range, int level) {
        this.field = field;
        this.range = range;
        this.level = level;
    }

    public int getRange() {
        return range;
    }

    public int getLevel() {
        return level;
    }

    @Override
    public void computing(IWidgetExecuteHelper helper, String ds) throws SyntaxErrorException {
        Field value = helper.getDataHelper().getFieldValue(ds, field);
        // An absent field or a null value leaves the sum unchanged.
        if (value != null && value.getValue() != null) {
            sum = sum.add(new Variant(value.getValue()).toBigDecimal());
        }
    }

    @Override
    public void clearStat(int closedLevel) {
        // Only a group-ranged sum of exactly the closed level restarts; a whole-area sum keeps
        // accumulating.
        if (range == 1 && level == closedLevel) {
            sum = BigDecimal.ZERO;
        }
    }

    @Override
    public Variant evaluate() {
        return new Variant(sum);
    }

    @Override
    protected boolean isClosedBy(int closedLevel) {
        // Any range other than 1 is always settled; a level-2 group sum is settled when level 2 or
        // a higher-numbered level closes, but not level 1.
        return range != 1 || level <= closedLevel;
    }
}
