/*
 * Empty text field shared as one lazily created instance through get. The volatile field and the
 * second null check inside the lock make concurrent first calls create and publish a single
 * instance; the public constructor still allows separate instances.
 */
package kd.bos.print.core.data.field;

public class NullField extends TextField {

    private volatile static NullField nullField = null;

    public static NullField get() {
        if (nullField == null) {
            synchronized (NullField.class) {
                if (nullField == null) {
                    nullField = new NullField();
                }
            }
        }
        return nullField;
    }

    public NullField() {
        super("");
    }

}
