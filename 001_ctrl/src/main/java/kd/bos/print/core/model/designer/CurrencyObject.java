/*
 * A print-design text object for amounts whose currency settings live in a lazily created
 * CurrencyProperty. The constructor sets a default style: right alignment when the property is in
 * lowercase mode, left otherwise. The ICurrencySupport accessors read the case, prefix and code
 * from that property.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.designer.AbstractTextObject;

/**
 * 金额对象
 */
public class CurrencyObject extends AbstractTextObject implements ICurrencySupport {

    /**
     * Null until getCurrencyProperty first runs, so code should go through the getter rather than
     * this field.
     */
    private CurrencyProperty currencyProperty;

    public CurrencyObject() {
        StyleAttributes sa = Styles.getDefaultSA();
        // A property created here starts in LOWERCASE mode, so new objects get right alignment;
        // alignment is set only here and does not follow later mode changes.
        if (isCurrencyColumnSupport()) {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.RIGHT);
        } else {
            sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
        }
        setStyleAttribute(sa);
    }

    public CurrencyProperty getCurrencyProperty() {
        if (currencyProperty == null) {
            currencyProperty = new CurrencyProperty();
        }
        return currencyProperty;
    }

    /**
     * 获取对象类型
     * 
     * @return Currency
     */
    @Override
    public String getType() {
        return "Currency";
    }

    /**
     * ID前缀
     * 
     * @return 字符串
     */
    @Override
    public String getIdPrefix() {
        return "currency";
    }

    /**
     * 类型提示字符串
     */
    @Override
    public String getTypePrompt() {
        return "金额";
    }

    public boolean isCurrencyColumnSupport() {
        // Only LOWERCASE counts; UPPERCASE or any other stored int gives false.
        return getCurrencyProperty().getUpperLower() == CurrencyProperty.LOWERCASE;
    }

    // The importer reads these on the object; they are kept in the currency property.
    public boolean isUppercase() {
        return getCurrencyProperty().getUpperLower() == CurrencyProperty.UPPERCASE;
    }

    public boolean isShowCurrency() {
        return getCurrencyProperty().isAddPrefix();
    }

    public String getCurrencyCode() {
        return getCurrencyProperty().getCodeConstant();
    }

    /**
     * No symbol of its own: the currency runner looks it up by the code.
     */
    public String getCurrencySymbol() {
        return null;
    }
}
