// Stand-in for the platform's drop-down item.
package kd.bos.form.field;

public class ComboItem {
    private final String value;
    private final String caption;

    public ComboItem(String caption, String value) {
        this.caption = caption;
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    public String getCaption() {
        return caption;
    }
}
