// Stand-in for the platform's report column: a field of the report's rows, its caption, width and alignment. Its
// value for a row is the field's value (a reference as its name, a number at its scale).
package kd.bos.entity.report;

import java.math.BigDecimal;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.IColumn;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.property.DecimalProp;

public class ReportColumn extends AbstractReportColumn implements IColumn {
    private String fieldKey;
    private IDataEntityProperty fieldProperty;
    private Integer width;
    private boolean hide;
    private ColumnStyle style = new ColumnStyle();

    public String getFieldKey() {
        return fieldKey;
    }

    public void setFieldKey(String fieldKey) {
        this.fieldKey = fieldKey;
    }

    public IDataEntityProperty getFieldProperty() {
        return fieldProperty;
    }

    public void setFieldProperty(IDataEntityProperty fieldProperty) {
        this.fieldProperty = fieldProperty;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public ColumnStyle getStyle() {
        return style;
    }

    @Override
    public Object getValue(DynamicObject rowData, NumberFormatProvider numberFormatProvider) {
        Object v = rowData.get(fieldKey);
        if (v instanceof DynamicObject) {
            DynamicObject ref = (DynamicObject) v;
            return ref.containsProperty("name") ? ref.getLocaleString("name").getLocaleValue() : ref.getPkValue();
        }
        if (v instanceof BigDecimal && fieldProperty instanceof DecimalProp) {
            return ((BigDecimal) v).setScale(((DecimalProp) fieldProperty).getScale(), BigDecimal.ROUND_HALF_UP).toPlainString();
        }
        return v;
    }

    /** A column's display style: its alignment ("left", "center", "right", or "" for the type's). */
    public static class ColumnStyle {
        private String textAlign = "";
        private int fontSize = 12;

        public int getFontSize() {
            return fontSize;
        }

        public void setFontSize(int fontSize) {
            this.fontSize = fontSize;
        }

        public String getTextAlign() {
            return textAlign;
        }

        public void setTextAlign(String textAlign) {
            this.textAlign = textAlign;
        }
    }
}
