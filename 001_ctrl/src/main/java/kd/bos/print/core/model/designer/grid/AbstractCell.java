/*
 * Holds the state of one grid cell: an optional merge block plus the data-binding and
 * text-formatting settings that ITextSupport and IBindFieldSupport declare. Most settings are
 * plain fields read and written through matching accessor pairs, with no checks or conversions.
 * The divide model is the exception: it is created on first read, so its getter never returns
 * null. The type prompt and id prefix are fixed strings that concrete cells inherit.
 */
package kd.bos.print.core.model.designer.grid;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.model.CurrencyFormat;
import kd.bos.print.core.model.IBindFieldSupport;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.ITextSupport;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.MergeBlock;

/**
 * Base for grid cells. The merge block starts as null and changes only through setMergeBlock.
 */
public abstract class AbstractCell extends AbstractElement implements ITextSupport, IBindFieldSupport {
	private MergeBlock mergeBlock;

	public AbstractCell() {
	}

	public String getIdPrefix() {
		return "cell";
	}

	public String getTypePrompt() {
		return "单元";
	}

	/**
	 * Only the field is replaced; nothing here updates the old or new MergeBlock, so passing null
	 * just detaches this cell's reference.
	 */
	public void setMergeBlock(MergeBlock mb) {
		this.mergeBlock = mb;
	}

	public MergeBlock getMergeBlock() {
		return this.mergeBlock;
	}

	// The data binding and text settings the template readers give a cell and the importers read.
	private String datasource;
	/**
	 * Starts as an empty string rather than null, so getBindField returns "" for a cell that was
	 * never bound.
	 */
	private String bindField = "";
	/**
	 * Starts at -1 rather than 0; precision below uses the same starting value, and both getters
	 * return it unchanged until a setter runs.
	 */
	private int divideCharNums = -1;
	/**
	 * Stays null until getDivideModel or setDivideModel is called, so read it only through the
	 * getter.
	 */
	private DivideModel divideModel;
	private boolean ignoreZero;
	private boolean ignoreTailZero;
	private boolean adjustHeight;
	private boolean showPercentage;
	private boolean thousandSplit;
	private String textFormat;
	private String format;
	private int precision = -1;
	private String nativeType;
	private CurrencyFormat currencyFormat;

	public String getDatasource() {
		return datasource;
	}

	@Override
	public void setDatasource(String datasource) {
		this.datasource = datasource;
	}

	public String getBindField() {
		return bindField;
	}

	@Override
	public void setBindField(String bindField) {
		this.bindField = bindField;
	}

	/**
	 * Every concrete cell is a container of report objects.
	 */
	public void addChild(IReportObject child) {
		((IContainer) this).addChild(child, null);
	}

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
		// Lazy creation means callers never see null here. If setDivideModel(null) was called, the
		// next read builds a fresh default DivideModel and keeps it, so any earlier model's
		// settings are lost.
		if (divideModel == null) {
			divideModel = new DivideModel();
		}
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
		return adjustHeight;
	}

	@Override
	public void setAdjustHeight(boolean adjustHeight) {
		this.adjustHeight = adjustHeight;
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
		// Returns -1 for a cell whose precision was never set, since no default is filled in on
		// read.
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

	@Override
	public CurrencyFormat getCurrencyFormat() {
		return currencyFormat;
	}

	@Override
	public void setCurrencyFormat(CurrencyFormat currencyFormat) {
		this.currencyFormat = currencyFormat;
	}
}
