package kd.bos.print.api.metedata.control.support;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.prop.Border;

/**
 * A control with a border: the lines per language, and for a grid the kind of area border drawn.
 */
public interface IBorderSupport {

    LocaleValue<Border> getBorder();

    void setBorder(LocaleValue<Border> border);

    String getBorderType();

    void setBorderType(String borderType);
}
