/*
 * Base class for printable objects that show text. It keeps the settings declared by ITextSupport,
 * such as zero suppression, height fitting, percentage, thousands separator, format strings,
 * precision, data type and currency format. Each accessor reads or writes one field, except
 * getDivideModel, which creates its value on first use. On a new object the booleans are false,
 * precision is 0, divideCharNums is -1 and the reference fields are null.
 */
package kd.bos.print.core.model.designer;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.designer.common.AbstractR1PrintObjectWidthData;
import kd.bos.print.core.model.designer.common.ITextSupport;

/**
 * 具有文本显示能力的对象基类，如文本、公式、Memo。
 */
public abstract class AbstractTextObject extends AbstractR1PrintObjectWidthData implements ITextSupport, ICurrencySupport{
    private boolean isAdjustHeight;

    /**
     * Starts at -1 rather than Java's default of 0, so getDivideCharNums returns -1 until a setter
     * call.
     */
    private int divideCharNums = -1;
    private DivideModel divideModel;
    private boolean ignoreZero;
    private boolean ignoreTailZero;
    private String textFormat;
    private boolean showPercentage;
    private boolean thousandSplit;// 添加千分位分割符号
    private String format;//日期格式化支持
    private int precision;
    private String nativeType;
    
    @Override
    public int getDivideCharNums() {
        return divideCharNums;
    }

    @Override
    public void setDivideCharNums(int divideCharNums) {
        this.divideCharNums = divideCharNums;
    }

    @Override
    public DivideModel getDivideModel() {
        // Created lazily and then kept, so this getter never returns null. After
        // setDivideModel(null), the next call creates a fresh empty DivideModel. Changes made to
        // the returned model persist in this object.
        if (divideModel == null)
            this.divideModel = new DivideModel();
        return divideModel;
    }

    @Override
    public void setDivideModel(DivideModel model) {
        this.divideModel = model;
    }

    @Override
    public boolean isIgnoreZero() {
        return ignoreZero;
    }

    @Override
    public void setIgnoreZero(boolean ignoreZero) {
        this.ignoreZero = ignoreZero;
    }

    @Override
    public boolean isIgnoreTailZero() {
        return ignoreTailZero;
    }

    @Override
    public void setIgnoreTailZero(boolean ignoreTailZero) {
        this.ignoreTailZero = ignoreTailZero;
    }

    @Override
    public boolean isAdjustHeight() {
        return isAdjustHeight;
    }

    @Override
    public void setAdjustHeight(boolean adjustHeight) {
        isAdjustHeight = adjustHeight;
    }

    @Override
    public boolean isShowPercentage() {
        return showPercentage;
    }

    @Override
    public void setShowPercentage(boolean showPercentage) {
        this.showPercentage = showPercentage;
    }

    @Override
    public boolean isThousandSplit() {
        return thousandSplit;
    }

    @Override
    public void setThousandSplit(boolean thousandSplit) {
        this.thousandSplit = thousandSplit;
    }

    @Override
    public String getTextFormat() {
        return textFormat;
    }

    @Override
    public void setTextFormat(String textFormat) {
        this.textFormat = textFormat;
    }

	@Override
	public String getFormat() {
		return format;
	}

	@Override
	public void setFormat(String format) {
		this.format = format;
	}

	@Override
	public int getPrecision() {
		return precision;
	}

	@Override
	public void setPrecision(int precision) {
		this.precision = precision;
	}

	@Override
    public String getNativeType() {
        return nativeType;
    }

    @Override
    public void setNativeType(String nativeType) {
        this.nativeType = nativeType;
    }

	/**
	 * Null until set, and unlike getDivideModel the getter creates no default. The setter stores
	 * the reference it is given, so later changes to that CurrencyFormat show through;
	 * CurrencyFormat.clone gives a separate copy.
	 */
	private CurrencyFormat _currencyFormat;
	
    @Override
	public CurrencyFormat getCurrencyFormat() {
		return _currencyFormat;
	}
	@Override
	public void setCurrencyFormat(CurrencyFormat _currencyFormat) {
		this._currencyFormat = _currencyFormat;
	}
}
