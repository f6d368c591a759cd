package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.print.PaperSetting;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.form.IFormView;
import kd.bos.form.control.Control;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.BillList;
import kd.bos.list.CheckBoxListColumn;
import kd.bos.list.ComboListColumn;
import kd.bos.list.DateListColumn;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.mvc.export.GridPdfExporter;
import kd.bos.mvc.export.ListPdfExporter;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;

/**
 * The paper settings of a list's or report's print preview (bos_papersetting), opened by the
 * list-print-preview operation with the form ("formid") and its page ("parentpageid"): paper,
 * orientation, margins, width fitting, font size, line height, wrapping and title. OK prints the
 * list's selected rows (all rows when none is selected) through the list PDF exporter, or the
 * report's rows through the grid PDF exporter (a report's column groups as grouped headings), and
 * opens the PDF on the page; cancel closes.
 */
public class PaperSettingPlugin extends AbstractFormPlugin {
	private static final int MAX_ROWS = 10000;

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		addClickListeners("btnok", "btncancel");
	}

	@Override
	public void afterCreateNewData(EventObject e) {
		super.afterCreateNewData(e);
		IFormView parent = parent();
		if (parent != null && StringUtils.isBlank(getModel().getValue("title"))) {
			getModel().setValue("title", parent.getFormShowParameter().getCaption());
		}
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
		if ("btnok".equals(((Control) evt.getSource()).getKey())) {
			IFormView parent = parent();
			String url = parent instanceof IReportView ? printReport((ReportView) parent) : printList(parent);
			if (StringUtils.isNotBlank(url)) {
				parent.openUrl(url);
			}
		}
		getView().close();
	}

	private IFormView parent() {
		Object pageId = getView().getFormShowParameter().getCustomParam("parentpageid");
		return pageId == null ? getView().getParentView() : getView().getViewNoPlugin(pageId.toString());
	}

	/** The paper setting of the form's fields. */
	PaperSetting paperSetting() {
		PaperSetting ps = new PaperSetting();
		ps.setPaperType(text("papertype", "a4"));
		ps.setOrentation(text("orientation", "vertical"));
		ps.setMarginTop(number("margintop", 10));
		ps.setMarginBottom(number("marginbottom", 10));
		ps.setMarginLeft(number("marginleft", 10));
		ps.setMarginRight(number("marginright", 10));
		ps.setWideType(text("widetype", "pagewide"));
		ps.setWideProportion((int) number("wideproportion", 100));
		ps.setListFieldFont(number("fontsize", 9));
		ps.setListLineHeight(number("lineheight", 20));
		ps.setWrap(Boolean.TRUE.equals(getModel().getValue("wrap")));
		ps.setTitle(text("title", ""));
		ps.setAppId(parent() == null ? null : parent().getFormShowParameter().getAppId());
		return ps;
	}

	private String text(String key, String dflt) {
		Object v = getModel().getValue(key);
		return StringUtils.isBlank(v) ? dflt : v.toString();
	}

	private float number(String key, float dflt) {
		Object v = getModel().getValue(key);
		return v instanceof Number && ((Number) v).floatValue() != 0 ? ((Number) v).floatValue() : dflt;
	}

	private String printList(IFormView parent) {
		BillList list = parent.getControl("billlistap");
		List<IListColumn> columns = new ArrayList<>();
		for (IListColumn c : list.getShowListColumns()) {
			columns.add(typed((ListColumn) c, list.getEntityId()));
		}
		ListSelectedRowCollection selected = ((IListView) parent).getSelectedRows();
		QueryResult rows = selected.isEmpty() ? list.queryBatchData(0, MAX_ROWS)
				: list.getSelectedRowDatas(list.getListFields(), selected);
		// the grid's column widths and visibility as the user left them: none changed here
		Map<String, Object> columnSetting = new HashMap<>();
		columnSetting.put("cw", new HashMap<String, Object>());
		columnSetting.put("cv", new HashMap<String, Object>());
		return new ListPdfExporter(null, list.getEntityId()).export(columns, rows, columnSetting, paperSetting());
	}

	/** A list column of the kind its field shows (dates, numbers, combos, check boxes). */
	private static IListColumn typed(ListColumn c, String entityId) {
		IDataEntityProperty p = c.getSrcFieldProp();
		ListColumn t = p instanceof DateTimeProp ? new DateListColumn() : p instanceof DecimalProp ? new DecimalListColumn()
				: p instanceof ComboProp ? new ComboListColumn() : p instanceof BooleanProp ? new CheckBoxListColumn() : new ListColumn();
		t.setKey(c.getKey());
		t.setListFieldKey(c.getListFieldKey());
		t.setCaption(c.getCaption());
		t.setSrcFieldProp(p);
		t.setSeq(c.getSeq());
		t.setEntityName(entityId);
		return t;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	private String printReport(ReportView report) {
		ReportListModel model = report.getReportList().getReportModel();
		DynamicObjectCollection rows = model.getRowData(0, model.getRowCount());
		List<AbstractReportColumn> columns = report.getReportList().getColumns();
		List<ReportColumn> leaves = new ArrayList<>();
		for (AbstractReportColumn c : columns) {
			if (c instanceof ReportColumnGroup) {
				((ReportColumnGroup) c).getChildren().forEach(child -> leaves.add((ReportColumn) child));
			} else {
				leaves.add((ReportColumn) c);
			}
		}
		// the grid's column widths (by column id) as the user left them: none changed here
		Map<String, Object> columnSetting = new HashMap<>();
		columnSetting.put("cwg", new ArrayList<Map<String, Object>>());
		GridPdfExporter exporter = new GridPdfExporter();
		return exporter.export((List) leaves, rows, null, paperSetting(), columnSetting, (List) columns);
	}
}
