package kd.bos.print.core.data.field;

/**
 * A text value of a print field.
 */
public class TextField extends Field<String> {

    public TextField(String val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return String.class;
    }
}
