package kd.bos.print.core.ctrl.kdf.util.style;

/**
 * Border line kinds, with the width in pixels they take.
 */
public enum LineStyle {
    NULL_LINE(0), SOLID(1), DASHED(1), DOTTED(1), THICK(2), DOUBLE_LINE_A(3), DOUBLE_LINE_B(3);

    private final int width;

    LineStyle(int width) {
        this.width = width;
    }

    public int getWidth() {
        return width;
    }

    public boolean isNullBorder() {
        return this == NULL_LINE;
    }
}
