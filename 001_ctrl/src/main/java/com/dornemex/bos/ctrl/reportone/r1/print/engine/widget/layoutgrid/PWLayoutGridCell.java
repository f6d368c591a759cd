/*
 * Represents one layout-grid cell. executing fills an output copy of the cell from its cell value,
 * which is either a text expression run through the formula engine or a datasource field; when
 * height adjustment is on, it then fits that text into the allowed height. Text that does not fit
 * is stored on this design cell as its output text with the remain flag set, so the next execution
 * prints that remainder instead of evaluating again. The LayoutGridCellExecuteContext from
 * getContext carries the container size, the maximum height and whether the long text has
 * finished, and these steps share it.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid;

import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.AdjustHeightRenderer;
import kd.bos.print.core.ctrl.reportone.r1.print.common.IAdjustHeightRenderSupport;
import kd.bos.print.core.execute.ExecuteContext;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.R1PrintEngine;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.AbstractPrintWidgetText;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.ACellValue;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueField;
import kd.bos.print.core.model.widget.grid.datagrid.cellvalue.CellValueText;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.merge.RowColIdx;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.context.LayoutGridCellExecuteContext;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

/**
 * 布局表格的单元格数据集
 *
 */
public class PWLayoutGridCell extends AbstractPrintWidgetText implements IPrintWidgetContainer,
		IAdjustHeightRenderSupport, IAdjustHeightSupport {
	private ArrayList _children;

	private boolean _isAdjustHeight;
	private int _maxHeightToAdjust;
	//是否有超出高度的纯文本数据要输出
	private boolean _isRemainContent;

	private boolean _isBeMerged = false;
	private RowColIdx _referCell; // 标识“我”是被哪个单元格合并的

	// 单元格值，布局表格设计时及执行结果产生时独有
	private ACellValue _cellValue;

	public PWLayoutGridCell() {
		setHFill(true);
		setVFill(true);
	}

	public void setCellValue(ACellValue cellValue) {
		this._cellValue = cellValue;
	}

	public ACellValue getCellValue() {
		return this._cellValue;
	}

	@Override
	public void setAdjustHeight(boolean isAdjustHeight) {
		this._isAdjustHeight = isAdjustHeight;
	}

	@Override
	public boolean isAdjustHeight() {
		return _isAdjustHeight;
	}

	@Override
	public IPrintWidget copy() {
		PWLayoutGridCell cell = (PWLayoutGridCell) super.copy();

		// The copy shares the same cell value object rather than a duplicate.
		cell.setCellValue(getCellValue());

		return cell;
	}

	@Override
	public ExecuteContext getContext() {
		// Created lazily. executing casts the context to LayoutGridCellExecuteContext, so any
		// override must return that type.
		if (_executeContext == null) {
			_executeContext = new LayoutGridCellExecuteContext();
		}

		return _executeContext;
	}

	@Override
	protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {
		PWLayoutGridCell outputCell = (PWLayoutGridCell) outputWidget;
		LayoutGridCellExecuteContext cec = (LayoutGridCellExecuteContext) getContext();

		// A cell without a value produces no output text and skips the long-text step.
		if (outputCell.getCellValue() == null) {
			return;
		}

		if (outputCell.isAdjustHeight() && cec.isOutputedWhenAdjustHeight()) {
			// 因为在上一页已经输出过了，所要这次输出时不要输出任何内容
			outputCell.setOutputText("");
		} else {
			// Remaining text left by an earlier cut is printed as it is, without running the
			// formula or reading the field again.
			if (isRemainContent()) {
				outputCell.setOutputText(getOutputText());
			} else {
				executingCellValue(helper, outputCell);
			}
		}

		// Runs even in the blanked case, so empty text still gets a measured rectangle and the
		// context flags are refreshed.
		if (outputCell.isAdjustHeight()) {
			executingLongText(outputCell, cec);
		}
	}

	private void executingCellValue(IWidgetExecuteHelper helper, PWLayoutGridCell outputCell) {
		Variant outputVal = outputCell.getOutputValue();
		ACellValue cellValue = outputCell.getCellValue();
		// Only STRING and FIELD cell values produce output; any other type leaves the output of
		// the copy unchanged.
		switch (cellValue.getCellType()) {
		case ACellValue.STRING:
			// 当前表达式
			String text = ((CellValueText) cellValue).getValue();
			// An output value already set on the copy overrides the designed expression text.
			if (outputVal != null) {
				text = (String) outputVal.getValue();
			}
			Object formulaResult = R1PrintEngine.runFormula(helper, outputCell, text);
			// A null formula result means the text is shown literally and formatted; otherwise the
			// result is applied through setValue.
			if (formulaResult == null) {
				outputCell.setOutputValue(new Variant(text));
				outputCell.formatOutput();
			} else {
				outputCell.setValue(formulaResult);
			}

			break;
		case ACellValue.FIELD:
			if (outputVal != null) {
				outputCell.setOutputValue(outputVal);
				outputCell.formatOutput();
			} else {
				// The field is read using this cell's datasource, not the datasource of the output
				// copy.
				String field = ((CellValueField) cellValue).getField();
				outputCell.setOutputValue(getDataHelper(helper, getDatasource()).getFieldValue(getDatasource(), field)); // 取数据源的值
				outputCell.formatOutput();
			}
			break;
		}
	}

	private void executingLongText(PWLayoutGridCell outputCell, LayoutGridCellExecuteContext cec) {
		int widthLom = cec.getContainerWidth();
		int height = Util.lom2Pixel(cec.getContainerHeight()) - 1;
		int maxHeight = Util.lom2Pixel(cec.getMaxHeightToAdjust()) - 1;

		int minH, maxH;
		// The renderer may grow the cell from its container height up to the maximum. When the
		// container is already at or above the maximum, both bounds equal the maximum. In pixels,
		// height 100 with max 300 gives a range of 100 to 300, while height 400 gives 300 to 300.
		if (height < maxHeight) {
			minH = height;
			maxH = maxHeight;
		} else {
			maxH = maxHeight;
			minH = maxHeight;
		}

		int width = Util.lom2Pixel(widthLom);

		String text = outputCell.getOutputText();
		text = text == null ? "" : text;

		AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(text, StyleAccess.getStyle(outputCell),
				minH, maxH, width);

		String textToDraw;
		String textRemain;
		// A cut at position 4 of "abcdef" draws "abcd" and keeps "ef" for the next execution.
		if (result.isTextCutOff()) {
			int nextStart = result.getCutPosition();
			textToDraw = text.substring(0, nextStart);
			textRemain = text.substring(nextStart);
		} else {
			textToDraw = text;
			textRemain = null;
		}

		int usedHeight = Util.pixel2Lom(result.getUsedHeight());

		outputCell.setOutputText(textToDraw);
		outputCell.setRectangle(new Rectangle(widthLom, usedHeight));

		// The remainder is stored on this design cell, not on the output copy, because the remain
		// branch of executing reads it from there next time.
		setOutputText(textRemain);
		setRemainContent(textRemain != null);

		cec.setOutputedWhenAdjustHeight(textRemain == null); // 只有超高文字输出完毕后才设成true
		// Children are told to paginate while text still remains.
		cec.setChildrenPaginating(isRemainContent());
	}

	/**
	 * The child list is created only by getChildren, so this answers false without allocating one.
	 */
	public boolean hasChildren() {
		if (_children == null) {
			return false;
		}

		return !(_children.size() == 0);
	}

	public void addChild(IPrintWidget w) {
		getChildren().add(w);
	}

	public List getChildren() {
		if (_children == null) {
			_children = new ArrayList();
		}

		return _children;
	}

	public void setRemainContent(boolean isRemain) {
		this._isRemainContent = isRemain;
	}

	public boolean isRemainContent() {
		return _isRemainContent;
	}

	public void setBeMerged(boolean is) {
		this._isBeMerged = is;
	}

	public boolean isBeMerged() {
		return this._isBeMerged;
	}

	public void setReferCell(RowColIdx xy) {
		this._referCell = xy;
	}

	public RowColIdx getReferCell() {
		return this._referCell;
	}

	@Override
	public void setMaxHeightToAdjust(int maxHeight) {
		_maxHeightToAdjust = maxHeight;
	}

	@Override
	public int getMaxHeightToAdjust() {
		return _maxHeightToAdjust;
	}

	@Override
	public boolean isUseAdjustHeightRender() {
		return isAdjustHeight();
	}

	public PWLayoutGridCell copyOutput() {
		// Unlike copy, this also carries the current output text.
		PWLayoutGridCell cell = (PWLayoutGridCell) copy();
		cell.setOutputText(getOutputText());

		return cell;
	}

	@Override
	public void setOriValue(String value) {
		// Setting the raw value also replaces the cell value with a text expression, so executing
		// treats the cell as STRING.
		super.setOriValue(value);

		setCellValue(new CellValueText(value));
	}
}
