/*
 * Declares the text settings a text-showing control exposes, each as a getter and setter pair.
 * They cover zero suppression, height fitting, percentage, thousands separator, format strings,
 * precision, data type and currency format.
 */
package kd.bos.print.core.model.designer.common;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.IDivideCharacterSupport;
import kd.bos.print.core.model.CurrencyFormat;

/** 用于支持显示文本内容控件(比如富文本、多行文本)
 * 
 */
public interface ITextSupport extends IDivideCharacterSupport {
	/**
	 * 自适应高度的时候 是否自动忽略0填值 如03133940显示成3133940
	 */
	boolean isIgnoreZero();

	void setIgnoreZero(boolean ignoreZero);

	/**
	 * 自适应高度的时候 是否自动忽略尾部0填值
	 */
	boolean isIgnoreTailZero();

	void setIgnoreTailZero(boolean ignoreTailZero);

	/**
	 * 自适应高度,就是内容比条件多,则高度随之增加,增加是高度间距是按照每行的高度最高为单位进行增加,如果某行文本是放大了,则这一行一起按一样的字体大小进行放大。
	 */
	boolean isAdjustHeight();

	void setAdjustHeight(boolean adjustHeight);

	/**
	 * 是否需要百分比格式
	 */
	boolean isShowPercentage();

	void setShowPercentage(boolean showPercentage);

	/**
	 * 是否需要千进制分隔符
	 */
	boolean isThousandSplit();

	void setThousandSplit(boolean thousandSplit);

	/** 文本格式化 */
	String getTextFormat();

	void setTextFormat(String textFormat);
	
	/** 文本格式化 */
	String getFormat();

	void setFormat(String format);
	
	int getPrecision();

	void setPrecision(int precision);
	
	/** 数据类型 */
	String getNativeType();
	void setNativeType(String nativeType);
	
	/**
	 * An implementation may return null when no format has been set, as AbstractTextObject does.
	 */
	CurrencyFormat getCurrencyFormat();
	void setCurrencyFormat(CurrencyFormat currencyFormat);
}
