/*
 * Shared helpers for runners that output text. formatOutputValue turns null or blank values into
 * NullField. formatNumber formats a BigDecimal with a minimum number of fraction digits and can
 * strip trailing zeros. toBigDecimal converts common value types, defaulting to zero.
 */
package kd.bos.print.core.model.widget.runner;

import java.math.BigDecimal;
import java.math.BigInteger;

import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.util.StringUtils;

/**
 * 文本节点共用抽象类
 */
public abstract class AbstractTextRunner<T extends AbstractPrintWidget> extends AbstractRunner<T> {
    protected Field formatOutputValue(Field outputValue) {
        // Null, NullField, a null value and a blank string all become NullField.get(); any other
        // field is returned as the same instance.
        if (outputValue == null) {
            return NullField.get();
        }

        Object value = outputValue.getValue();
        if (outputValue instanceof NullField
                || (value == null || StringUtils.isBlank(value.toString()))) {
            return NullField.get();
        }
        return outputValue;
    }

    protected String formatNumber(BigDecimal value, NumberFormatObject numberformatObj, boolean ignoreTailZero, int scale) {
        FormatObject formatObject = new FormatObject();
        // A scale of -1 means keep the value's own scale, so 1.250 keeps three fraction digits.
        if (scale == -1) {
            scale = value.scale();
        }
        numberformatObj.setMinimumFractionDigits(scale);
        formatObject.setNumberFormat(numberformatObj);
        String num = FormatFactory.get(FormatTypes.Number).getFormat(formatObject).format(value);
        // Trimming applies only when a decimal point exists, so "100" keeps its zeros; "3.000"
        // becomes "3." then "3", and "(12.50)" has ")" set aside, becomes "(12.5" and gets ")"
        // back.
        if (ignoreTailZero && num.contains(".")) {
            // 去掉尾部的0

            String suffix = "";
            if (num.endsWith(")")) {
                suffix = ")";
                num = num.substring(0, num.length() - 1);
            }

            num = num.replaceAll("0+?$", "");
            // 结尾点号过滤掉
            num = num.replaceAll("[.]$", "");
            num += suffix;
        }
        return num;
    }

    /**
     * Object 转换成 BigDecimal
     *
     * @param value
     * @return
     */
    protected BigDecimal toBigDecimal(Object value) {
        // Null, an unparsable string or an unlisted type all yield zero, since the parse failure
        // is swallowed.
        BigDecimal ret = BigDecimal.ZERO;
        if (value instanceof BigDecimal) {
            ret = (BigDecimal) value;
        } else if (value instanceof String) {
            try {
                ret = new BigDecimal((String) value);
            } catch (Exception e) {

            }
        } else if (value instanceof Integer) {
            ret = new BigDecimal((Integer) value);
        } else if (value instanceof BigInteger) {
            ret = new BigDecimal((BigInteger) value);
        } else if (value instanceof Long) {
            ret = new BigDecimal((Long) value);
        } else if (value instanceof Number) {
            // Other numbers go through double, so a Double 2.5 becomes 2.5.
            ret = BigDecimal.valueOf(((Number) value).doubleValue());
        }
        return ret;
    }
}
