/*
 * Lets afterOutputWidget plugins restyle a grid after output by writing style properties onto the
 * cells of its output rows. The row methods walk every cell of one row; the column methods take
 * the cell at one index from every output row. The EnumMap overloads write each map entry to each
 * cell they reach.
 */
package kd.bos.print.core.plugin.event;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridCell;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;

public class AfterOutputGridEvent extends AfterOutputWidgetEvent<AbstractPWGrid> {

	public AfterOutputGridEvent(AbstractPWGrid widget) {
		super(widget);
	}

	/**
	 * Returns the widget already typed as a grid, so callers need no cast.
	 */
	public AbstractPWGrid getWidget() {
		return this.widget;
	}

	/**
	 * 用于设置表格某一行的样式
	 *
	 * @param styleKey
	 * @param value
	 * @param rowIndex
	 */
	public void setRowStyle(StyleKey styleKey, Object value, int rowIndex) {
		// The widget is typed as a grid, so this check fails only when it is null; then nothing is
		// styled.
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = this.widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		// A rowIndex outside the output rows makes List.get throw IndexOutOfBoundsException.
		AbstractPWGridRow row = outputRows.get(rowIndex);
		int cellCount = row.getCellCount();
		for (int i = 0; i < cellCount; i++) {
			AbstractPWGridCell cell = row.getCell(i);
			cell.setProperty(styleKey.getKey(), value);
		}
	}

	/**
	 * 用于设置表格某一行的样式
	 *
	 * @param styles
	 * @param rowIndex
	 */
	public void setRowStyle(EnumMap<StyleKey, Object> styles, int rowIndex) {
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = this.widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		AbstractPWGridRow row = outputRows.get(rowIndex);
		int cellCount = row.getCellCount();
		for (int i = 0; i < cellCount; i++) {
			AbstractPWGridCell cell = row.getCell(i);
			// Makes cells times entries setProperty calls: a 4-cell row with 2 styles gives 8.
			for (Map.Entry<StyleKey, Object> entry : styles.entrySet()) {
				cell.setProperty(entry.getKey().getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 用于设置表格某一列的样式
	 *
	 * @param styleKey
	 * @param value
	 * @param cellIndex
	 */
	public void setColStyle(StyleKey styleKey, Object value, int cellIndex) {
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = this.widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		// Every output row needs a cell at cellIndex; with 5 output rows, 5 cells get the value.
		for (AbstractPWGridRow row : outputRows) {
			AbstractPWGridCell cell = row.getCell(cellIndex);
			cell.setProperty(styleKey.getKey(), value);
		}
	}

	/**
	 * 用于设置表格某一列的样式
	 *
	 * @param styles
	 * @param cellIndex
	 */
	public void setColStyle(EnumMap<StyleKey, Object> styles, int cellIndex) {
		if (!isGrid()) {
			return;
		}
		AbstractPWGrid pwGrid = this.widget;
		List<AbstractPWGridRow> outputRows = pwGrid.getOutputRows();
		for (AbstractPWGridRow row : outputRows) {
			AbstractPWGridCell cell = row.getCell(cellIndex);
			for (Map.Entry<StyleKey, Object> entry : styles.entrySet()) {
				cell.setProperty(entry.getKey().getKey(), entry.getValue());
			}
		}
	}

	private boolean isGrid() {
		if (this.widget instanceof AbstractPWGrid) {
			return true;
		}
		return false;
	}
}
