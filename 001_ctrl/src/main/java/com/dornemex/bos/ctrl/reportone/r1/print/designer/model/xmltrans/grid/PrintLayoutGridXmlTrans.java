/*
 * Turns a LayoutGrid metadata control into a layout grid report object, and rejects all other
 * controls in isMatch. fromXml loads the common properties, then every column in a first pass,
 * then every row in a second pass, and applies merge blocks last, once all cells exist. Row cells
 * are matched to metadata cells by position. Each cell gets its value, its optional character-wrap
 * settings and its nested controls; the nested controls are loaded through the shared reader's
 * loadContainer, with the grid acting as the composite container.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.grid;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import kd.bos.print.core.model.designer.common.IReportObject;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.factory.IAnObjectFactory;
import kd.bos.print.core.model.designer.grid.AbstractColumn;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.AbstractR1PrintXmlTrans;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.BaseGrid;
import kd.bos.metadata.print.control.LayoutCell;
import kd.bos.metadata.print.control.LayoutColumn;
import kd.bos.metadata.print.control.LayoutGrid;
import kd.bos.metadata.print.control.LayoutRow;

import org.jdom.Element;

public class PrintLayoutGridXmlTrans extends AbstractR1PrintXmlTrans
{
    public PrintLayoutGridXmlTrans(IAnObjectFactory factory)
    {
        super(factory);
    }
    
    @Override
    protected boolean isMatch(BaseControl<?> control)
    {
        if (control instanceof LayoutGrid) // 只支持LayoutGrid
        {
            return true;
        }
        return false;
    }
    
    @Override
    protected IReportObject fromXml(BaseControl<?> node) throws R1Exception
    {
        kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid grid = new kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid();
        loadObjectCommon(node, grid);
        
		BaseContainer<?> gridMeta = (BaseContainer<?>) node;
        // Columns are loaded in a full pass before any row is created.
        Iterator<?> it = gridMeta.get().iterator();
        while(it.hasNext()){
        	BaseControl<?> control = (BaseControl<?>)it.next();
        	if (control instanceof LayoutColumn)
            {
        		loadColumn(control, grid);
            }
        }
        
        // A second pass over the same children loads the rows, so rows may appear before columns
        // in the metadata.
        it = gridMeta.get().iterator();
        while(it.hasNext()){
        	BaseControl<?> control = (BaseControl<?>)it.next();
        	if (control instanceof LayoutRow)
            {
        		loadRow((LayoutRow)control, grid,null);
            }
        }
        BaseGrid baseGridMeta = (BaseGrid)node;
        // Merge blocks are applied last, because the loader fetches every cell a block covers.
        if(baseGridMeta.getMergeBlocks() != null){
        	List<Map<String,Integer>> blocks = baseGridMeta.getMergeBlocks();
        	GridXmlTransUtil.MergeBlocksLoader.loadMergeBlock(blocks, grid);
        }
        return grid;
    }

	@Override
	protected void loadObjectLocation(BaseControl<?> nodeRo, IReportObject ro)
	{
		// Only the X and Y position is taken from the node.
		ro.setXLom(parseInt(nodeRo.getX().toString()));
		ro.setYLom(parseInt(nodeRo.getY().toString()));	
	}

	private void loadColumn(BaseControl<?> nodeCol, AbstractGrid grid)
	{
		AbstractColumn column = grid.addColumn();
		loadElementCommon(nodeCol, column);
		column.setWidthLom(parseInt(nodeCol.getWidth().toString()));
	}
	
	private void loadRow(LayoutRow designRow, kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid grid, Element nodeGrid) throws R1Exception
	{
		AbstractRow row = grid.addRow(1);
		loadElementCommon((BaseControl<?>) designRow, row);
		row.setHeightLom(parseInt(designRow.getHeight().toString()));
		// Rows marked for automatic height adjustment lose their fixed height; other rows keep the
		// row's default.
		if(designRow.isAutoAdjustHeight())
		{
			row.setFixedHeight(false);
		}
		
		List<BaseControl<?>> cells = designRow.get();
		// The i-th child is paired with the i-th cell of the new row. Every child must be a
		// LayoutCell, and the row needs at least as many cells as the metadata lists.
		for (int i = 0; i < cells.size(); ++i)
		{
			LayoutCell designCell = (LayoutCell)cells.get(i);
			LayoutGridCell cell = (LayoutGridCell) row.getCell(i);
			loadCell(designCell, grid, cell);
		}
	}
	
	private void loadCell(LayoutCell designCell, kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid grid, LayoutGridCell cell) throws R1Exception
	{
		loadElementCommon((BaseControl<?>) designCell, cell);
		GridXmlTransUtil.loadCellValue(designCell, cell);
		//处理换行;
		boolean isDivided= designCell.isDivideModel();
		// Wrapping by character count applies only when the divide mode is on and the count is
		// positive.
		if(isDivided)
		{
			  int divideNums = designCell.getDivideCharNums();
			  if(divideNums > 0){
				  //至少显示一个字母
				  cell.setDivideCharNums(divideNums);
					
					//处理换行线
					boolean isShowDivideLine = designCell.isShowDivideLine();
					// A divide line is added only when requested; its style comes from the cache
					// entry "divideLineId".
					if(isShowDivideLine){
						 DivideModel model = new DivideModel();
						 model.setShowLine(isShowDivideLine);
						 StyleAttributes ssa = getStyleCache().getStyle("divideLineId");
						 model.upDataDivideLine(ssa);
						 cell.setDivideModel(model);
					 }
					 
					
			  } 
		}
		

		// Passing null metadata makes loadContainer iterate this cell's children and add each one
		// through grid.addChild(cell, object).
		r1Reader.loadContainer(r1Reader, (BaseContainer<?>) designCell, grid, cell,null);
		
	}
    
    
}
