package kd.bos.print.api.metedata.control.prop;

import java.io.Serializable;

/**
 * One border attribute (colour, width or style) for each side of a control, and for the lines inside a
 * grid (inner).
 */
public class BorderProp<T> implements Serializable {

    private static final long serialVersionUID = -5190243521790237771L;

    private T top;

    private T right;

    private T bottom;

    private T left;

    private T inner;

    public T getTop() {
        return top;
    }

    public void setTop(T top) {
        this.top = top;
    }

    public T getRight() {
        return right;
    }

    public void setRight(T right) {
        this.right = right;
    }

    public T getBottom() {
        return bottom;
    }

    public void setBottom(T bottom) {
        this.bottom = bottom;
    }

    public T getLeft() {
        return left;
    }

    public void setLeft(T left) {
        this.left = left;
    }

    public T getInner() {
        return inner;
    }

    public void setInner(T inner) {
        this.inner = inner;
    }
}
