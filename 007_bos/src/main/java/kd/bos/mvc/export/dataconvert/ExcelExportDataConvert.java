/*
 * Writes exported bill and entry values into a sheet whose header ListDataExporter has already
 * written, using one column block per entity in the export format tree. initialize builds the
 * blocks from the first format. Then each batch runs beginBatch; each bill runs beginBill, nested
 * beginEntryRow/endEntryRow pairs around convertValue calls, and endBill; endBatch reports the
 * rows used. convertValue passes the value to the field's converter, which received this object
 * when it was registered, and writeValue puts the cell on the row of the active block. Row state
 * lives in the blocks and in nextRow, so bills must be processed one at a time in that order.
 */
package kd.bos.mvc.export.dataconvert;

import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityType;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.mvc.export.ExportDataContext;
import kd.bos.mvc.export.ListDataExporter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.service.metadata.export.ExportWriterFormat;

import org.apache.poi.xssf.streaming.SXSSFRow;

/**
 * 引出到 Excel：按 ListDataExporter 写好的表头逐格写值。
 * 列：每个实体（单据头、分录）从它格式的 col 起，按 fields 的顺序占列，拆列字段占 flexColumn 的列数，与 writeHeader 一致。
 * 行：单据从本批的当前行起；分录的第一行与上级行同行，之后逐行向下；同级的分录并排；单据占它最深的一列分录的行数。
 * fillParent 时把上级的单元格复制到它的每一分录行。
 */
class ExcelExportDataConvert implements IExportDataConvert {

	private static final String BOS_EXPORT = "bos-export";

	/**
	 * This is Excel's limit of 32767 characters per cell; writeValue replaces longer text.
	 */
	private static final int MAX_CELLCONTENT_LENGTH = Short.MAX_VALUE;

	/** 一个实体的列块和它当前的行 */
	private static class Block {
		/**
		 * Format name of the parent entity, null for the bill head; startRow walks these names
		 * upward to raise each ancestor's bottom.
		 */
		private String parent;
		/**
		 * Format names of the direct sub-entities; startRow resets their next row whenever this
		 * block starts a row.
		 */
		private final List<String> children = new ArrayList<>();
		/**
		 * Inclusive first column; endCol is exclusive, so fillParent copies columns firstCol to
		 * endCol - 1.
		 */
		private int firstCol;
		private int endCol;
		/**
		 * Converters keyed by property name with any entity prefix stripped, which matches the
		 * prop.getName() lookup in convertValue.
		 */
		private final Map<String, IExportPropConvert> props = new LinkedHashMap<>();
		private DynamicObject data;
		private int row;
		/**
		 * Deepest row used by the current row and its nested entries; for example, a bill at row 5
		 * whose longest entry has three rows gets bottom 7.
		 */
		private int bottom;
		/**
		 * Row for the next row of this entity; startRow sets it to the parent's row and
		 * endEntryRow sets it to bottom + 1.
		 */
		private int next;
	}

	private ExportDataContext context;
	private ListDataExporter writer;
	private boolean fillParent;
	/**
	 * Blocks by format name in depth-first registration order; both entry types and property
	 * parents are looked up here.
	 */
	private final Map<String, Block> blocks = new LinkedHashMap<>();
	private Block root;
	/**
	 * Block of the value being converted; writeValue reads its row, so convertValue must set it
	 * before calling the converter.
	 */
	private Block active;
	private int batchStart;
	private int nextRow;
	/**
	 * Merged field permission of the current bill; beginBill recomputes it and isCanExport reads
	 * it.
	 */
	private FieldControlRule billRule;

	@Override
	public void initialize(ExportDataContext context) {
		this.context = context;
		this.writer = (ListDataExporter) context.getExcelWriter();
		this.fillParent = context.isFillParent();
		ExportWriterFormat main = context.getFormats().get(0);
		root = register(main, context.getSubMainType(), null);
	}

	/**
	 * Builds the block for one format, then recursively for its sub-entities. A field key may
	 * carry the entity name as a prefix, so "entry.qty" on type entry resolves qty. A field with
	 * no matching property gets no converter but still moves col by its width, which keeps later
	 * fields aligned with the header.
	 */
	private Block register(ExportWriterFormat fmt, EntityType type, String parent) {
		Block block = new Block();
		block.parent = parent;
		block.firstCol = fmt.col;
		int col = fmt.col;
		for (String field : fmt.fields) {
			IDataEntityProperty prop = type == null ? null : type.getProperty(
					field.startsWith(type.getName() + ".") ? field.substring(type.getName().length() + 1) : field);
			if (prop != null) {
				IExportPropConvert convert = IExportPropConvert.get(prop);
				convert.initialize(context, this);
				convert.initColHeader(fmt, col);
				block.props.put(prop.getName(), convert);
			}
			// 列宽以表头为准，字段不在实体上时也占它的列
			col += width(fmt, field);
		}
		block.endCol = col;
		blocks.put(fmt.name, block);
		for (ExportWriterFormat sub : fmt.next) {
			// Sub-entity types come from the main type's full entity map, so entries at any depth
			// resolve by name; without a main type the sub block gets no converters.
			EntityType subType = context.getSubMainType() == null ? null : context.getSubMainType().getAllEntities().get(sub.name);
			register(sub, subType, fmt.name);
			block.children.add(sub.name);
		}
		return block;
	}

	/**
	 * 字段在表头占的列数：基础资料、弹性域、多语言、大文本按拆列数，其余一列
	 */
	static int width(ExportWriterFormat fmt, String field) {
		// For example, a basedata field whose flexColumn lists org.number and org.name takes two
		// columns; such a field with no flexColumn entry takes none.
		Map<String, Object> property = fmt.properties.get(field);
		Object inputType = property == null ? null : property.get("InputType");
		if ("basedata".equals(inputType) || "flex".equals(inputType) || "multilang".equals(inputType)
				|| "largetext".equals(inputType)) {
			List<String> cols = fmt.flexColumn.get(field);
			return cols == null ? 0 : cols.size();
		}
		return 1;
	}

	@Override
	public boolean beginBatch(DynamicObject[] billObjs, int rowIndex) {
		batchStart = rowIndex;
		nextRow = rowIndex;
		return true;
	}

	@Override
	public boolean beginBill(DynamicObject billObj) {
		startRow(root, billObj, nextRow);
		// The rule is computed before any value is written, so isCanExport answers for this bill.
		billRule = getFieldControlRule(billObj);
		return true;
	}

	/**
	 * Opens a row of the block: it resets the block's depth to that row, lets each child's first
	 * entry row share it, and raises every ancestor's bottom to cover it. Sibling entries
	 * therefore start at the same parent row and sit side by side.
	 */
	private void startRow(Block block, DynamicObject data, int row) {
		block.data = data;
		block.row = row;
		block.bottom = row;
		for (String child : block.children) {
			blocks.get(child).next = row;
		}
		for (Block b = blocks.get(block.parent); b != null; b = blocks.get(b.parent)) {
			b.bottom = Math.max(b.bottom, row);
		}
	}

	private void endRow(Block block) {
		// This runs when the row ends, after nested rows have set bottom. It copies only this
		// block's columns; for example, a bill at row 5 with bottom 7 gets copies on rows 6 and 7.
		if (fillParent) {
			SXSSFRow source = writer.getRow(block.row);
			for (int r = block.row + 1; r <= block.bottom; r++) {
				SXSSFRow target = writer.getRow(r);
				for (int c = block.firstCol; c < block.endCol; c++) {
					writer.copyCell(target, c, source.getCell(c));
				}
			}
		}
	}

	@Override
	public void endBill(DynamicObject billObj) {
		endRow(root);
		nextRow = root.bottom + 1;
	}

	@Override
	public int endBatch(DynamicObject[] billObjs) {
		// For example, a batch starting at row 5 with bills spanning rows 5–7 and row 8 ends with
		// nextRow 9 and returns 4.
		return nextRow - batchStart;
	}

	@Override
	public boolean beginEntryRow(IDataEntityType entryType, DynamicObject entryRow) {
		Block block = blocks.get(entryType.getName());
		if (block == null || block == root) {
			// 不在引出格式中的分录不占行
			return false;
		}
		// The first row of an entry uses the parent's row; later rows start where the previous one
		// ended.
		startRow(block, entryRow, block.next);
		return true;
	}

	@Override
	public void endEntryRow(IDataEntityType entryType, DynamicObject entryRow) {
		Block block = blocks.get(entryType.getName());
		endRow(block);
		// The next row of the same entry goes below everything this row and its nested entries
		// used.
		block.next = block.bottom + 1;
	}

	@Override
	public void convertValue(IDataEntityProperty prop, Object value) {
		// The block comes from the property's owning entity, so head and entry fields land in
		// their own columns; properties not in the format are ignored.
		Block block = blocks.get(prop.getParent().getName());
		IExportPropConvert convert = block == null ? null : block.props.get(prop.getName());
		if (convert != null) {
			active = block;
			convert.exportValue(block.data, value);
		}
	}

	@Override
	public void writeAttachLink() {
		// The link goes on the bill's first row, one column past the largest exclusive end column
		// of all blocks; for example, end columns 5 and 9 put it in column 10.
		int lastCol = 0;
		for (Block block : blocks.values()) {
			lastCol = Math.max(lastCol, block.endCol);
		}
		writer.writeAttachLink(root.row, lastCol + 1,
				ResManager.loadKDString("附件-", "ListDataExporter_7", BOS_EXPORT) + root.data.getPkValue());
	}

	@Override
	public void finished() {
		// 每批都会调用，文件在任务结束时才写出
	}

	@Override
	public Object getExportResult() {
		return writer;
	}

	@Override
	public void writeColHeader(int col, String caption, Map<String, Object> propertys) {
		// 表头已由 ListDataExporter 按同一格式写好
	}

	@Override
	public void writeValue(int col, Object value, Map<String, Object> propertys) {
		// A null value leaves the cell unwritten.
		if (value == null) {
			return;
		}
		SXSSFRow row = writer.getRow(active.row);
		Object inputType = propertys == null ? null : propertys.get("InputType");
		if (value instanceof NumberPrecision) {
			// 不超过15位有效数字的写为数值，否则写文本以免丢失精度
			String text = value.toString();
			if (!ListDataExporter.isDecimalTooBig(text)) {
				writer.createCell(row, col, writer.getDecimalStyle((JSONObject) JSONObject.toJSON(value)))
						.setCellValue(new BigDecimal(text).doubleValue());
			} else {
				writer.createCell(row, col, writer.getStyles().getTextStyle()).setCellValue(text);
			}
		} else if ("date".equals(inputType)) {
			writer.createCell(row, col, writer.getStyles().getDateStyle()).setCellValue(value.toString());
		} else if ("datetime".equals(inputType)) {
			writer.createCell(row, col, writer.getStyles().getDatetimeStyle()).setCellValue(value.toString());
		} else {
			// toPlainString keeps a BigDecimal out of exponent form, so 1E+3 is written as 1000.
			String text = value instanceof BigDecimal ? ((BigDecimal) value).toPlainString() : value.toString();
			// Text over the limit is replaced by the localized error message followed by the
			// limit; it is not truncated.
			if (text.length() > MAX_CELLCONTENT_LENGTH) {
				text = ResManager.loadKDString("ERROR:数据长度超过单元格支持的最大长度", "ListDataExporter_6", BOS_EXPORT)
						+ MAX_CELLCONTENT_LENGTH;
			}
			writer.createCell(row, col, writer.getStyles().getTextStyle()).setCellValue(text);
		}
	}

	@Override
	public boolean isCanExport(String propName) {
		// Without a rule every field can be exported; otherwise every field outside its
		// can-not-read set can.
		return billRule == null || !billRule.getCanNotReadFields().contains(propName);
	}

	/**
	 * 单据主组织的字段权限：主组织的规则（含下级组织的规则）合并；单据无主组织时合并全部规则
	 */
	private FieldControlRule getFieldControlRule(DynamicObject bill) {
		if (context.getFieldControlRules() == null) {
			return null;
		}
		// The main org is looked up only for bill types; other types behave like a bill with no
		// org.
		String mainOrg = context.getSubMainType() instanceof BillEntityType ? context.getSubMainType().getMainOrg() : null;
		Object org = StringUtils.isBlank(mainOrg) ? null : bill.get(mainOrg);
		long orgId = org instanceof DynamicObject ? ((DynamicObject) org).getLong("id") : 0L;
		FieldControlRule rule = new FieldControlRule();
		for (FieldControlRuleDto dto : context.getFieldControlRules().getFieldControlRuleDtos()) {
			// With org id 0, every rule matches. Otherwise a rule matches on its main org, or on
			// its sub-org list when it includes sub-orgs; for example, bill org 100 matches a rule
			// with main org 200 that includes sub orgs [100].
			boolean match = orgId == 0L || Objects.equals(dto.getMainOrgId(), orgId)
					|| (dto.getIncludeSubOrg() && dto.getSubOrgId().contains(orgId));
			if (match && dto.getFieldControlRule() != null) {
				// The can-not-read fields of all matching rules are merged into a new rule.
				rule.getCanNotReadFields().addAll(dto.getFieldControlRule().getCanNotReadFields());
			}
		}
		return rule;
	}
}
