/*
 * Repeats a template container over the rows of a named datasource, laid out horizontally or
 * vertically, and collects the results in a list of output containers. Each output container
 * carries a row and column index. updateRowColCount keeps the largest indices seen, and the output
 * row and column counts are those maxima plus one. adjustWidth spreads unused horizontal space
 * over the output columns when trailing-width filling is on. Pagination state lives in a
 * LoopAreaContext created on first use. An optional DataTransposer replaces the source rows with a
 * generated row list read through TransposedDataHelper.
 */
package kd.bos.print.core.model.widget.loop;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.loop.context.LoopAreaContext;

public class PWLoopArea extends AbstractPrintWidget implements IAdjustHeightSupport, IDatasourceSupport, IPaginationSupport {
	/**
	 * Orientation is stored as a boolean, so these two constants are the only values
	 * _loopOrientation takes.
	 */
	public static final boolean Orientation_H = true;
	public static final boolean Orientation_V = false;

	private PWLoopContainer _container;
	private String _ds;
	private boolean _loopOrientation;
	private boolean _isAdjustHeight;
	private boolean _toUseOutWidth; // 有拖尾空白时，是否尝试填充
	private boolean _blankRowStrategy; // 结束时,空行策略, true:用空变量,false:不显示
	private DataTransposer _transpose; // 数据转换器（ 列转行 ）,null 表示不转换
	private int _maxHeightToAdjust; // 允许调整的最大高度
	private ArrayList _outputContainers; // 每次输出数据,原widget会被复制,每次输出后的标签放在list 注意，原标签的context不复制
	/**
	 * Both maxima start at 0 and are assigned only in updateRowColCount, where they can only grow,
	 * so the output counts are at least 1.
	 */
	private int _maxRowIdx; // 最大行索引
	private int _maxColIdx; // 最大列索引

	@Override
	public IPrintWidget copy() {
		// The container is copied rather than shared, so the copy's template can be changed on its
		// own; the transposer, maximum height, output list and index maxima are not set here.
		PWLoopArea outputArea = (PWLoopArea) super.copy();

		outputArea._container = (PWLoopContainer) _container.copy();
		outputArea._ds = _ds;
		outputArea._loopOrientation = _loopOrientation;
		outputArea._isAdjustHeight = _isAdjustHeight;
		outputArea._toUseOutWidth = _toUseOutWidth;
		outputArea._blankRowStrategy = _blankRowStrategy;
		return outputArea;
	}

	@Override
	public ExecuteContext getContext() {
		return getMyContext();
	}

	/**
	 * The context is bound to the datasource name current at the first call, and later calls reuse
	 * it, so a later setDatasource does not reach an existing context.
	 */
	LoopAreaContext getMyContext() {
		if (_executeContext == null)
			_executeContext = new LoopAreaContext(getDatasource());
		return (LoopAreaContext) _executeContext;
	}

	private void adjustWidth(PWLoopArea outputArea, int areaWidth,  int widthUsed) {
		// Runs only when filling is enabled and some width is left; the divisor is always at least
		// 1 because _maxColIdx never drops below 0.
		if (outputArea.isToUseOutWidth() && widthUsed < areaWidth) {
			// 水平循环
			// 把剩余空间平均到(outColCount)
			// delta 为每列可分配到的平均宽度
			// repair 为平均分配后的余量（逐个加到各个列后面）
			int allDelta = areaWidth - widthUsed;
			int unitDelta = allDelta / (outputArea.getOutputColsCount());
			int repairIdx = allDelta % (outputArea.getOutputColsCount());
			for (Iterator it = outputArea.getOutputContainers().iterator(); it.hasNext();) {
				PWLoopContainer outputCtn = (PWLoopContainer) it.next();
				int idx = outputCtn.getColIdx();
				// Example: area 100, used 90, 3 columns gives allDelta 10, unitDelta 3, repairIdx
				// 1; column 0 gets xAdd 0 and delta 4, column 1 gets xAdd 4 and delta 3, column 2
				// gets xAdd 7 and delta 3, so the columns stay adjacent and together gain exactly
				// 10.
				int xAdd = idx * unitDelta + ((idx < repairIdx) ? idx : repairIdx);
				int delta = unitDelta + ((idx < repairIdx) ? 1 : 0);
				Rectangle rect = outputCtn.getRectangle();
				rect.x += xAdd;
				rect.width += delta; // 撑宽
			}
		}
	}

	private void updateRowColCount(int rowIdx, int colIdx) {
		if (rowIdx > _maxRowIdx)
			_maxRowIdx = rowIdx;
		if (colIdx > _maxColIdx)
			_maxColIdx = colIdx;
	}

	/**
	 * Returns null when no transposer is set, so callers must fall back to the helper's own data.
	 */
	private IWidgetExecuteHelper.IDataHelper createTansposedDataHelper(IWidgetExecuteHelper helper) throws R1PrintDataException {
		if (_transpose != null) {
			List<DynamicObject> rowSet = _transpose.trans(helper.getDataHelper(), this.getDatasource()); // 生成新的虚拟数据集
			return new TransposedDataHelper(rowSet);
		}
		return null;
	}

	public int getOutputRowsCount() {
		// Converts the zero-based maximum index into a count; with no updates this yields 1.
		return _maxRowIdx + 1;
	}

	public int getOutputColsCount() {
		return _maxColIdx + 1;
	}

	@Override
	public void setAdjustHeight(boolean isAdjustHeight) {
		this._isAdjustHeight = isAdjustHeight;
	}

	@Override
	public boolean isAdjustHeight() {
		return this._isAdjustHeight;
	}

	@Override
	public void setMaxHeightToAdjust(int maxHeight) {
		this._maxHeightToAdjust = maxHeight;
	}

	@Override
	public int getMaxHeightToAdjust() {
		return this._maxHeightToAdjust;
	}

	/**
	 * Remaining content is not supported: the flag is ignored and isRemainContent always reports
	 * false.
	 */
	@Override
	public void setRemainContent(boolean isRemain) {
	}

	@Override
	public boolean isRemainContent() {
		return false;
	}

	@Override
	public void setDatasource(String ds) {
		this._ds = ds;
	}

	@Override
	public String getDatasource() {
		return this._ds;
	}

	public void setTranspose(DataTransposer transpose) {
		this._transpose = transpose;
	}

	public DataTransposer getTranspose() {
		return this._transpose;
	}

	public void setLoopContainer(PWLoopContainer ctn) {
		this._container = ctn;
	}

	public PWLoopContainer getLoopContainer() {
		return this._container;
	}

	public void setLoopOrientation(boolean orientation) {
		this._loopOrientation = orientation;
	}

	public boolean getLoopOrientation() {
		return this._loopOrientation;
	}

	public void setBlankRowStrategy(boolean isBlankRowStrategy) {
		this._blankRowStrategy = isBlankRowStrategy;
	}

	public boolean isBlankRowStrategy() {
		return this._blankRowStrategy;
	}

	public void setToUseOutWidth(boolean toUseOutWidth) {
		this._toUseOutWidth = toUseOutWidth;
	}

	public boolean isToUseOutWidth() {
		return this._toUseOutWidth;
	}

	/**
	 * Returns the live list created on first use, so whatever callers add becomes part of this
	 * area's state.
	 */
	public List getOutputContainers() {
		if (_outputContainers == null)
			_outputContainers = new ArrayList();
		return _outputContainers;
	}

	@Override
	public boolean isOutputEnd() {
		// Without height adjustment the area always finishes in one pass; with it, output ends
		// only when the context holds no breakpoint, marked by -1.
		if (this.isAdjustHeight())
			return getMyContext().getDataCursorMemo() == -1;
		return true;
	}

	/**
	 * Both methods only raise request flags on the context; clearing the dead flag is done by the
	 * context's own relive().
	 */
	public void relive() {
		getMyContext().requestRelive();
	}

	public void secondBirth() {
		getMyContext().requestSecondBirth();
	}
}
