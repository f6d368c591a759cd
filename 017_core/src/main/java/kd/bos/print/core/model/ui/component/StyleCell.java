package kd.bos.print.core.model.ui.component;

import java.util.EnumMap;
import java.util.Map;

import kd.bos.print.core.ctrl.kdf.util.render.splitrectangle.AbstractTableSplitRectInfo;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * A table cell's text, knowing the styles of the cells around it (whose borders it shares), how
 * its border is drawn and, for a diagonal header, how it is split.
 */
public class StyleCell extends LabelCell {
    /**
     * The sides whose neighbours' styles a cell keeps, in the order the painter XML numbers them.
     */
    public static final Styles.Position[] StylesDir = Styles.Position.values();

    private final Map<Styles.Position, Style> aroundStyles = new EnumMap<>(Styles.Position.class);
    private int borderSpace = 1;
    private int borderMode;
    private AbstractTableSplitRectInfo diagonalInfo;

    public void setAroundStyles(Styles.Position dir, Style style) {
        aroundStyles.put(dir, style);
    }

    public Style getAroundStyle(Styles.Position dir) {
        return aroundStyles.get(dir);
    }

    public int getBorderSpace() {
        return borderSpace;
    }

    public void setBorderSpace(int borderSpace) {
        this.borderSpace = borderSpace;
    }

    public int getBorderMode() {
        return borderMode;
    }

    public void setBorderMode(int borderMode) {
        this.borderMode = borderMode;
    }

    public AbstractTableSplitRectInfo getDiagonalInfo() {
        return diagonalInfo;
    }

    public void setDiagonalInfo(AbstractTableSplitRectInfo diagonalInfo) {
        this.diagonalInfo = diagonalInfo;
    }
}
