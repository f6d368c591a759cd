package kd.bos.print.core.model.designer;

/**
 * A rich-text object: its bound text is HTML, printed through the HTML engine.
 */
public class RichTextObject extends AbstractTextObject {

    @Override
    public String getType() {
        return "RichText";
    }

    @Override
    public String getIdPrefix() {
        return "richText";
    }

    @Override
    public String getTypePrompt() {
        return "富文本";
    }

    @Override
    public boolean isCurrencyColumnSupport() {
        return false;
    }
}
