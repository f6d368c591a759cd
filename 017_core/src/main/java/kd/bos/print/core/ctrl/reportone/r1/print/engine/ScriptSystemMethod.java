package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.Date;

import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.common.variant.SyntaxErrorException;
import kd.bos.print.core.ctrl.common.variant.Variant;

/**
 * The functions a template formula can call besides the methods of its own widget.
 */
public class ScriptSystemMethod {
    private IWidgetExecuteHelper executeHelper;

    private com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper oldExecuteHelper;

    public void setExecuteHelper(IWidgetExecuteHelper executeHelper) {
        this.executeHelper = executeHelper;
    }

    /**
     * The old engine's formulas read their fields through its helper.
     */
    public void setExecuteHelper(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper executeHelper) {
        this.oldExecuteHelper = executeHelper;
    }

    public Date now() {
        return new Date();
    }

    public String getUserName() {
        return ExecuteService.getUserName();
    }

    /**
     * The value of a field of a data source's current row, e.g. getFieldValue("bill", "amount").
     */
    public Object getFieldValue(String ds, String field) {
        if (oldExecuteHelper != null) {
            kd.bos.print.core.ctrl.common.variant.Variant v = oldExecuteHelper.getDataHelper().getFieldValue(ds, field);
            return v == null ? null : v.getValue();
        }
        return executeHelper.getDataHelper().getFieldValue(ds, field).getValue();
    }

    /**
     * An amount as printed on a cheque: the currency sign, then the amount with two decimals and
     * no grouping, e.g. "￥1234.50"; type 0 leaves the sign out.
     */
    public String formatChequeCurrency(Variant value, char symbol, int type) {
        BigDecimal amount;
        try {
            amount = value.toBigDecimal();
        } catch (SyntaxErrorException e) {
            return value.toString();
        }
        String text = amount.setScale(2, RoundingMode.HALF_UP).toPlainString();
        return type == 0 ? text : symbol + text;
    }
}
