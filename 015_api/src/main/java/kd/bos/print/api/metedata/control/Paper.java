/*
 * A data-only bean of paper settings. Size and margins are stored as any Number, as parsed, but
 * their getters return float and read null as 0, so an unset margin comes out as 0 mm instead of
 * failing. Because SerializeUtils writes beans by their fields, the stored JSON keeps the raw
 * Number or null rather than the float a getter returns.
 */
package kd.bos.print.api.metedata.control;

import kd.bos.print.api.metedata.LocaleValue;

/**
 * The paper of a template, in millimetres: size, direction ("vertical" is portrait), margins, and a
 * background image (a template resource id) that may be printed. Its key and name are the template's.
 */
public class Paper extends Control {

    private LocaleValue<String> name;

    // e.g. "A4"
    private String paperType;

    /**
     * Nullable; getWidth turns a stored 210 into 210.0f and null into 0f.
     */
    private Number width;

    private Number height;

    private String paperDirection;

    private String economicType;

    /**
     * The four margins follow the same pattern: nullable here, read as float with null as 0.
     */
    private Number marginTop;

    private Number marginBottom;

    private Number marginLeft;

    private Number marginRight;

    // the locale whose number and date formats the template uses
    private String inteFormat;

    private String backgroundImg;

    private String bgImgRcId;

    /**
     * A primitive, so JSON without this key leaves it false.
     */
    private boolean showBgImage;

    public LocaleValue<String> getName() {
        return name;
    }

    /**
     * Stored as given; the name holds one value per locale and resolves through LocaleValue.
     */
    public void setName(LocaleValue<String> name) {
        this.name = name;
    }

    public String getPaperType() {
        return paperType;
    }

    public void setPaperType(String paperType) {
        this.paperType = paperType;
    }

    /**
     * floatValue narrows a Double: a width stored as 210.123456789 reads as the nearest float,
     * about 210.12346.
     */
    public float getWidth() {
        return width == null ? 0f : width.floatValue();
    }

    /**
     * Accepts any Number, including null, which getWidth then reports as 0.
     */
    public void setWidth(Number width) {
        this.width = width;
    }

    public float getHeight() {
        return height == null ? 0f : height.floatValue();
    }

    public void setHeight(Number height) {
        this.height = height;
    }

    public String getPaperDirection() {
        return paperDirection;
    }

    public void setPaperDirection(String paperDirection) {
        this.paperDirection = paperDirection;
    }

    public String getEconomicType() {
        return economicType;
    }

    public void setEconomicType(String economicType) {
        this.economicType = economicType;
    }

    /**
     * Null reads as 0f, so with width 210 and no left or right margin, width minus left minus
     * right gives 210 with no null checks.
     */
    public float getMarginTop() {
        return marginTop == null ? 0f : marginTop.floatValue();
    }

    public void setMarginTop(Number marginTop) {
        this.marginTop = marginTop;
    }

    public float getMarginBottom() {
        return marginBottom == null ? 0f : marginBottom.floatValue();
    }

    public void setMarginBottom(Number marginBottom) {
        this.marginBottom = marginBottom;
    }

    public float getMarginLeft() {
        return marginLeft == null ? 0f : marginLeft.floatValue();
    }

    public void setMarginLeft(Number marginLeft) {
        this.marginLeft = marginLeft;
    }

    public float getMarginRight() {
        return marginRight == null ? 0f : marginRight.floatValue();
    }

    public void setMarginRight(Number marginRight) {
        this.marginRight = marginRight;
    }

    public String getInteFormat() {
        return inteFormat;
    }

    public void setInteFormat(String inteFormat) {
        this.inteFormat = inteFormat;
    }

    public String getBackgroundImg() {
        return backgroundImg;
    }

    public void setBackgroundImg(String backgroundImg) {
        this.backgroundImg = backgroundImg;
    }

    public String getBgImgRcId() {
        return bgImgRcId;
    }

    public void setBgImgRcId(String bgImgRcId) {
        this.bgImgRcId = bgImgRcId;
    }

    public boolean isShowBgImage() {
        return showBgImage;
    }

    public void setShowBgImage(boolean showBgImage) {
        this.showBgImage = showBgImage;
    }
}
