/*
 * Holds four mutable int insets with value equality; the copy constructor gives an independent
 * Rect, so a copy can be changed without touching its source.
 */
package kd.bos.print.core.ctrl.kdf.util.style;

/**
 * The four insets of a box (padding), each side on its own.
 */
public class Rect {
    private int top;
    private int left;
    private int bottom;
    private int right;

    public Rect(int top, int left, int bottom, int right) {
        this.top = top;
        this.left = left;
        this.bottom = bottom;
        this.right = right;
    }

    public Rect(Rect from) {
        this(from.top, from.left, from.bottom, from.right);
    }

    public int getTop() {
        return top;
    }

    public void setTop(int top) {
        this.top = top;
    }

    public int getLeft() {
        return left;
    }

    public void setLeft(int left) {
        this.left = left;
    }

    public int getBottom() {
        return bottom;
    }

    public void setBottom(int bottom) {
        this.bottom = bottom;
    }

    public int getRight() {
        return right;
    }

    public void setRight(int right) {
        this.right = right;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Rect)) {
            return false;
        }
        Rect r = (Rect) obj;
        return top == r.top && left == r.left && bottom == r.bottom && right == r.right;
    }

    @Override
    public int hashCode() {
        // Folds the sides in the order top, left, bottom, right with factor 31, so Rect(1, 2, 3,
        // 4) gives ((1·31+2)·31+3)·31+4 = 31810. The hash follows the mutable fields, so a Rect
        // changed while it is a hash key is found only under its new values.
        return ((top * 31 + left) * 31 + bottom) * 31 + right;
    }
}
