/*
 * Holds the settings for showing an amount: the case mode, prefix, note-type display, zero and
 * trailing-zero handling, symbol and code display, the reading language, and where the currency
 * code comes from (a bound data source field or a constant). Most members are plain getters and
 * setters. The language, code data source and bind field are created on first read, so those
 * getters never return null.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.BindField;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IBind;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintBindDataSource;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.Language;

/**
 * 货币转换属性
 */
public class CurrencyProperty {

    /**
     * 小写
     */
    public static final int LOWERCASE = 0;
    /**
     * 大写
     */
    public static final int UPPERCASE = 1;
    /**
     * 大小写控制类型
     */
    private int upperLower = LOWERCASE;
    /**
     * Left null until it is set or read; getLanguage then supplies zh_CN.
     */
    private Language readLanguage;
    /**
     * 是否添加前缀
     */
    private boolean isAddPrefixField;
    /**
     * 是否以票面类型显示
     */
    private boolean isNoteTypeField = false;
    /**
     * Both the data source and the bind field start null and are created empty by their getters.
     */
    private IBind.IBindDataSource codeBindDs;
    private IBind.IBindField codeBindField;
    /**
     * 常量名称
     */
    private String codeConstant = "RMB";
    private boolean isIgnoreZeroField = false;
    private boolean isShowCySymbolField = false;
    private boolean isShowCyCodeField = false;

    private boolean isIgnoreTailZeroField = false;
    private Long inteFormatId;

    public boolean isIgnoreTailZero() {
        return isIgnoreTailZeroField;
    }

    public void setIgnoreTailZero(boolean isIgnoreTailZero) {
        this.isIgnoreTailZeroField = isIgnoreTailZero;
    }

    public Long getInteFormatId() {
        return inteFormatId;
    }

    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }

    public final int getUpperLower() {
        return upperLower;
    }

    /**
     * Any int is accepted without a check; a value other than LOWERCASE or UPPERCASE makes
     * CurrencyObject report neither mode.
     */
    public final void setUpperLower(int value) {
        upperLower = value;
    }

    public final boolean isAddPrefix() {
        return isAddPrefixField;
    }

    public final void setAddPrefix(boolean value) {
        isAddPrefixField = value;
    }

    /**
     * 是否忽略0 值
     * 
     * @return
     */
    public boolean isIgnoreZero() {
        return isIgnoreZeroField;
    }

    /**
     * 设置是否忽略0
     * 
     * @param value
     */
    public void setIgnoreZero(boolean value) {
        isIgnoreZeroField = value;
    }

    public boolean isShowCySymbol() {
        return isShowCySymbolField;
    }

    public void setShowCySymbol(boolean value) {
        isShowCySymbolField = value;
    }

    public final boolean isNoteType() {
        return isNoteTypeField;
    }

    public final void setNoteType(boolean value) {
        isNoteTypeField = value;
    }

    public final Language getLanguage() {
        // A null value, including one passed to setLanguage(null), is replaced by zh_CN and stored
        // on the next read.
        if (readLanguage == null) {
            readLanguage = Language.zh_CN;
        }
        return readLanguage;
    }

    public final void setLanguage(Language value) {
        readLanguage = value;
    }

    public IBind.IBindDataSource getCodeDataSource() {
        if (codeBindDs == null) {
            // The new source is stored, so later calls and isCodeBindDs see the same instance.
            codeBindDs = new R1PrintBindDataSource();
        }
        return codeBindDs;
    }

    public IBind.IBindField getCodeBindField() {
        if (codeBindField == null) {
            codeBindField = new BindField();
        }
        return codeBindField;
    }

    public boolean isCodeBindDs() {
        // Calling this creates the data source if it is absent; the binding counts as set only
        // when its ds name is a non-empty string.
        return !StringUtil.isEmptyString(getCodeDataSource().getDs());
    }

    /**
     * Null is stored as given; the "RMB" default is not restored.
     */
    public void setCodeConstant(String value) {
        codeConstant = value;
    }

    public String getCodeConstant() {
        return codeConstant;
    }

    public boolean isShowCyCode() {
        return isShowCyCodeField;
    }

    public void setShowCyCode(boolean isShowCyCode) {
        this.isShowCyCodeField = isShowCyCode;
    }

}
