// Stand-in for the platform's formatter factory: numbers and currency amounts formatted with
// java.text by the settings of a FormatObject (fraction digits fixed at the minimum, half-up).
package kd.bos.entity.format;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.FieldPosition;
import java.text.Format;
import java.text.ParsePosition;

public class FormatFactory {
    private final FormatTypes type;

    private FormatFactory(FormatTypes type) {
        this.type = type;
    }

    public static FormatFactory get(FormatTypes type) {
        return new FormatFactory(type);
    }

    public Format getFormat(FormatObject formatObject) {
        NumberFormatObject nf = type == FormatTypes.Currency ? formatObject.getCurrencyFormat()
                : formatObject.getNumberFormat();
        return new NumberText(nf, type == FormatTypes.Currency ? "￥" : null);
    }

    private static final class NumberText extends Format {
        private static final long serialVersionUID = 1L;
        private final NumberFormatObject nf;
        private final String sign;

        NumberText(NumberFormatObject nf, String sign) {
            this.nf = nf;
            this.sign = sign;
        }

        @Override
        public StringBuffer format(Object obj, StringBuffer to, FieldPosition pos) {
            BigDecimal value = obj instanceof BigDecimal ? (BigDecimal) obj : new BigDecimal(String.valueOf(obj));
            DecimalFormatSymbols symbols = new DecimalFormatSymbols();
            symbols.setDecimalSeparator(nf.getDecimalPoint());
            symbols.setGroupingSeparator(nf.getNumSeparator());
            DecimalFormat df = new DecimalFormat("#,##0", symbols);
            String group = nf.getNumGroupFormat();
            int groupSize = 3;
            if (group != null && group.lastIndexOf(',') >= 0) {
                groupSize = group.length() - group.lastIndexOf(',') - 1;
            }
            df.setGroupingSize(groupSize);
            df.setGroupingUsed(nf.isGroupingUsed());
            int digits = Math.max(0, nf.getMinimumFractionDigits());
            df.setMinimumFractionDigits(digits);
            df.setMaximumFractionDigits(digits);
            df.setRoundingMode(RoundingMode.HALF_UP);
            String text = df.format(value.abs());
            if (sign != null) {
                CurrencyFormatObject cf = (CurrencyFormatObject) nf;
                text = "2".equals(cf.getCurrPosFormat()) ? text + sign : sign + text;
            }
            if (value.signum() < 0) {
                String neg = nf.getNegativeFormat();
                text = neg != null && neg.contains("(") ? "(" + text + ")" : "-" + text;
            }
            return to.append(text);
        }

        @Override
        public Object parseObject(String source, ParsePosition pos) {
            throw new UnsupportedOperationException();
        }
    }
}
