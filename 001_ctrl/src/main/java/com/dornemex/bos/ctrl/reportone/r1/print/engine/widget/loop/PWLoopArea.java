/*
 * Lays out a repeating area by running its one template container once per data row and placing
 * each output copy in a grid, either row by row (horizontal) or column by column (vertical).
 * executing picks the data helper, optionally swapping in a transposed one, and hands off to dealH
 * or dealV. These share one loop shape: run the container, choose whether to continue or emit
 * blank cells, move the cursor, step the grid position, and stop when the area is full. The data
 * cursor position is kept in LoopAreaContext between pages, and isOutputEnd reports from it
 * whether more data remains.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop;

import kd.bos.print.core.execute.ExecuteContext;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.R1PrintEngine;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop.context.LoopAreaContext;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;

/**
 * 描述：循环区
 */
public class PWLoopArea extends AbstractPrintWidget 
	implements IAdjustHeightSupport, IDatasourceSupport, IPaginationSupport
{
	/**
	 * true lays cells out left to right and then wraps to a new row; false fills down a column
	 * first.
	 */
	public static final boolean Orientation_H = true;
	public static final boolean Orientation_V = false;
	
	private PWLoopContainer _container;
	private String _ds;
	private boolean _loopOrientation;
	private boolean _isAdjustHeight;
	private boolean _toUseOutWidth;
	/**
	 * When set, looping continues past the last data row with blank cells until the area's layout
	 * ends the loop.
	 */
	private boolean _blankRowStrategy;
	private DataTransposer _transpose;	// 数据库数据转置器
	
	private int _maxHeightToAdjust;

	/**
	 * Holds the output containers placed during one execution; each carries its own row and column
	 * index, which adjustWidth uses.
	 */
	private ArrayList _outputContainers;
    /**
     * Highest row and column indexes placed so far; the output count getters add one to each.
     */
    private int _maxRowIdx;
    private int _maxColIdx;

	public PWLoopArea()
	{
	}

	@Override
	public IPrintWidget copy()
	{
		// The template container is copied as well as the area, so each output area has its own
		// container.
		PWLoopArea outputArea = (PWLoopArea)super.copy();
		outputArea._container = (PWLoopContainer)_container.copy();
		outputArea._ds = _ds;
		outputArea._loopOrientation = _loopOrientation;
		outputArea._isAdjustHeight = _isAdjustHeight;
		outputArea._toUseOutWidth = _toUseOutWidth;
		outputArea._blankRowStrategy = _blankRowStrategy;
		return outputArea;
	}

	@Override
	public ExecuteContext getContext()
	{
		return getMyContext();
	}

	LoopAreaContext getMyContext()
	{
		// The context is created lazily from the current datasource name, so setDatasource should
		// be called before the first getContext.
		if (_executeContext == null)
			_executeContext = new LoopAreaContext(getDatasource());
		return (LoopAreaContext)_executeContext;
	}

	@Override
	protected void executing(
		IWidgetExecuteHelper helper, IPrintWidget outputWidget)
		throws R1PrintException
	{
		PWLoopArea outputArea = (PWLoopArea)outputWidget;
		String ds = outputArea.getDatasource();
		// 转置
		if (_transpose != null)
		{
			IWidgetExecuteHelper.IDataHelper dataHelper;
			// A memo of -1 means this is a fresh run, so the transposed rows are built and kept. A
			// continuation after a page break reuses the kept helper so its cursor carries on
			// where the last page stopped.
			if (getMyContext().getDataCursorMemo() == -1)
			{
				dataHelper = createTansposedDataHelper(helper);
				getMyContext().setKeepDataHelper(dataHelper);
			}
			else
				dataHelper = getMyContext().getKeepDataHelper();
			// Both the area and the loop container get the transposed helper for ds, because the
			// container reads its field values through its own context.
			getMyContext().setContextDataHelper(dataHelper, ds);
			getLoopContainer().getMyContext().setContextDataHelper(dataHelper, ds);
		}
		// When the cursor is before the first row and data exists, it steps onto the first row so
		// the first container reads real data.
		IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
		// 确保游标初始时有效
		if (dataHelper.isBOF(ds) && !dataHelper.isEOF(ds))
			dataHelper.next(ds);
		
		if (getLoopOrientation())
			dealH(outputArea, helper);
		else
			dealV(outputArea, helper);
	}

	/**
	 * Fills rows left to right. With areaWidth 250 and ctnWidth 100, addX goes 100, 200, then 300
	 * exceeds 250, so each row holds two cells and the next one wraps to a new row.
	 */
	private void dealH(PWLoopArea outputArea, IWidgetExecuteHelper helper)
		throws R1PrintException
	{
		int areaWidth, areaHeight, ctnWidth, ctnHeight;
		int addX, addY;
		int heightUsed, widthUsed;
		boolean isAdjustHeight;
		int rowIdx, colIdx;
		int heightCanUse;
		boolean isUsingMainDS = false;
		boolean isBlankRow, isOutputEnd, loop;

		areaWidth = outputArea.getRectangle().width;
		areaHeight = outputArea.getRectangle().height;
		ctnWidth = outputArea.getLoopContainer().getRectangle().width;
		ctnHeight = outputArea.getLoopContainer().getRectangle().height;

		isAdjustHeight = outputArea.isAdjustHeight();

		// 确定行循环区域可用高度
		if (isAdjustHeight)
		{
			// When adjusting height, the usable height runs from the area's top to either the
			// context's max adjust height (if that context adjusts height) or the container
			// height. Otherwise it is limited to the area's own height.
			heightCanUse = (getContext().isAdjustHeight()?
								getContext().getMaxHeightToAdjust()
								: getContext().getContainerHeight())
							- outputArea.getRectangle().y;
		}
		else
			heightCanUse = areaHeight;

		String ds = outputArea.getDatasource();
		isUsingMainDS = ds.equals(getMainDs());

		IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
		// addX and addY are the right and bottom edges of the cell being placed, so the first cell
		// spans 0..ctnWidth and 0..ctnHeight.
		addX = ctnWidth;
		addY = ctnHeight;
		heightUsed = addY;
		widthUsed = addX;
		rowIdx = colIdx = 0;	// 当前循环次数-1

		// With no data nothing is output and isOutputEnd starts true, so the cursor memo is
		// cleared below.
		loop = !dataHelper.isEOF(ds);	// 有数据时才循环
		isBlankRow = false;
		isOutputEnd = !loop;
		while (loop)
		{
			executeContainer(helper, outputArea, isBlankRow, rowIdx, colIdx,
							addX, addY, ctnWidth, ctnHeight);
			
			boolean hasNext = dataHelper.hasNext(ds);
			// Under the blank row strategy loop stays true and only the layout breaks end it; once
			// the data runs out, later cells are output blank.
			if (outputArea.isBlankRowStrategy())	// 空行策略
			{
				isBlankRow = !hasNext;
			}
			else
				loop = hasNext;
			isOutputEnd = !hasNext;

			// 行列循环控制
			if (!isUsingMainDS)	// 非主数据集
			{
				// A non-main datasource advances before the overflow check, while the main
				// datasource advances only after it. A break on overflow then leaves the main
				// cursor on the row that did not fit.
				if (!dataHelper.isEOF(ds))
					dataHelper.next(ds);
			}
			// widthUsed keeps the widest right edge reached by any row, for adjustWidth.
			if (widthUsed < addX)
				widthUsed = addX;
			addX += ctnWidth;
			++colIdx;
			// A wrap with height adjustment and no data left ends without adding an empty row to
			// heightUsed.
			if (addX > areaWidth)
			{
				if (isAdjustHeight && isOutputEnd)
					break;
				addY += ctnHeight;
				++rowIdx;
				// If the next row would pass the usable height, the loop stops. When adjusting
				// height, isOutputEnd is set false so the next page continues from the memo; a
				// fixed-height area is treated as finished and the rest is dropped.
				if (addY > heightCanUse)
				{
					isOutputEnd = isAdjustHeight ? false : true;
					break;
				}
				addX = ctnWidth;
				colIdx = 0;
				heightUsed = addY;
			}
			if (isUsingMainDS)	// 主数据集
			{
				if (!dataHelper.isEOF(ds))
					dataHelper.next(ds);
			}
		}

		// 结果：是否已经输出了最后一个子节点？
		if (isOutputEnd)
			getMyContext().setDataCursorMemo(-1);
		else
		{
			// The current cursor position is saved so the next page's run starts from it instead
			// of resetting to -1.
			int cursor = dataHelper.getCurrentPositon(ds);
			getMyContext().setDataCursorMemo(cursor);
		}

		adjustWidth(outputArea, areaWidth, widthUsed);

		// Only a height-adjusting area shrinks or grows to the bottom edge of the last full row
		// placed.
		if (isAdjustHeight)
			outputArea.getRectangle().height = heightUsed;
	}

	/**
	 * Fills columns top to bottom, with the number of rows per column fixed up front and then
	 * wrapping to the next column to the right.
	 */
	private void dealV(PWLoopArea outputArea, IWidgetExecuteHelper helper)
		throws R1PrintException
	{
		int areaWidth, areaHeight, ctnWidth, ctnHeight;
		int addX, addY;
		int heightUsed, widthUsed;
		boolean isAdjustHeight;
		int rowIdx, colIdx;

		int heightCanUse, outputRows;
		String ds;
		boolean isUsingMainDS = false;
		boolean isBlankRow, isOutputEnd, loop;

		areaWidth = outputArea.getRectangle().width;
		areaHeight = outputArea.getRectangle().height;
		ctnWidth = outputArea.getLoopContainer().getRectangle().width;
		ctnHeight = outputArea.getLoopContainer().getRectangle().height;

		isAdjustHeight = outputArea.isAdjustHeight();

		// 确定行循环区域可用高度
		if (isAdjustHeight)
		{
			heightCanUse = (getContext().isAdjustHeight()?
								getContext().getMaxHeightToAdjust()
								: getContext().getContainerHeight())
							- outputArea.getRectangle().y;
		}
		else
			heightCanUse = areaHeight;

		ds = outputArea.getDatasource();
		isUsingMainDS = ds.equals(getMainDs());

		IWidgetExecuteHelper.IDataHelper dataHelper = getDataHelper(helper, ds);
		// 最大输出行数
		int maxOutputRows = heightCanUse / ctnHeight;
		// When adjusting height, the row count is trimmed so the remaining data spreads evenly
		// over the columns. For example, with heightCanUse 200, ctnHeight 50, areaWidth 300 and
		// ctnWidth 100 there are 4 rows and 3 columns. Ten remaining items need 4 rows; after a
		// memo of 4, the six left need only 2.
		if (isAdjustHeight)
		{
			int maxOutputCols = areaWidth / ctnWidth;
			int dataCount,memoDataCursor,remainDataCount,needRows;
			dataCount = dataHelper.getRowsCount(ds);
			memoDataCursor = getMyContext().getDataCursorMemo();
			// A memo of -1 counts as no rows consumed.
			remainDataCount = dataCount - (memoDataCursor<0?0:memoDataCursor);
			needRows = remainDataCount / maxOutputCols
						+ (remainDataCount % maxOutputCols > 0 ? 1 : 0);
			outputRows = needRows > maxOutputRows ? maxOutputRows : needRows;
		}
		else
			outputRows = maxOutputRows;
		addX = ctnWidth;
		addY = ctnHeight;
		heightUsed = addY;
		widthUsed = addX;
		rowIdx = colIdx = 0;	// 当前循环次数-1

		loop = !dataHelper.isEOF(ds);	// 有数据时才循环
		isBlankRow = false;
		isOutputEnd = !loop;
		while (loop)
		{
			executeContainer(helper, outputArea, isBlankRow, rowIdx, colIdx,
							addX, addY, ctnWidth, ctnHeight);
			
			boolean hasNext = dataHelper.hasNext(ds);
			if (outputArea.isBlankRowStrategy())	// 空行策略
			{
				isBlankRow = !hasNext;
			}
			else
				loop = hasNext;
			isOutputEnd = !hasNext;

			// 行列循环控制
			if (!isUsingMainDS)	// 非主数据集
			{
				// Unlike dealH, both branches advance only when hasNext is true, so the cursor
				// never moves onto the end position.
				if (hasNext)
					dataHelper.next(ds);
			}
			if (heightUsed < addY)
				heightUsed = addY;
			addY += ctnHeight;
			// After outputRows cells in a column, the next cell starts a new column at the top; if
			// that column's right edge passes areaWidth, the loop stops.
			if (++rowIdx >= outputRows)
			{
				if (isAdjustHeight && isOutputEnd)
					break;
				addX += ctnWidth;
				++colIdx;
				if (addX > areaWidth)
				{
					isOutputEnd = isAdjustHeight ? false : true;
					break;
				}
				addY = ctnHeight;
				rowIdx = 0;
				widthUsed = addX;
			}
			if (isUsingMainDS)	// 主数据集
			{
				if (hasNext)
					dataHelper.next(ds);
			}
		}

		// 结果：是否已经输出了最后一个子节点？
		if (isOutputEnd)
			getMyContext().setDataCursorMemo(-1);
		else
		{
			int cursor = dataHelper.getCurrentPositon(ds);
			getMyContext().setDataCursorMemo(cursor);
		}

		adjustWidth(outputArea, areaWidth, widthUsed);

		if (isAdjustHeight)
			outputArea.getRectangle().height = heightUsed;
	}

	/**
	 * Prepares the shared template container for one cell, runs it, and records the result. The
	 * template is reused for every cell, so its datasource, blank flag and parent are set again on
	 * each call.
	 */
	private void executeContainer(
						IWidgetExecuteHelper helper, PWLoopArea outputArea,
						boolean isBlankRow, int rowIdx, int colIdx,
						int addX, int addY, int ctnWidth, int ctnHeight)
		throws R1PrintException
	{
		getLoopContainer().setDatasource(outputArea.getDatasource());
		getLoopContainer().getMyContext().setBlankRow(isBlankRow);
		getLoopContainer().getMyContext().setOutputedParent(
			R1PrintEngine.createOutputedParent(outputArea.getOutputedParent(), outputArea));

		// 输出容器
		PWLoopContainer outputCtn = (PWLoopContainer)getLoopContainer().execute(helper);
		// Row and column indexes are stored on the output so adjustWidth can later widen and shift
		// it by column.
		outputCtn.setRowIdx(rowIdx);
		outputCtn.setColIdx(colIdx);
		// 设置位置
		outputCtn.getRectangle().x = addX - ctnWidth;
		outputCtn.getRectangle().y = addY - ctnHeight;
		
		// 添加循环输出容器
		outputArea.getOutputContainers().add(outputCtn);
		outputArea.updateRowColCount(rowIdx, colIdx);
	}

	/**
	 * Spreads unused width over the columns when the area is set to use its full width, giving the
	 * leftover pixels one each to the first columns. For example, 10 spare pixels over 3 columns
	 * gives widths of +4, +3, +3 and shifts of 0, 4, 7, so the last column ends exactly 10 further
	 * right.
	 */
	private void adjustWidth(PWLoopArea outputArea, int areaWidth, int widthUsed)
	{
		if (outputArea.isToUseOutWidth() && widthUsed < areaWidth)
		{
			int allDelta = areaWidth - widthUsed;
			// The column count comes from the highest column index placed, so it is at least 1.
			int unitDelta = allDelta / outputArea.getOutputColsCount();
			int repairIdx = allDelta % outputArea.getOutputColsCount();
			for (Iterator it = outputArea.getOutputContainers().iterator(); it.hasNext();)
			{
				PWLoopContainer outputCtn = (PWLoopContainer)it.next();
				int idx = outputCtn.getColIdx();
				int xAdd = idx*unitDelta+ (idx<repairIdx ? idx : repairIdx);
				int delta = unitDelta + (idx<repairIdx ? 1 : 0);
				Rectangle rect = outputCtn.getRectangle();
				rect.x += xAdd;
				rect.width += delta;
				
				// The added width is passed on so the container's children can fill it too.
				outputCtn.recursionChildrenFill(true, delta, false, 0);
			}
		}
	}
	
	/**
	 * Records the largest indexes seen, so the counts reflect the grid extent rather than how many
	 * containers were added.
	 */
	private void updateRowColCount(int rowIdx, int colIdx)
	{
		if (rowIdx > _maxRowIdx)
			_maxRowIdx = rowIdx;
		if (colIdx > _maxColIdx)
			_maxColIdx = colIdx;
	}
	
	/**
	 * Reads the whole source through DataTransposer and wraps the resulting rows in a data helper;
	 * without a transposer it returns null.
	 */
	private IWidgetExecuteHelper.IDataHelper createTansposedDataHelper(IWidgetExecuteHelper helper)
		throws R1PrintDataException
	{
		if (_transpose != null)
		{
			List<DynamicObject> rowSet = _transpose.trans(helper.getDataHelper(), getDatasource());
			return new TransposedDataHelper(rowSet);
		}
		return null;
	}
	
	public int getOutputRowsCount()
	{
		return _maxRowIdx+1;
	}
	public int getOutputColsCount()
	{
		return _maxColIdx+1;
	}
	
	@Override
	public void setAdjustHeight(boolean isAdjustHeight)
	{
		_isAdjustHeight = isAdjustHeight;
	}
	@Override
	public boolean isAdjustHeight()
	{
		return _isAdjustHeight;
	}
	
	@Override
	public void setMaxHeightToAdjust(int maxHeight)
	{
		_maxHeightToAdjust = maxHeight;
	}
	@Override
	public int getMaxHeightToAdjust()
	{
		return _maxHeightToAdjust;
	}

	@Override
	public void setRemainContent(boolean isRemain)
	{
	}

	@Override
	public boolean isRemainContent()
	{
		return false;
	}

	@Override
	public void setDatasource(String ds)
	{
		_ds = ds;
	}

	@Override
	public String getDatasource()
	{
		return _ds;
	}

	public void setTranspose(DataTransposer transpose)
	{
		_transpose = transpose;
	}
	public DataTransposer getTranspose()
	{
		return _transpose;
	}

	public void setLoopContainer(PWLoopContainer ctn)
	{
		_container = ctn;
	}

	public PWLoopContainer getLoopContainer()
	{
		return _container;
	}

	public void setLoopOrientation(boolean orientation)
	{
		_loopOrientation = orientation;
	}

	public boolean getLoopOrientation()
	{
		return _loopOrientation;
	}

	/**
	 * 循环时，只有一个方面知道是最后一个子节点：主分页有机会，或都没有主分页。
	 * 空行策略在最后一个数据后边，添加一行空循环单元，因为此时最为明白：输出的是否已经为最后一个子节点？
	 */
	public void setBlankRowStrategy(boolean isBlankRowStrategy)
	{
		_blankRowStrategy = isBlankRowStrategy;
	}
	public boolean isBlankRowStrategy()
	{
		return _blankRowStrategy;
	}
	
	public void setToUseOutWidth(boolean toUseOutWidth)
	{
		_toUseOutWidth = toUseOutWidth;
	}
	public boolean isToUseOutWidth()
	{
		return _toUseOutWidth;
	}
	
	public List getOutputContainers()
	{
		if (_outputContainers == null)
			_outputContainers = new ArrayList();
		return _outputContainers;
	}

	/**
	 * A fixed-height area always reports itself finished. A height-adjusting one is finished only
	 * when its last run cleared the cursor memo to -1.
	 */
	@Override
	public boolean isOutputEnd()
	{
		if (isAdjustHeight())
			return getMyContext().getDataCursorMemo() == -1;
		return true;
	}

	// 以下接口主要用于分页
	public void relive()
	{
		// Both methods only pass the request to the loop area context.
		getMyContext().requestRelive();
	}

	public void secondBirth()
	{
		getMyContext().requestSecondBirth();
	}
}
