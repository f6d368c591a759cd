// Stand-in for the platform's watermark setting bean (what the preview and the print export draw).
package kd.bos.form.watermark;

public class WaterMark {
    private String type;
    private String textType;
    private String text;
    private String picture;
    private String level;
    private String objectId;
    private String fontSize;
    private String color;
    private int globalAlpha;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTextType() {
        return textType;
    }

    public void setTextType(String textType) {
        this.textType = textType;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getObjectId() {
        return objectId;
    }

    public void setObjectId(String objectId) {
        this.objectId = objectId;
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
    }

    public String getColor() {
        return color;
    }

    public void setColor(String color) {
        this.color = color;
    }

    public int getGlobalAlpha() {
        return globalAlpha;
    }

    public void setGlobalAlpha(int globalAlpha) {
        this.globalAlpha = globalAlpha;
    }

    public String toString() {
        return "WaterMark[" + level + ":" + objectId + " type " + type + ", text " + text + "]";
    }
}
