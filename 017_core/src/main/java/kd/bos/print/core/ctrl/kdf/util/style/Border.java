/*
 * Holds one side's border as an immutable value of side, line kind and colour. A null line kind is
 * read as no line and a null colour as black, so both getters never return null. Two borders are
 * equal when side, line kind and colour all match.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

import java.awt.Color;
import java.util.Objects;

/**
 * One side's border: the side, its line kind and colour.
 */
public class Border {
    private final Styles.Position position;
    private final LineStyle lineStyle;
    private final Color color;

    public Border(Styles.Position position, LineStyle lineStyle, Color color) {
        this.position = position;
        this.lineStyle = lineStyle == null ? LineStyle.NULL_LINE : lineStyle;
        this.color = color == null ? Color.BLACK : color;
    }

    public Styles.Position getPosition() {
        return position;
    }

    public LineStyle getLineStyle() {
        return lineStyle;
    }

    public Color getColor() {
        return color;
    }

    /**
     * True only for NULL_LINE, whatever the colour.
     */
    public boolean isNull() {
        return lineStyle.isNullBorder();
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Border)) {
            return false;
        }
        Border b = (Border) obj;
        return position == b.position && lineStyle == b.lineStyle && color.equals(b.color);
    }

    @Override
    public int hashCode() {
        return Objects.hash(position, lineStyle, color);
    }
}
