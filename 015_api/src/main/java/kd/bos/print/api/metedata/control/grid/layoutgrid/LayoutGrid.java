/*
 * Holds the display properties shared by grid controls: a cell merge map, a locale-dependent font
 * name and size, and a locale-dependent border with its area border type. The border accessors
 * implement IBorderSupport, so code written against that interface can read and replace this
 * grid's border without knowing its concrete class.
 */
package kd.bos.print.api.metedata.control.grid.layoutgrid;

import java.util.Map;

import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.BaseControl;
import kd.bos.print.api.metedata.control.ControlField;
import kd.bos.print.api.metedata.control.prop.Border;
import kd.bos.print.api.metedata.control.support.IBorderSupport;

public class LayoutGrid extends BaseControl implements IBorderSupport {
    /**
     * A two-level map from string keys to integer values. The setter stores the caller's map
     * reference as is, without copying or validating it.
     */
    private Map<String, Map<String, Integer>> mergeConfig; // 合并单元格配置

    private LocaleValue<String> fontName; // 字体

    private LocaleValue<Integer> fontSize; // 字号


    public LocaleValue<String> getFontName() {
        return fontName;
    }

    public void setFontName(LocaleValue<String> fontName) {
        this.fontName = fontName;
    }

    public LocaleValue<Integer> getFontSize() {
        return fontSize;
    }

    public void setFontSize(LocaleValue<Integer> fontSize) {
        this.fontSize = fontSize;
    }

    public Map<String, Map<String, Integer>> getMergeConfig() {
        return mergeConfig;
    }

    public void setMergeConfig(Map<String, Map<String, Integer>> mergeConfig) {
        this.mergeConfig = mergeConfig;
    }

    /**
     * Marked as a special field whose target is Border. Its type matches what Border.toLocalObject
     * builds from a map of per-key border maps.
     */
    @ControlField(type = ControlField.Type.SPECIAL, target = Border.class)
    private LocaleValue<Border> border; // 边框
    private String borderType; // 区域边框类型

    @Override
    public LocaleValue<Border> getBorder() {
        return border;
    }

    @Override
    public void setBorder(LocaleValue<Border> border) {
        this.border = border;
    }

    @Override
    public String getBorderType() {
        return borderType;
    }

    @Override
    public void setBorderType(String borderType) {
        this.borderType = borderType;
    }

}
