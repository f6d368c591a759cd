package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * A rich text: HTML content per language; bound to a field, the field's value is the HTML.
 */
public class RichText extends BaseDsControl {

    private LocaleValue<String> content;

    public LocaleValue<String> getContent() {
        return content;
    }

    public void setContent(LocaleValue<String> content) {
        this.content = content;
    }
}
