/*
 * Builds a print-model grid from a designer grid control and its child ControlDtos. parseObject
 * lets the parent reader produce the grid, then adds every column child, then every row child,
 * then turns the merge configuration into merge blocks. Each row's cells are matched to the
 * already loaded columns by column id, and a cell holding nested controls passes them to the
 * reader for their type. Subclasses choose the row kind through createRow and can extend loadCell.
 */
package kd.bos.print.service.transform.grid;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.model.designer.common.AbstractElement;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.service.transform.AbstractR1ControlReader;
import kd.bos.print.service.transform.ControlDto;
import kd.bos.print.service.transform.TextReader;

public class AbstractGridReader extends AbstractR1ControlReader {

    @Override
    public IReportObject createObject() {
        return new LayoutGrid();
    }


    @Override
    public IReportObject parseObject(ControlDto controlDto) {

        AbstractGrid grid = (AbstractGrid)super.parseObject(controlDto);

        kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid dDataGrid = (kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid) controlDto.getControl();

        List<ControlDto> childs = controlDto.getChildren();


        // All columns must exist before any row is loaded, because loadRow places cells by each
        // column's index in grid.getColumns(). That is why the same children are walked twice.
        for (ControlDto dto : childs) {
            Control control = dto.getControl();
            if (control instanceof LayoutGridColumn) {
                //从表头
                loadColumn(grid, (LayoutGridColumn) control);
            }
        }

        for (ControlDto dto : childs) {
            Control control = dto.getControl();
            if (control instanceof LayoutGridRow) {
                //从设计单元格
                loadRow(grid, dto);
            }
        }


        //合并配置
        Map<String, Map<String, Integer>> mergeConfig = dDataGrid.getMergeConfig();
        // Each entry gives a start and a length, and the ends are inclusive. For example, rowStart
        // 2 with rowLength 3 covers rows 2 to 4, and columnStart 0 with columnLength 2 covers
        // columns 0 to 1. MergeBlock.create takes the column range first, then the row range, and
        // the block is stored under the entry's key.
        for (Map.Entry<String, Map<String, Integer>> entry : mergeConfig.entrySet()) {
            String key = entry.getKey();
            Map<String, Integer> config = entry.getValue();
            int rowStart = config.get("rowStart");
            int columnStart = config.get("columnStart");
            int rowLength = config.get("rowLength");
            int columnLength = config.get("columnLength");

            MergeBlock block = MergeBlock
                    .create(columnStart, columnStart + columnLength - 1, rowStart, rowStart + rowLength - 1);
            grid.getMergeBlocks().put(key, block);
        }


        return grid;
    }


    protected void loadColumn(AbstractGrid grid, LayoutGridColumn cColumn) {
        String type = "Normal";
        // Every column gets type Normal whatever the designer column says, and its width is the
        // designer width run through parseToInt.
        AbstractColumn column = grid.addColumn();
        column.setColumnType(type);
        loadCommon(column, cColumn);
        //解析列宽度
        column.setWidthLom(parseToInt(cColumn.getColumnWidth()));
    }

    protected void loadCommon(AbstractElement element, Control control) {
        element.setId(control.getId());
        // Elements always start visible. If the style cache holds a style under the control's id,
        // it is set on the element; otherwise the element's style is left untouched.
        element.setHide(false);
        //为单元格设置样式
        StyleAttributes sa = getStyleCache().getStyle(control.getId());
        if (sa != null) {
            element.setStyleAttribute(sa);
        }
    }


    protected void loadRow(AbstractGrid grid, ControlDto dto) {
        //获取行
        LayoutGridRow cRow = (LayoutGridRow) dto.getControl();
        AbstractRow row = createRow(grid, cRow.getRowType());
        loadCommon(row, cRow);
        row.setHeightLom(parseToInt(cRow.getRowHeight()));

        //以下载行加载单元格（会根据columnId 与列Id 适配）
        List<ControlDto> cells = dto.getChildren();
        //columnId -》单元格
        Map<String, ControlDto> cellMap = cells.stream().collect(Collectors.toMap(item -> ((LayoutGridCell) item.getControl()).getColumnId(), item -> item));
        //以下以grid的列为准，可以忽略脏数据
        List<AbstractColumn> columns = grid.getColumns();
        // Cells are first keyed by their column id, and two cells with the same column id make
        // Collectors.toMap throw IllegalStateException. The loop then walks grid columns, not
        // cells, so a cell whose column id matches no column is dropped and a column without a
        // cell is skipped. i serves as both the column index and the cell index in the row.
        for (int i = 0; i < columns.size(); i++) {
            AbstractColumn column = columns.get(i);
            ControlDto controlDto = cellMap.get(column.getId());
            if (controlDto == null) {
                continue;
            }
            LayoutGridCell designCell = (LayoutGridCell) controlDto.getControl();
            String textOverFlow = designCell.getTextOverFlow();
            AbstractCell cell = row.getCell(i);
            // Only the exact value WrapLine marks the cell to grow its height to fit its text.
            if ("WrapLine".equals(textOverFlow)) {
                cell.setAdjustHeight(true);
            }
            loadCell(cell, designCell);

            List<ControlDto> children = controlDto.getChildren();
            if (children != null && children.size() > 0) {
                loadCellChildren(cell, children);
            }
        }
    }

    protected AbstractRow createRow(AbstractGrid grid, String rowType) {
        // The base version adds every row with kind 1 and ignores rowType; DataGridReader
        // overrides this.
        return grid.addRow(1);
    }


    protected void loadCell(AbstractCell cell, LayoutGridCell designCell) {
        loadCommon(cell, designCell);
        loadCellValue(designCell, cell);
        TextReader.loadTextProp(cell, designCell, getStyleCache());
    }


    /**
     * 复杂布局（布局内再套控件，由一些控件构成）
     *
     * @param cell
     * @param childs
     */
    protected void loadCellChildren(AbstractCell cell, List<ControlDto> childs) {
        for (ControlDto dto : childs) {
            Control control = dto.getControl();
            // Each nested control is parsed by the reader getReader returns for its type, and the
            // result becomes a child of the cell.
            IReportObject iReportObject = getReader(control.getType()).parseObject(dto);
            cell.addChild(iReportObject);
        }
    }


    void loadCellValue(LayoutGridCell designCell, AbstractCell cell) {
        // With a non-blank data source, the bind field names a data field. Otherwise it holds the
        // localised text from getBindText.
        String dataSource = designCell.getDataSource();
        cell.setDatasource(dataSource);
        //判断在哪种场景
        if (StringUtils.isNotBlank(dataSource)) {
            cell.setBindField(designCell.getBindField());
        } else {
            cell.setBindField(designCell.getBindText().getLocaleValue());
        }
    }


}
