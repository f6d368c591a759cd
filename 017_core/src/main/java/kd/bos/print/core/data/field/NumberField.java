/*
 * Base for numeric fields, where T is the subclass itself so that add and compareTo take the same
 * kind of field. showZero starts true; subclasses may use it to blank zero values.
 */
package kd.bos.print.core.data.field;

public abstract class NumberField<T> extends Field<Number> implements Comparable<T>{

    private boolean showZero = Boolean.TRUE;

    public NumberField(Number val) {
        super(val);
    }

    @Override
    public Number getValue() {
        return super.getValue();
    }

    /**
     * Number is abstract, so no value's class equals Number.class; a subclass that does not
     * override this cannot be constructed.
     */
    @Override
    public Class<?> getFieldType() {
        return Number.class;
    }

    public boolean isShowZero() {
        return showZero;
    }

    public void setShowZero(boolean showZero) {
        this.showZero = showZero;
    }

    public abstract void add(T field);

    public abstract void addNum(Number val);

    public abstract void setZero();
}
