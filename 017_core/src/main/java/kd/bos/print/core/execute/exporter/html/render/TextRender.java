package kd.bos.print.core.execute.exporter.html.render;

import kd.bos.print.core.ctrl.kdf.util.style.Style;

/**
 * The text a value shows in HTML under a style.
 */
public class TextRender {

    /**
     * The engine's styles carry no character format of their own, so the value shows as it is
     * (empty for none), with the characters HTML reserves escaped.
     */
    public String getTextByStyle(Style style, String value) {
        if (value == null) {
            return "";
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
