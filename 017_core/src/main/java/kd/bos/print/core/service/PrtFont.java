/*
 * Serializable record of one print font: its display name, code, file suffix and an id.
 * getFontFileName derives the font's file name from the code and the suffix.
 */
package kd.bos.print.core.service;

import java.io.Serializable;

public class PrtFont implements Serializable {
    private String fontName;
    private String fontCode;
    private String fileSuffix;
    private long rcId;

    public PrtFont() {
    }

    public PrtFont(String fontName, String fontCode, String fileSuffix) {
        this.fontName = fontName;
        this.fontCode = fontCode;
        // The suffix must contain a dot. For example, "font.TTF" is cut to ".TTF" at its last dot,
        // and ".ttc" is kept as it is. A suffix with no dot makes substring(-1) throw, and a null
        // suffix throws before that.
        if (!fileSuffix.startsWith(".")) {
            fileSuffix = fileSuffix.substring(fileSuffix.lastIndexOf("."));
        }
        this.fileSuffix = fileSuffix;
    }

    public String getFontName() {
        return this.fontName;
    }

    public void setFontName(String fontName) {
        this.fontName = fontName;
    }

    public String getFontCode() {
        return this.fontCode;
    }

    public void setFontCode(String fontCode) {
        this.fontCode = fontCode;
    }

    public String getFileSuffix() {
        return this.fileSuffix;
    }

    public void setFileSuffix(String fileSuffix) {
        this.fileSuffix = fileSuffix;
    }

    public long getRcId() {
        return this.rcId;
    }

    public void setRcId(long rcId) {
        this.rcId = rcId;
    }

    /**
     * The code is trimmed, joined to the suffix and lowercased. For example, code " SimSun " with
     * suffix ".TTC" gives "simsun.ttc". The code must be non-null.
     */
    public String getFontFileName() {
        String fontCode = getFontCode();
        String suffix = getFileSuffix();
        String fileName = fontCode.trim() + suffix;
        fileName = fileName.toLowerCase();
        return fileName;
    }
}
