/*
 * Holds one report's paper size, margins and orientation, plus paper-economizing, page-spacing and
 * background-image settings, mostly as plain get/set pairs. readFromMeta fills the size, margins,
 * orientation and name from template metadata, and getPrintableAreaSize derives the usable area
 * from them.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.common;

import java.awt.Dimension;

/**
 * Paper and print settings of a report; sizes and margins in lom (0.1 mm).
 */
public class R1PrintInfo {
    private String paperName;
    /**
     * Returned by getCustomWidth whether or not customPaper is set, as paperHeight is by
     * getCustomHeight.
     */
    private int paperWidth;
    private int paperHeight;
    private int marginTop;
    private int marginLeft;
    private int marginBottom;
    private int marginRight;
    /**
     * Stored as given by the setter; readFromMeta upper-cases the template's value and keeps
     * "PORTRAIT" when the template has none.
     */
    private String orientation = "PORTRAIT";
    /**
     * True by default, also for paper built by readFromMeta, which does not set it.
     */
    private boolean customPaper = true;
    private boolean dynamicPaper;
    private boolean verEconomizePaper;
    private boolean horEconomizePaper;
    private int verPageSpace;
    private int horPageSpace;
    private boolean showBgImage;
    private String bgImageUrl;

    public String getPaperName() {
        return paperName;
    }

    public void setPaperName(String paperName) {
        this.paperName = paperName;
    }

    public void setPaperWidth(int paperWidth) {
        this.paperWidth = paperWidth;
    }

    public void setPaperHeight(int paperHeight) {
        this.paperHeight = paperHeight;
    }

    public int getCustomWidth() {
        return paperWidth;
    }

    public int getCustomHeight() {
        return paperHeight;
    }

    public boolean isCustomPaper() {
        return customPaper;
    }

    public void setCustomPaper(boolean customPaper) {
        this.customPaper = customPaper;
    }

    public boolean isDynamicPaper() {
        return dynamicPaper;
    }

    public void setDynamicPaper(boolean dynamicPaper) {
        this.dynamicPaper = dynamicPaper;
    }

    public int getMarginTop() {
        return marginTop;
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public int getMarginLeft() {
        return marginLeft;
    }

    public void setMarginLeft(int marginLeft) {
        this.marginLeft = marginLeft;
    }

    public int getMarginBottom() {
        return marginBottom;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public int getMarginRight() {
        return marginRight;
    }

    public void setMarginRight(int marginRight) {
        this.marginRight = marginRight;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    /**
     * The paper less its margins, the area the pages are laid out in.
     */
    public Dimension getPrintableAreaSize() {
        // Plain int arithmetic with no clamping: an A4 sheet of 2100 × 2970 with 100 on every
        // margin gives 1900 × 2770, and margins wider than the paper give a negative size.
        return new Dimension(paperWidth - marginLeft - marginRight, paperHeight - marginTop - marginBottom);
    }

    public boolean isVerEconomizePaper() {
        return verEconomizePaper;
    }

    public void setVerEconomizePaper(boolean verEconomizePaper) {
        this.verEconomizePaper = verEconomizePaper;
    }

    public boolean isHorEconomizePaper() {
        return horEconomizePaper;
    }

    public void setHorEconomizePaper(boolean horEconomizePaper) {
        this.horEconomizePaper = horEconomizePaper;
    }

    public int getVerPageSpace() {
        return verPageSpace;
    }

    public void setVerPageSpace(int verPageSpace) {
        this.verPageSpace = verPageSpace;
    }

    public int getHorPageSpace() {
        return horPageSpace;
    }

    public void setHorPageSpace(int horPageSpace) {
        this.horPageSpace = horPageSpace;
    }

    public boolean isShowBgImage() {
        return showBgImage;
    }

    public void setShowBgImage(boolean showBgImage) {
        this.showBgImage = showBgImage;
    }

    public String getBgImageUrl() {
        return bgImageUrl;
    }

    public void setBgImageUrl(String bgImageUrl) {
        this.bgImageUrl = bgImageUrl;
    }

    /**
     * The paper of an old-style template: its size, margins, orientation and name.
     */
    public static R1PrintInfo readFromMeta(kd.bos.metadata.form.PrintMetadata meta) {
        kd.bos.metadata.form.PrintFormAp ap = meta.getRootAp();
        R1PrintInfo info = new R1PrintInfo();
        // A missing name becomes "A4", but the size and margins are still read from the template,
        // not taken from that name.
        info.setPaperName(ap.getPaperName() == null ? "A4" : ap.getPaperName());
        // Each value is parsed from its text, so it must read as a whole number: "2100" works,
        // while a null value or text such as "2100.0" throws.
        info.setPaperWidth(Integer.parseInt(ap.getWidth().toString()));
        info.setPaperHeight(Integer.parseInt(ap.getHeight().toString()));
        info.setMarginTop(Integer.parseInt(ap.getMarginTop().toString()));
        info.setMarginBottom(Integer.parseInt(ap.getMarginBottom().toString()));
        info.setMarginLeft(Integer.parseInt(ap.getMarginLeft().toString()));
        info.setMarginRight(Integer.parseInt(ap.getMarginRight().toString()));
        if (ap.getOrientation() != null) {
            info.setOrientation(ap.getOrientation().toUpperCase());
        }
        // The dynamic, economizing, spacing and background settings are not read and keep their
        // defaults of false, zero and null.
        return info;
    }
}
