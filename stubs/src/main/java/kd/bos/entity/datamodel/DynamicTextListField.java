// Stand-in for the platform's dynamic-text list field: a text made of other fields by a "{key}" expression.
package kd.bos.entity.datamodel;

public class DynamicTextListField extends ListField {
    private final String formatExpression;

    public DynamicTextListField(String key, String formatExpression) {
        super(key, null);
        this.formatExpression = formatExpression;
    }

    public String getFormatExpression() {
        return formatExpression;
    }
}
