/*
 * Helpers that convert grid cells, merge blocks and groups between print metadata or JDOM elements
 * and the grid designer model. The two loadCellValue overloads pick an ICellValue for a cell by
 * its type string. MergeBlocksLoader gives one shared MergeBlock to every cell inside each
 * rectangle. The loader and saver classes round-trip the "Groups" and "MergeBlocks" elements and
 * keep state per instance: loadGroups must run before supplyGroup, and every storeGroup or
 * storeMergeBlock call must come before the matching save call that writes the collected elements.
 * saveCellValue writes a "Value" element for layout cells.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.xmltrans.grid;

import com.alibaba.excel.util.ObjectUtils;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.Field;
import kd.bos.print.core.model.designer.grid.AbstractCell;
import kd.bos.print.core.model.designer.grid.AbstractGrid;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.CellField;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.ICellValue;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.StatField;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.element.grid.cellvalue.Text;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridCell;
import kd.bos.print.core.model.designer.grid.datagrid.DataGridGroupRow;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.datagrid.R1PrintGroup;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.element.grid.datagrid.cellvalue.GridCompute;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.core.model.designer.grid.layoutgrid.cellvalue.CellAloneField;

import java.awt.Point;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.login.actions.SerializationUtils;
import kd.bos.metadata.print.control.DataCell;
import kd.bos.metadata.print.control.LayoutCell;

import org.jdom.CDATA;
import org.jdom.Element;

/**
 * 网格xml处理辅助工具类
 * 
 */
class GridXmlTransUtil
{
	private static final String CUSTOM = "custom";
	
	private static final String ACCORDING = "according";
	private static final String STAT_SUM = "sum";
	private static final String STAT_AVG = "avg"; 
	private static final String STAT_MAX = "max"; 
	private static final String STAT_MIN = "min"; 
	private static final String STAT_COUNT = "count";
	private static final String STAT_RANGE_AREA = "area";
	private static final String STAT_RANGE_CUMULATION = "cumulation";
	private static final String STAT_RANGE_AREA_GROUP = "areagroup";
	private static final String GROUP_ACCORDING_FIELD = "field";
	private static final String GROUP_ACCORDING_FORMULA = "formula";
	
	/**
	 * cell.getValue()---> return ICellValue subType
	 * Text             ---> 文本
	 * CellField        ---> 字段
	 * StatField        ---> 统计字段
	 * GridCompute      ---> 计算
	 * @param nodeCell
	 * @param cell
	 */
	static void loadCellValue(DataCell nodeCell, DataGridCell cell)
	{
		// Only cells without child elements get a value; cells with nested content are left
		// untouched. The type must be non-null, because equals is called on it.
		if(nodeCell.get().size() == 0)
		{
			//没有下级元素就处理(可能为多种类型，细分)

			ICellValue cellValue = null;

			String type = nodeCell.getCellType();
			if(type.equals("text"))
			{
				// A null bind text becomes an empty Text rather than a null value.
				String textValue = nodeCell.getBindText() == null ? "" : nodeCell.getBindText().toString();
				cellValue = new Text(textValue);
			}
			else if(type.equals("field"))
			{
				// The field, custom and combination types all build a CellField; they differ only
				// in the source string they read from the metadata.
				cellValue = CellField.create(nodeCell.getBindField(), null);
			}else if(type.equals(GridXmlTransUtil.CUSTOM))
			{
				cellValue = CellField.create(nodeCell.getCustomField(), null);
			}else if(type.equals("combination"))
			{
				cellValue = CellField.create(nodeCell.getCombineField(),null);
			}else  if(type.equals("stat"))
			{
				// A stat cell combines the bound field with the type and range strings, each
				// mapped to an integer code by the helpers below.
				cellValue = new StatField();
				Field mf = Field.valueOf(nodeCell.getBindField(),null);
				((StatField)cellValue).setField(mf);
				String statType = nodeCell.getStatType();
				((StatField)cellValue).setType(loadStatType(statType));
				String statRange = nodeCell.getStatRange();
				((StatField)cellValue).setRange(loadStatRange(statRange));
			}else if(StringUtil.equals(type, "compute")){
				// The compute type creates an empty GridCompute. Any unmatched type leaves
				// cellValue null, so setValue clears the cell's value.
				cellValue = new GridCompute();
			}
			cell.setValue(cellValue);
			return;

		}		

	}
	private static int loadStatType(String statType)
	{
		// Matching ignores case, so "Max" returns 3. Anything unmatched returns 1, the same as
		// "sum".
		if(StringUtil.equalsIgnoreCase(STAT_SUM, statType))
		{
			return 1;
		}
		if(StringUtil.equalsIgnoreCase(STAT_AVG, statType))
		{
			return 2;
		}
		if(StringUtil.equalsIgnoreCase(STAT_MAX, statType))
		{
			return 3;
		}
		if(StringUtil.equalsIgnoreCase(STAT_MIN, statType))
		{
			return 4;
		}
		if(StringUtil.equalsIgnoreCase(STAT_COUNT, statType))
		{
			return 5;
		}
		return 1;
	}
	
	private static int loadStatRange(String statRange)
	{
		// Matching ignores case; anything other than the three named ranges returns 18.
		if(StringUtil.equalsIgnoreCase(STAT_RANGE_AREA, statRange))
		{
			return 17;
		}
		if(StringUtil.equalsIgnoreCase(STAT_RANGE_CUMULATION, statRange))
		{
			return 16;
		}
		if(StringUtil.equalsIgnoreCase(STAT_RANGE_AREA_GROUP, statRange))
		{
			return 19;
		}
		return 18;
	}

	/**
	 * xml合并块读取辅助类
	 * 根据合并块信息创建合并块（MergeBlock）并设置到单元格
	 * 
	 */
	static class MergeBlocksLoader
	{
		/**
		 * 处理合并块
		 * @param nodeMergeBlocks
		 * @param grid
		 */
		static void loadMergeBlock(List<Map<String,Integer>> nodeMergeBlocks, AbstractGrid  grid)
		{
			// A null or empty block list leaves the grid unchanged.
			if(nodeMergeBlocks == null || nodeMergeBlocks.size() <= 0)
				return;
			
			for(Iterator it = nodeMergeBlocks.iterator();it.hasNext();)
			{
				Map<String,Integer> nodeBlock = (Map<String,Integer>)it.next();
				
				// Each map must hold all four keys; a missing key unboxes null and throws a
				// NullPointerException.
				int left = nodeBlock.get("left");
				int right = nodeBlock.get("right");
				int top = nodeBlock.get("top");
				int bottom = nodeBlock.get("bottom");
				
				// 创建合并块
				MergeBlock mb = MergeBlock.create(left, right, top, bottom);
				// The bounds are inclusive: left 1, right 2, top 0, bottom 1 gives four cells that
				// share one MergeBlock instance, and each cell must exist in the grid.
				for (int i = top; i <= bottom; ++i)
				{
					for (int j = left; j <= right; ++j)
					{
						AbstractCell cell = grid.getCell(i, j);
						cell.setMergeBlock(mb);
					}
				}
			}		
		}
	}

	/**
	 * xml分组读取辅助类
	 *
	 */
	static class GroupsLoader
	{
		/**
		 * Maps each group id to its group; loadGroups fills it and supplyGroup reads it.
		 */
		private HashMap mapGroups = new HashMap();
		
		//从xml读取分组信息
		public void loadGroups(Element nodeGrid)
		{
			Element nodeGroups = nodeGrid.getChild("Groups");
			if(nodeGroups == null)
				return;
			
			List list = nodeGroups.getChildren();
			for(int i=0;i<list.size();++i)
			{
				Element nodeGroup = (Element)list.get(i);
				String groupId = nodeGroup.getAttributeValue("id");
				R1PrintGroup group = new R1PrintGroup(nodeGroup.getText());
				// The attribute "formula" gives type 2; any other value, including a missing
				// attribute, gives 1. This mirrors the attributes that GroupsSaver writes.
				if(GridXmlTransUtil.GROUP_ACCORDING_FORMULA.equals(nodeGroup.getAttributeValue(GridXmlTransUtil.ACCORDING)))
					group.setAccordingType(2);
				else
					group.setAccordingType(1);
				// Page division is turned on only by the exact string "true".
				group.setDividePageWhenDifferGroup("true".equals(nodeGroup.getAttributeValue("dividePage")));
				// When ids repeat, the later group replaces the earlier one.
				mapGroups.put(groupId,group);
			}
		}
		
		public void supplyGroup(Element nodeRow,DataGridGroupRow row)
		{
			String id = nodeRow.getAttributeValue("group");
			// An unknown or missing id gives the row a null group.
			R1PrintGroup group = (R1PrintGroup)mapGroups.get(id);
			row.setGroup(group);
		}
	}
	static void loadCellValue(LayoutCell nodeCell, LayoutGridCell cell)
	{
		if(nodeCell.get().isEmpty())
		{
			//没有下级元素就处理(可能为多种类型，细分)
			String textValue = nodeCell.getBindText() == null ? "" : nodeCell.getBindText().toString();
			ICellValue cellValue = new Text(textValue);
			String type = nodeCell.getCellType();
			if(type.equals("text"))
			{
				LocaleString bindText = nodeCell.getBindText();
				if(bindText != null){
					cellValue = new Text(bindText.toString());
				}
			}else if(type.equals("field") || type.equals(GridXmlTransUtil.CUSTOM))
			{
				String ds = nodeCell.getDataSource();
				// The data source is parsed as JSON, and a non-empty "cuskey" takes priority over
				// "key". If parsing throws, the raw string is used as the data source name.
				if (StringUtils.isNotBlank(ds))
				{
					String dsString = "";
					try
					{
						@SuppressWarnings("unchecked")
						Map<String, Object> mapData = SerializationUtils.fromJsonString(ds, Map.class);
						if (ObjectUtils.isEmpty(mapData.get("cuskey")))
							dsString = (String) mapData.get("key");
						else
							dsString = (String) mapData.get("cuskey");
					}
					catch (Exception e)
					{
						dsString = ds;
					}
					String field = nodeCell.getBindField();
					// Custom cells read their field name from the custom field instead of the
					// bound field.
					if(type.equals(GridXmlTransUtil.CUSTOM)){
						field = nodeCell.getCustomField();
					}
					cellValue = CellAloneField.create(dsString, field, null); 
				}
			}
			cell.setValue(cellValue);
		}
	}
	
	/**
	 * xml合并块保存辅助类
	 * 收集合并块（MergeBlock）并写入xml
	 * 
	 */
	static class MergeBlocksSaver
	{
		/**
		 * Gathers Block children over all storeMergeBlock calls; saveMergeBlocks attaches it only
		 * when it has children, so a grid with no merges gets no element.
		 */
		private Element nodeMergeBlocks = new Element("MergeBlocks");
		
		/**
		 * 保存合并块
		 * @param nodeGrid
		 */
		public void saveMergeBlocks(Element nodeGrid)
		{
			//merge
			if(nodeMergeBlocks.getChildren().size() > 0)
				nodeGrid.addContent(nodeMergeBlocks);			
		}
		
		public void storeMergeBlock(AbstractGrid object,AbstractCell cell)
		{
			MergeBlock mb = cell.getMergeBlock();
			if(mb != null)
			{
				Point pt = object.getIndexOfCell(cell);
				// Every cell in a block holds the same MergeBlock, so only the block's first cell
				// writes it, which records each block once.
				if(mb.isFirstCell(pt.x,pt.y))
				{
					Element nodeBlock = new Element("Block");
					nodeBlock.setAttribute("left",String.valueOf(mb.getLeft()));
					nodeBlock.setAttribute("right",String.valueOf(mb.getRight()));
					nodeBlock.setAttribute("top",String.valueOf(mb.getTop()));
					nodeBlock.setAttribute("bottom",String.valueOf(mb.getBottom()));
					nodeMergeBlocks.addContent(nodeBlock);
				}
			}
		}
	}
	/**
	 * xml分组保存辅助类
	 *
	 */
	static class GroupsSaver
	{
		/**
		 * Keyed by group, using the group's equals and hashCode, so rows that share a group reuse
		 * one id.
		 */
		private HashMap<R1PrintGroup, String> mapGroups = new HashMap<R1PrintGroup, String>(4);
		private int iGroupId =0;
		
		public void storeGroup(DataGridGroupRow row,Element nodeRow)
		{
			R1PrintGroup group = (R1PrintGroup)row.getGroup();
			String groupId;
			if(mapGroups.containsKey(group))
			{
				groupId = mapGroups.get(group);
			}
			else
			{
				// Ids are handed out in order of first appearance: the first group seen is "g0"
				// and the next new one is "g1".
				groupId = "g"+iGroupId++;
				mapGroups.put(group, groupId);
			}
			nodeRow.setAttribute("group",groupId);
		}
		
		public void saveGroups(Element nodeGrid)
		{
			if(mapGroups.size() > 0)
			{
				Element nodeGroups = new Element("Groups");
				// Groups are written in HashMap iteration order, not id order; readers look groups
				// up by id, so the order does not matter to them.
				Iterator<Map.Entry<R1PrintGroup, String>> it = mapGroups.entrySet().iterator();
				while(it.hasNext())
				{
					Map.Entry<R1PrintGroup, String> entry =  it.next();
					R1PrintGroup group = entry.getKey();
					String groupId = entry.getValue();
					Element nodeGroup =new Element("Group");
					nodeGroup.setAttribute("id", groupId);
					if(group.getAccordingType() == 2)
					{
						// "according" is written as "formula" only for type 2, and otherwise as
						// "field", matching how GroupsLoader reads it.
						nodeGroup.setAttribute("according", GROUP_ACCORDING_FORMULA);
					}else
					{
						nodeGroup.setAttribute("according", GROUP_ACCORDING_FIELD);
					}
					if(group.isDividePageWhenDifferGroup())
					{
						nodeGroup.setAttribute("dividePage", "true");
					}
					nodeGroup.setText(group.getAccording());
					nodeGroups.addContent(nodeGroup);
				}
				nodeGrid.addContent(nodeGroups);
			}
			
		}
	}
	static void saveCellValue(LayoutGridCell cell, Element nodeCell)
	{
		ICellValue value = cell.getValue();
		// A null value writes nothing, so the cell element gets no Value child.
		if(value != null)
		{
			Element nodeValue = new Element("Value");
			switch(value.getCellType())
			{
			case Text.TYPE:
			{
				nodeValue.setAttribute("type", "text");
				String content = ((Text) value).getText();
				// The text is wrapped in CDATA, so markup characters survive as literal text.
				nodeValue.addContent(new CDATA(content));
			}
				break;
			case CellAloneField.TYPE:{
				nodeValue.setAttribute("type", "field");
				CellAloneField vfield = (CellAloneField) value;
				// An invalid field writes only the type attribute, with no data source and no
				// field name.
				if(!vfield.isInvalid())
				{
					nodeValue.setAttribute("dataSource", vfield.getDs());
					String content = vfield.getField().getName();
					nodeValue.addContent(content);
				}
			}
				break;						
			}
			// Value types other than Text and CellAloneField still add a Value element, but one
			// with no type attribute.
			nodeCell.addContent(nodeValue);
		}
	}
}
