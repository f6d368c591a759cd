package kd.bos.print.core.ctrl.common.digitalstyle;

/**
 * The text a Format made of a value.
 */
public class FormatResult {

    private final String text;

    FormatResult(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }
}
