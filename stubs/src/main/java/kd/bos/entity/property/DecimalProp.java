// Stand-in for the platform's decimal field: its scale, the field that controls its precision and its zero display.
package kd.bos.entity.property;

import java.math.BigDecimal;

public class DecimalProp extends FieldProp {
    private int scale = 10;
    private String controlPropName;
    private boolean zeroShow = true;

    /** A decimal property outside any entity, named later (a value computed for printing). */
    public DecimalProp() {
        this(null, null);
    }

    public DecimalProp(String name, String alias) {
        super(name, BigDecimal.class, alias, BigDecimal.ZERO);
    }

    public int getScale() {
        return scale;
    }

    public void setScale(int scale) {
        this.scale = scale;
    }

    public String getControlPropName() {
        return controlPropName;
    }

    public void setControlPropName(String controlPropName) {
        this.controlPropName = controlPropName;
    }

    public boolean isZeroShow() {
        return zeroShow;
    }

    public void setZeroShow(boolean zeroShow) {
        this.zeroShow = zeroShow;
    }
}
