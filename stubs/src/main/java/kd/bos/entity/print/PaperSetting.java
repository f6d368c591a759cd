// Stand-in for the platform's paper setting of a list/report print preview: paper, orientation, margins (mm),
// width fitting, list font size and line height, wrapping, title and app.
package kd.bos.entity.print;

import java.io.Serializable;

/**
 * Fields start as A4, vertical, 10 mm margins, page-wide at 100 percent, font 9, line height 20,
 * no wrap, null title and app; setters store values as given.
 */
public class PaperSetting implements Serializable {
    private static final long serialVersionUID = 1L;
    private String paperType = "a4";
    private String orentation = "vertical";
    private float marginTop = 10;
    private float marginBottom = 10;
    private float marginLeft = 10;
    private float marginRight = 10;
    private String wideType = "pagewide";
    private int wideProportion = 100;
    private float listFieldFont = 9;
    private float listLineHeight = 20;
    private boolean wrap;
    private String title;
    private String appId;

    /** "a4" or "b5". */
    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /** "vertical" (portrait); anything else is landscape. */
    public String getOrentation() {
        return orentation;
    }

    public void setOrentation(String orentation) {
        this.orentation = orentation;
    }

    public float getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(float marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(float marginBottom) {
        this.marginBottom = marginBottom;
    }

    public float getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(float marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(float marginRight) {
        this.marginRight = marginRight;
    }

    /** "pagewide" (columns scaled to the page), "customwide" (by the proportion) or "actualwide". */
    public String getWideType() {
        return wideType;
    }

    public void setWideType(String wideType) {
        this.wideType = wideType;
    }

    /** Percent, for "customwide". */
    public int getWideProportion() {
        return wideProportion;
    }

    public void setWideProportion(int wideProportion) {
        this.wideProportion = wideProportion;
    }

    public float getListFieldFont() {
        return listFieldFont;
    }

    public void setListFieldFont(float listFieldFont) {
        this.listFieldFont = listFieldFont;
    }

    public float getListLineHeight() {
        return listLineHeight;
    }

    public void setListLineHeight(float listLineHeight) {
        this.listLineHeight = listLineHeight;
    }

    public boolean isWrap() {
        return wrap;
    }

    public void setWrap(boolean wrap) {
        this.wrap = wrap;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }
}
