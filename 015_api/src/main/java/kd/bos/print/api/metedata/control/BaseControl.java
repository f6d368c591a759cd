package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * A control placed on the paper: position and size in millimetres (per language, as a translated text
 * may need more room), on which pages it prints ("All", "First", "Nature", "InContainer") and whether it
 * is hidden.
 */
public class BaseControl extends Control {

    private LocaleValue<Number> x;

    private LocaleValue<Number> y;

    private LocaleValue<Number> width;

    private LocaleValue<Number> height;

    private String printAtPage;

    private boolean hidden;

    public LocaleValue<Number> getX() {
        return x;
    }

    public void setX(LocaleValue<Number> x) {
        this.x = x;
    }

    public LocaleValue<Number> getY() {
        return y;
    }

    public void setY(LocaleValue<Number> y) {
        this.y = y;
    }

    public LocaleValue<Number> getWidth() {
        return width;
    }

    public void setWidth(LocaleValue<Number> width) {
        this.width = width;
    }

    public LocaleValue<Number> getHeight() {
        return height;
    }

    public void setHeight(LocaleValue<Number> height) {
        this.height = height;
    }

    public String getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(String printAtPage) {
        this.printAtPage = printAtPage;
    }

    public boolean isHidden() {
        return hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}
