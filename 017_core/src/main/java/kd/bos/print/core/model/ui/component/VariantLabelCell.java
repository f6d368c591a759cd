package kd.bos.print.core.model.ui.component;

/**
 * A text holding delayed variables ("&[pageTotal]", "&[第1/&[pageTotal]页]"), filled in when the
 * page is drawn.
 */
public class VariantLabelCell extends LabelCell {

    @Override
    public String getParserText(PainterInfo info) {
        String text = super.getParserText(info);
        if (info == null || info.getVariantParser() == null) {
            return text;
        }
        if (text.startsWith("&[") && text.endsWith("]")) {
            text = text.substring(2, text.length() - 1);
        }
        return info.getVariantParser().parse(text, info);
    }
}
