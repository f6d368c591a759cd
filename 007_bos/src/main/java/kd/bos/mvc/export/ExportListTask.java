/*
 * Exports the rows of a bill list view to a spreadsheet file as a background task, and reports
 * progress and a download link. export() first builds an ExportListContext through buildContext(),
 * which turns the visible grid columns and the user's saved settings into a tree of KeyValue
 * captions. exportRows() then reads data in batches of 10000, either for the selected rows or for
 * the whole filtered list, and passes each batch through formatRows() to the ListExporter.
 * formatRows() walks the caption tree for every row, formats each field by its column descriptor,
 * then applies field read rules and plugin-registered desensitizing. formatRows and the permission
 * and desensitizing helpers read the context field, so they rely on export() having set it first.
 */
package kd.bos.mvc.export;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.regex.Pattern;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.IListModel;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.FormatFieldData;
import kd.bos.entity.list.FormatRowData;
import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;
import kd.bos.entity.list.QueryResult;
import kd.bos.entity.list.column.AbstractColumnDesc;
import kd.bos.entity.list.column.AmountColumnDesc;
import kd.bos.entity.list.column.BaseDataColumnDesc;
import kd.bos.entity.list.column.BigIntColumnDesc;
import kd.bos.entity.list.column.BooleanColumnDesc;
import kd.bos.entity.list.column.ColumnDesc;
import kd.bos.entity.list.column.ComboColumnDesc;
import kd.bos.entity.list.column.DateTimeColumnDesc;
import kd.bos.entity.list.column.DecimalColumnDesc;
import kd.bos.entity.list.column.FlexColumnDesc;
import kd.bos.entity.list.column.IconColumnDesc;
import kd.bos.entity.list.column.IntegerColumnDesc;
import kd.bos.entity.list.column.NumberColumnDesc;
import kd.bos.entity.list.column.TextColumnDesc;
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.list.column.VoucherNoColumnDesc;
import kd.bos.entity.list.option.ListUserOption;
import kd.bos.entity.plugin.args.SensitiveArgs;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.DateTimeProp;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.filter.FilterContainer;
import kd.bos.form.ShowFormHelper;
import kd.bos.form.container.Container;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.ExportFileEvent;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.list.AvatarListColumn;
import kd.bos.list.BillList;
import kd.bos.list.DecimalListColumn;
import kd.bos.list.DynamicTextListColumn;
import kd.bos.list.IListColumn;
import kd.bos.list.IListView;
import kd.bos.list.ListColumn;
import kd.bos.list.ListColumnGroup;
import kd.bos.list.ListColumnType;
import kd.bos.list.ListFieldMeta;
import kd.bos.list.ListGridView;
import kd.bos.list.ListOperationColumn;
import kd.bos.list.ListShowParameter;
import kd.bos.list.MergeListColumn;
import kd.bos.list.SeqColumnType;
import kd.bos.list.TemplateTextListColumn;
import kd.bos.list.ViewCommonUtil;
import kd.bos.list.VoucherNoListColumn;
import kd.bos.list.plugin.AbstractListViewPluginProxy;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mservice.attachment.IAttachmentService;
import kd.bos.mvc.list.QueryBuilderFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.permission.api.FieldControlRule;
import kd.bos.permission.api.FieldControlRuleDto;
import kd.bos.permission.api.FieldControlRules;
import kd.bos.permission.api.PermissionService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;
import kd.bos.svc.util.PermissionParam;
import kd.bos.url.UrlService;

/**
 * <pre>
 * Export List Task.
 * </pre>
 * 
 */
public class ExportListTask extends ExportDataTask {

	/**
	 * Resource project names handed to ResManager.loadKDString; keys prefixed ExportDataTask and
	 * ExportBooleanProp load from the second one.
	 */
	private static final String BOS_FORM_MVC = "bos-form-mvc";
	private static final String BOS_EXPORT = "bos-export";
	private static Log log = LogFactory.getLog(ExportListTask.class);
	/**
	 * Characters matching this pattern are removed from every String cell value in formatRows,
	 * before masking and desensitizing.
	 */
	private static Pattern IgnoreStringPattern = Pattern.compile("[\\p{C}&&[^\\s]&&[^\n]&&[^\r][^\t]]");
	/**
	 * Characters removed from the generated export file name in buildContext; spaces are handled
	 * afterwards by BlankPattern.
	 */
	private static Pattern FileNamePattern = Pattern
			.compile("[\n`~!@#$%^&*()+=|{}':;',\\[\\]<>/?~！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]");
	/**
	 * Replaces each space left in the file name with an underscore, after FileNamePattern has run.
	 */
	private static Pattern BlankPattern = Pattern.compile(" ");
	/**
	 * Turns dots in list field keys into underscores when looking up saved column widths, e.g. key
	 * "org.name" is read as "org_name" under the container's "cw" object.
	 */
	private static Pattern DotPattern = Pattern.compile("\\.");
	/**
	 * Positions inside value arrays of length two or more: a decimal cell takes element 1 and a
	 * date-time cell element 0, whether the array comes from a column descriptor, FormatFieldData
	 * or formatCell.
	 */
	private static int DecimalValueIndex = 1;
	private static int DateTimeValueIndex = 0;

	/**
	 * Position of the column type in KeyValue.extend; template text, voucher number, merge,
	 * dynamic text and ordinary leaf captions all store their type there, while group captions
	 * carry no extend.
	 */
	private static int ExtendColTypeIndex = 0;

	/**
	 * Set by export() and read by exportRows, formatRows, getFieldControlRule, isSensitive and
	 * deSensitive.
	 */
	private ExportListContext context;
	/**
	 * Created in export() with the caption tree as its header; it receives each formatted batch
	 * through write and produces the file through flush.
	 */
	private ListExporter exporter;

	/**
	 * Export type code, also stored in the context by buildContext.
	 */
	@Override
	public String getExptType() {
		return "1";
	}

	@Override
	public void export() {
		log.info("kd.bos.mvc.export.ExportListTask export start ---------");
		// buildContext fires the plugin events and counts the rows, so it has to run before the
		// exporter that takes its captions is created.
		context = buildContext();
		if (context == null) {
			return;
		}
		String appId = ShowFormHelper.getBizAppId(getParentView().getFormShowParameter());
		// Field read rules are loaded once per export for the list's app and entity; null means no
		// rule applies and no cell is masked.
		FieldControlRules fieldControlRules = getFieldControlRules(appId, context.getBillList().getEntityType().getName());
		context.setFieldControlRules(fieldControlRules);
		exporter = new ListExporter(
				ResManager.loadKDString("列表数据", "ExportListTask_0", BOS_FORM_MVC, new Object[0]),
				context.getFieldCaptions(), true);
		// Reports the planned total with zero done before any batch is read.
		getExportProgress().feedbackProgress(context.getBillDataCount(), 0);

		getExportLogObj().set("total", context.getBillDataCount());
		exportRows();
		log.info("kd.bos.mvc.export.ExportListTask exporter.flush start ---------");
		// flush receives the plugin proxy and the event args prepared in buildContext and returns
		// the stored file's path, which is expanded to a full attachment URL for the export log.
		String url = exporter.flush(getListPluginProxy(), exportEventArgs);
		log.info("kd.bos.mvc.export.ExportListTask exporter.flush end ---------");
		url = UrlService.getAttachmentFullUrl(url);

		String attachId;
		// The attachment id in the download link depends on whether the attachment service checks
		// file permissions: if so, PermissionParam builds it from the entity's app, the entity and
		// the export log record; otherwise it is the log id and "bos_exportlog" joined by "@" and
		// Base64 encoded in UTF-8, e.g. log id 42 gives the Base64 text of "42@bos_exportlog".
		boolean checkFilePermission = ServiceFactory.getService(IAttachmentService.class).checkFilePermission();
		if (checkFilePermission) {
			String entityNum = context.getBillList().getEntityType().getName();
			String entityAppId = EntityMetadataCache.getDataEntityType(entityNum).getAppId();
			String logEntityNum = "bos_exportlog";
			Object logPkId = context.getLogId();
			String fileType = "";
			attachId = PermissionParam.genAttacId(entityAppId, entityNum, logEntityNum, logPkId, fileType);
		} else {
			attachId = context.getLogId() + "@" + "bos_exportlog";
			attachId = Base64.getEncoder().encodeToString(attachId.getBytes(StandardCharsets.UTF_8));
		}
		// The user gets the download link through progress feedback, while the log record keeps
		// the full attachment URL.
		String downloadUrl = UrlService.getDomainContextUrl() + "/attachment/download.do?attachId=" + attachId;
		getExportProgress().feedbackFileUrl(downloadUrl);
		getExportLogObj().set("downloadurl", url);
	}

	/**
	 * Streams rows into the exporter in batches of 10000 and keeps progress and the log's
	 * "complete" count current. With list fields set, it reads the selected rows slice by slice
	 * through getSelectedRowDatas. With list fields null, which buildContext chooses only when
	 * nothing is selected and export-all is on, it pages the whole filtered list through
	 * queryBatchData until a batch comes back empty.
	 */
	private void exportRows() {
		BillList billList = getBillList();
		MainEntityType listEntityType = getMainType();
		List<ListField> listFields = context.getListFields();
		Set<String> zeroShow = context.getZeroShow();
		List<KeyValue> fieldCaptions = context.getFieldCaptions();
		int start = 0;
		int batchSize = 10000;
		int totalRowCount = context.getSelectedRows().size();//勾选的数据量

		log.info(String.format("----按列表引出已勾选%s条数据",totalRowCount));
		// 1048576 is the row limit of an Excel sheet; the selected count is checked up front, so
		// an oversize export fails before any batch is read.
		if(totalRowCount >= 1048576){
			throw new KDBizException(String.format(ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。", "ExportDataTask_3",
					BOS_EXPORT, new Object[0]), 1048576));
		}

		int complete = 0;//当前已经导出完成的数量
		// Running sequence number carried across batches; formatRows numbers a batch from
		// startSeq+1, e.g. the second batch of 10000 rows starts at 10001.
		int startSeq = 0;
		QueryResult rows = null;
		// Collects the distinct "id" of every written row; progress reports its size, not the
		// written row count, so several rows sharing one id count once.
		Set<Object> idSet = new HashSet<>();
		if (listFields != null) {
			ListSelectedRowCollection subRowSelection = new ListSelectedRowCollection();
			while (start < context.getSelectedRows().size()) {
				// A value under the suspend cache key means the export was stopped; the key is
				// removed so it does not stop a later export, and the method returns without
				// setting the "complete" count.
				if (getExportSuspendAppCache().get(getExportSuspendCacheKey(), String.class) != null) {
					getExportSuspendAppCache().remove(getExportSuspendCacheKey());
					return;
				}
				// The end index is capped at totalRowCount, e.g. 25000 selected rows give the
				// slices 0-10000, 10000-20000 and 20000-25000.
				List<ListSelectedRow> subList = context.getSelectedRows().subList(start,
						Math.min(start + batchSize, totalRowCount));
				for (ListSelectedRow selectRow : subList) {
					subRowSelection.add(selectRow);
				}

				// subRowSelection holds only the current slice, because it is cleared at the end
				// of each pass.
				rows = billList.getSelectedRowDatas(listFields, subRowSelection);

				int rowCount = rows == null ? 0 : rows.getCollection().size();
				/**
				 * 基于批量查询的结果进行格式化，并且进行Excel写入
				 */
				if (rows != null) {
					exporter.write(formatRows(listEntityType, billList, zeroShow, rows, fieldCaptions, idSet, startSeq));
				}
				complete = idSet.size();
				startSeq += rowCount;
				getExportProgress().feedbackProgress(context.getBillDataCount(), complete);
				//按照当前批量的数量,加上前面已处理数量,预占下一批的数量;
				start += batchSize;
				subRowSelection.clear();//清空原数据;
			}
		} else {
			int rowCount;
			do {
				// Pages by offset: start moves by the number of rows actually returned, and the
				// loop ends on the first empty or null batch.
				rows = billList.queryBatchData(start, batchSize);
				rowCount = rows == null ? 0 : rows.getCollection().size();
				start += rowCount;
				// The limit is checked on the cumulative offset before the batch is written, so
				// the batch that would reach 1048576 rows is never exported.
				if (start >= 1048576) {
					throw new KDBizException(
							String.format(
									ResManager.loadKDString("本次需要导出的总数据行数超出Excel文件最大行数%s行，请合理设置过滤条件，分批导出。",
											"ExportDataTask_3", BOS_EXPORT, new Object[0]),
									1048576));
				}
				if (rows != null) {
					exporter.write(formatRows(listEntityType, billList, zeroShow, rows, fieldCaptions, idSet, startSeq));
				}
				complete = idSet.size();
				startSeq += rowCount;
				getExportProgress().feedbackProgress(context.getBillDataCount(), complete);
			} while (rowCount != 0);
		}
		getExportLogObj().set("complete", complete);
	}

	private void rearrangeListColumns(BillList billList, List<IListColumn> permListColumns) {
		for (Control item : billList.getItems()) {
			if (item instanceof ListGridView) {
				Container container = (Container) item;
				container.getItems().clear();
				for (IListColumn iListColumn : permListColumns) {
					container.getItems().add((Control) iListColumn);
				}
			}
		}
	}

	/**
	 * Gathers what the export needs from the list view into an ExportListContext. It fires the
	 * plugin's before-export-file and before-desensitive events here, so plugins can change the
	 * file event and register sensitive fields before any row is formatted.
	 */
	private ExportListContext buildContext() {
		BillList billList = getBillList();
		Set<String> zeroShow = new HashSet<>();
		FilterContainer filterContainer = getFilterContainer();
		if (filterContainer != null)
			filterContainer.bindData(null);
		// The shown-column key set limits which grid columns get a caption in prepareListHeader,
		// which also fills zeroShow with the decimal columns that keep zeros.
		Set<String> columns = prepareListColumns(billList);
		List<ListField> listFields = billList.getListFields();
		EntityType dataEntityType = billList.getListModel().getDataEntityType();
		List<KeyValue> fieldCaptions = prepareListHeader(billList, dataEntityType, columns, zeroShow);
		MainEntityType listEntityType = getMainType();
		LocalDate now = LocalDate.now();
		// The name is the localized prefix, the entity display name and an MMdd date;
		// FileNamePattern characters are removed and spaces become underscores, e.g. display name
		// "Sales Order" on March 7 ends in "_Sales_Order_0307".
		String fileName = String.format(ResManager.loadKDString("引出列表_%s_%02d%02d", "ExportListTask_1", BOS_FORM_MVC, new Object[0]),
				new Object[] { listEntityType.getDisplayName(), now.getMonthValue(), now.getDayOfMonth() });
		fileName = BlankPattern.matcher(FileNamePattern.matcher(fileName).replaceAll("")).replaceAll("_");
		exportEventArgs = new ExportFileEvent(getParentView(), getMainType(), fileName);
		SensitiveArgs sensitiveArgs = new SensitiveArgs(this);
		AbstractListViewPluginProxy proxy = getListPluginProxy();
		if (proxy != null) {
			proxy.fireBeforeExportFile(exportEventArgs);
			proxy.fireBeforeDesensitive(sensitiveArgs);
		}
		int billDataCount = 0;
		ListSelectedRowCollection selectedRows = billList.getSelectedRows();
		Object[] selectIds = selectedRows.getPrimaryKeyValues();
		// No selection with export-all off leaves billDataCount at 0 and keeps the list fields
		// set, so exportRows loops over an empty selection and writes no rows.
		boolean isNoSelect = (selectIds == null || selectIds.length == 0);
		boolean defaultExportAll = isDefaultExportListAll();
		if (!isNoSelect) {
			// Counts distinct primary keys, so several selected entry rows of one bill count once,
			// matching the distinct ids exportRows reports as progress.
			billDataCount = (new HashSet(Arrays.asList(selectIds))).size();
		} else if (defaultExportAll) {
			// For export-all, the list model gets the current filter, key fields and list fields
			// before exportRows pages the list.
			IListModel listModel = billList.getListModel();
			listModel.setFilterParameter(billList.generalFilterParameter());
			listModel.setNeedKeyFields(true);
			listModel.setListFields(listFields);
			IListDataProvider provider = listModel.getProvider();
			QueryBuilder qb = QueryBuilderFactory.createQueryBuilder(provider, 0, 1,
					provider.isCustomListDataProvider());

			qb.setFilters(billList.generalFilterParameter().getQFilters().toArray(new QFilter[0]));
			log.info("----开始执行列表引出----准备条件----" + JSON.toJSONString(qb.getFilters()));
			// 总数取自列表模型中上一次查询的结果
			billDataCount = billList.getListModel().getBillDataCount();
		}
		String mainEntityDisplayName = getParentView().getFormShowParameter().getCaption();
		// List fields are set to null exactly in the export-all case, which is how exportRows
		// chooses its paging branch.
		return (new ExportListContext()).setLogId(getExportLogObj().getPkValue())
				.setFileName(fileName).setBillDataCount(billDataCount)
				.setMainEntityDisplayName(mainEntityDisplayName).setBillList(billList)
				.setListEntityType(listEntityType).setZeroShow(zeroShow).setFieldCaptions(fieldCaptions)
				.setListFields((isNoSelect && defaultExportAll) ? null : listFields).setSelectedRows(selectedRows)
				.setExptType(getExptType()).setListPageId(getParentView().getPageId()).setSensitiveArgs(sensitiveArgs);
	}

	/**
	 * Collects the list field key of every shown column except operation columns; a dynamic text
	 * column is keyed by its control key instead, as prepareListHeader and buildFieldCaption key
	 * that column.
	 */
	private Set<String> prepareListColumns(BillList billList) {
		Set<String> listColumns = new HashSet<>();
		for (IListColumn col : billList.getShowListColumns()) {
			if (col instanceof ListOperationColumn)
				continue;
			if (col instanceof DynamicTextListColumn) {
				listColumns.add(((DynamicTextListColumn) col).getKey());
				continue;
			}

			listColumns.add(col.getListFieldKey());
		}
		return listColumns;
	}

	/**
	 * Builds the caption tree that the exporter writes as its header and that formatRows walks for
	 * every row. A group becomes KeyValue(key, KeyValue(name, children)), a merge column
	 * KeyValue(field key, KeyValue(caption, children)) with extend [merge type, width, "default"],
	 * and a leaf column KeyValue(field key, caption) with extend [column type, width, align],
	 * where width is the user's saved width or 0.
	 */
	private List<KeyValue> prepareListHeader(BillList billList, EntityType entityType,
			Set<String> columns, Set<String> zeroShow) {
		// Saved list settings under this form's setting key; column widths are read from
		// settings[containerKey].cw.
		String json = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
				getParentView().getFormShowParameter().getSettingKey());
		JSONObject settings = JSON.parseObject(json);
		Map<String, Boolean> userConfigColumnSettings = new LinkedHashMap<>(16);
		// The user's per-form column visibility, computed with the current lookup state, overrides
		// a column's own flag in isListColumnVisible; each entry needs "visible" and
		// "listFieldKey" values.
		for (Map<String, Object> listFieldsControlColumn : getListFieldsControlColumns()) {
			int visibleValue = Integer.parseInt(listFieldsControlColumn.get("visible").toString());
			userConfigColumnSettings.put(listFieldsControlColumn.get("listFieldKey").toString(), 
					ViewCommonUtil.getListColumnVisible(true, isLookup(), visibleValue));
		}
		boolean hideSeq = billList.getListUserOption().isHideSeq();
		List<Control> containers = billList.getItems();
		Container gridView = null;
		String listGridViewKey = billList.getListGridViewKey();
		// The grid is found by listGridViewKey; a control with that key has to exist among the
		// list's items for the code below to run.
		for (Control c : containers) {
			if (c.getKey().equals(listGridViewKey))
				gridView = (Container) c;
		}
		List<KeyValue> fieldCaptions = new ArrayList<>();

		List<Control> items = gridView.getItems();

		//可能存在动态定义的插件列.
		Map<String, Control> pluginItems = new LinkedHashMap<>();
		BeforeCreateListColumnsArgs createColumns = billList.getBeforeCreateListColumnsArgs();
		if (createColumns != null) {
			for (IListColumn col : createColumns.getListColumns()) {
				if (col == null)
					continue;
				// Plugin columns with no parent or parented to this grid are appended after the
				// grid's items, skipping any key the grid already holds; the linked map keeps the
				// plugin order.
				if (col.getParent() == null || col.getParent().getKey().equalsIgnoreCase(listGridViewKey)) {
					Control c = (Control) col;
					pluginItems.put(c.getKey(), c);
				}
			}
			for (Control c : items) {
				pluginItems.remove(c.getKey());
			}
			items.addAll(pluginItems.values());
		}
		//存储字段的排序信息
		Map<String, Integer> order = new HashMap<>((int) (gridView.getItems().size() / 0.75 + 1));
		// At the top level, groups recurse with the shown-column filter, merge columns recurse
		// without it, and leaf columns must be in the shown-column set; groups and merges with no
		// child captions are dropped.
		for (Control col : gridView.getItems()) {
			if (col instanceof ListOperationColumn)
				continue;
			if (col instanceof ListColumnGroup) {
				ListColumnGroup groupColumn = (ListColumnGroup) col;
				if (!isListColumnVisible(entityType, userConfigColumnSettings, groupColumn))
					continue;
				List<KeyValue> captions = getContainerCaption(entityType, settings, userConfigColumnSettings,
						groupColumn.getItems(), columns, zeroShow, hideSeq, order);
				if (!captions.isEmpty())
					fieldCaptions.add(
							new KeyValue(groupColumn.getKey(), new KeyValue("" + groupColumn.getName(), captions)));
				continue;
			}
			if (col instanceof MergeListColumn) {
				MergeListColumn mergeColumn = (MergeListColumn) col;
				if (!isListColumnVisible(entityType, userConfigColumnSettings, mergeColumn))
					continue;
				List<KeyValue> captions = getContainerCaption(entityType, settings, userConfigColumnSettings,
						mergeColumn.getItems(), null, zeroShow, hideSeq, order);
				if (!captions.isEmpty()) {
					JSONObject widthObj = (settings == null || mergeColumn.getParent() == null) ? null
							: settings.getJSONObject(mergeColumn.getParent().getKey());
					widthObj = (widthObj == null) ? null : widthObj.getJSONObject("cw");
					// With no saved width, a merge column is sized at 16 per character of its
					// direct leaf captions, e.g. child captions "Code" and "Name" give 128; nested
					// group or merge children add nothing because their value is not a String.
					int mLen = (widthObj == null) ? 0
							: widthObj.getIntValue(DotPattern.matcher(mergeColumn.getListFieldKey()).replaceAll("_"));
					if (mLen == 0) {
						for (KeyValue m : captions) {
							if (m.value instanceof String)
								mLen += ((String) m.value).length() * 16;
						}
					}
					fieldCaptions.add(new KeyValue(mergeColumn.getListFieldKey(),
							new KeyValue("" + mergeColumn.getCaption(), captions),
							new Object[] { Integer.valueOf(ListColumnType.MergeColumn.getValue()),
									Integer.valueOf(mLen), "default" }));
				}
				continue;
			}
			if (col instanceof IListColumn) {
				String fieldKey = ((IListColumn) col).getListFieldKey();
				if (col instanceof DynamicTextListColumn)
					fieldKey = col.getKey();
				if (columns != null && !columns.contains(fieldKey)) {
					continue;
				}

				KeyValue caption = buildFieldCaption(entityType, (IListColumn) col, settings,
						userConfigColumnSettings, zeroShow, hideSeq, order);
				if (caption != null)
					fieldCaptions.add(caption);
			}
		}
		sort(fieldCaptions, order);
		return fieldCaptions;
	}
	/**
	 * Orders captions by grid seq, with "fseq" placed first; captions without an order entry
	 * compare equal to the others, and List.sort is stable, so they keep their relative place.
	 */
	private void sort(List<KeyValue> fieldCaptions, Map<String, Integer> order) {
		fieldCaptions.sort((c1, c2) -> {
			if (StringUtils.equals(c1.key, c2.key)) {
				return 0;
			}
			if ("fseq".equals(c1.key)) {
				return -1;
			}
			if ("fseq".equals(c2.key)) {
				return 1;
			}

			Integer order1 = order.get(c1.key);
			Integer order2 = order.get(c2.key);
			if ((order1 != null) && (order2 != null)) {
				if (!order1.equals(order2)) {
					return order1 > order2 ? 1 : -1;
				}
			}
			return 0;
		});
		// Children of groups and merges are sorted by the same rules; dynamic text captions hold a
		// list of field key strings rather than KeyValues, so they are skipped.
		for (KeyValue sub : fieldCaptions) {
			if (!(sub.value instanceof KeyValue)) {
				continue;
			}
			if (!(((KeyValue) sub.value).value instanceof List)) {
				continue;
			}
			//动态文本列,无需递归排序
			if (sub.extend != null && ListColumnType.DynamicTextList.getValue() == ((Integer) sub.extend[ExtendColTypeIndex]).intValue()) {
				continue;
			}
			sort((List<KeyValue>) ((KeyValue) sub.value).value, order);
		}
	}
	/**
	 * Returns null, so callers drop the column, for the entity sequence column when the user hides
	 * it, for avatar columns and for invisible columns. As side effects it records the column seq
	 * in order and, for decimal columns set to show zero, adds the field key to zeroShow.
	 */
	private KeyValue buildFieldCaption(EntityType entityType, IListColumn listColumn, JSONObject settings,
			Map<String, Boolean> userConfigColumnSettings, Set<String> zeroShow, boolean hideSeq,
			Map<String, Integer> order) {
		if ((listColumn.getSeqColType() == SeqColumnType.EntitySeq && hideSeq) || listColumn instanceof AvatarListColumn)
			return null;
		if (!isListColumnVisible(entityType, userConfigColumnSettings, (Control) listColumn))
			return null;
		JSONObject widthObj = (settings == null || listColumn.getParent() == null) ? null
				: settings.getJSONObject(listColumn.getParent().getKey());
		widthObj = (widthObj == null) ? null : widthObj.getJSONObject("cw");
		if (StringUtils.isNotBlank(listColumn.getListFieldKey())) {
			order.put(listColumn.getListFieldKey(), Integer.valueOf(listColumn.getSeq()));
		}
		// A dynamic text caption's value is the list of its field keys;
		// formatDynamicTextListColumn later fills each "{key}" of the format expression from them.
		if (listColumn instanceof DynamicTextListColumn) {
			DynamicTextListColumn txtListColumn = (DynamicTextListColumn) listColumn;
			List<String> items = new ArrayList<>(10);
			for (ListFieldMeta listFld : txtListColumn.getListFieldMetas()) {
				items.add(listFld.getKey());
			}
			return new KeyValue(((DynamicTextListColumn) listColumn).getKey(),
					new KeyValue("" + txtListColumn.getCaption(), items),
					//KeyValue extend[0]:自定义扩展字段,表示该字段的列表类型,比如动态文本列
					new Object[] { Integer.valueOf(ListColumnType.DynamicTextList.getValue()) });
		}
		if (listColumn instanceof TemplateTextListColumn) {
			TemplateTextListColumn templateTextColumn = (TemplateTextListColumn) listColumn;
			// A missing key or caption is written onto the column itself, as "templatetext" and a
			// localized default caption, so the column keeps them afterwards.
			if (templateTextColumn.getListFieldKey() == null)
				templateTextColumn.setListFieldKey("templatetext");
			if (templateTextColumn.getCaption() == null)
				templateTextColumn.setCaption(new LocaleString(
						ResManager.loadKDString("模式文本列", "ExportListTask_2", BOS_FORM_MVC, new Object[0])));

			return new KeyValue(templateTextColumn.getListFieldKey(), "" + templateTextColumn.getCaption(),
					new Object[] { Integer.valueOf(templateTextColumn.getColType()),
							Integer.valueOf((widthObj == null) ? 0
									: widthObj.getIntValue(
											DotPattern.matcher(templateTextColumn.getListFieldKey()).replaceAll("_"))),
							templateTextColumn.getTextAlign() });
		}
		if (listColumn instanceof VoucherNoListColumn) {
			VoucherNoListColumn voucherNo = (VoucherNoListColumn) listColumn;
			// Voucher number columns are keyed and ordered by control key; formatRows and
			// formatNormalColumn map them to the "$vouchernolistcolumn$" field when no field has
			// that key.
			order.put(voucherNo.getKey(), voucherNo.getSeq());
			return new KeyValue(voucherNo.getKey(), "" + voucherNo.getCaption(),
					new Object[] { Integer.valueOf(ListColumnType.VoucherNo.getValue()), Integer
							.valueOf((widthObj == null) ? 0
									: widthObj.getIntValue(DotPattern.matcher(voucherNo.getKey()).replaceAll("_"))),
							voucherNo.getTextAlign() });
		}
		if (listColumn instanceof DecimalListColumn && ((DecimalListColumn) listColumn).isZeroShow())
			zeroShow.add(listColumn.getListFieldKey());
		int colType = listColumn.getColType();

		// A column whose source is a field or base data property with client type "number" is
		// written with column type 2 instead of its own.
		if (listColumn instanceof ListColumn) {
			IDataEntityProperty prop = ((ListColumn) listColumn).getSrcFieldProp();
			if (prop != null)
				if ((prop instanceof FieldProp && "number".equals(((FieldProp) prop).getClientType()))
						|| (prop instanceof BasedataProp && "number".equals(
								((BasedataProp) prop).getClientType(listColumn.getListFieldKey())))) {
					colType = 2;
				}
		}
		return new KeyValue(listColumn.getListFieldKey(), "" + listColumn.getCaption(),
				new Object[] { Integer.valueOf(colType),
						Integer.valueOf((widthObj == null) ? 0
								: widthObj.getIntValue(
										DotPattern.matcher(listColumn.getListFieldKey()).replaceAll("_"))),
						getAlign(listColumn) });
	}

	private String getAlign(IListColumn listColumn) {
		// 未设置对齐方式时,按字段类型取默认对齐
		String align = listColumn.getTextAlign();
		// Combo fields default to center, date-time fields to left and decimal fields to right;
		// other fields keep the blank or "default" value.
		if ((StringUtils.isBlank(align) || "default".equalsIgnoreCase(align)) && listColumn instanceof ListColumn) {
			if (((ListColumn) listColumn).getSrcFieldProp() instanceof ComboProp) {
				align = "center";
			} else if (((ListColumn) listColumn).getSrcFieldProp() instanceof DateTimeProp) {
				align = "left";
			} else if (((ListColumn) listColumn).getSrcFieldProp() instanceof DecimalProp) {
				align = "right";
			}
		}
		return align;
	}

	/**
	 * Recursive form of the top-level loop in prepareListHeader for the children of a group or
	 * merge column, sharing its settings, zeroShow and order. A null columns set accepts every
	 * leaf; unlike the top level, a nested merge column is skipped unless columns contains its
	 * field key.
	 */
	private List<KeyValue> getContainerCaption(EntityType entityType, JSONObject settings,
			Map<String, Boolean> userConfigColumnSettings, List<Control> items, Set<String> columns,
			Set<String> zeroShow, boolean hideSeq, Map<String, Integer> order) {
		List<KeyValue> itemCaptions = new ArrayList<>();
		for (Control c : items) {
			if (c instanceof ListOperationColumn)
				continue;
			if (c instanceof ListColumnGroup) {
				ListColumnGroup groupColumn = (ListColumnGroup) c;
				if (!isListColumnVisible(entityType, userConfigColumnSettings, groupColumn))
					continue;

				List<KeyValue> captions = getContainerCaption(entityType, settings, userConfigColumnSettings,
						groupColumn.getItems(), columns, zeroShow, hideSeq, order);
				if (!captions.isEmpty()) {
					KeyValue groupCaption = new KeyValue(groupColumn.getKey(),
							new KeyValue("" + groupColumn.getName(), captions));
					itemCaptions.add(groupCaption);
				}
				continue;
			}
			if (c instanceof MergeListColumn) {
				MergeListColumn mergeColumn = (MergeListColumn) c;
				if (!isListColumnVisible(entityType, userConfigColumnSettings, mergeColumn))
					continue;
				if (!columns.contains(((IListColumn) c).getListFieldKey()))
					continue;

				List<KeyValue> captions = getContainerCaption(entityType, settings, userConfigColumnSettings,
						mergeColumn.getItems(), null, zeroShow, hideSeq, order);
				if (!captions.isEmpty()) {
					JSONObject widthObj = (settings == null || mergeColumn.getParent() == null) ? null
							: settings.getJSONObject(mergeColumn.getParent().getKey());
					widthObj = (widthObj == null) ? null : widthObj.getJSONObject("cw");
					int mLen = (widthObj == null) ? 0
							: widthObj.getIntValue(DotPattern.matcher(mergeColumn.getListFieldKey()).replaceAll("_"));
					if (mLen == 0) {
						for (KeyValue m : captions) {
							if (m.value instanceof String)
								mLen += ((String) m.value).length() * 16;
						}
					}
					KeyValue mergeCaption = new KeyValue(mergeColumn.getListFieldKey(),
							new KeyValue("" + mergeColumn.getCaption(), captions),
							new Object[] { Integer.valueOf(ListColumnType.MergeColumn.getValue()),
									Integer.valueOf(mLen), "default" });
					itemCaptions.add(mergeCaption);
				}
				continue;
			}
			if (c instanceof IListColumn && (columns == null || columns.contains(((IListColumn) c).getListFieldKey()))) {
				KeyValue caption = buildFieldCaption(entityType, (IListColumn) c, settings, userConfigColumnSettings,
						zeroShow, hideSeq, order);
				if (caption != null) {
					itemCaptions.add(caption);
				}
			}
		}
		return itemCaptions;
	}

	/**
	 * A saved user setting for the key decides first; otherwise the column's visible flag, read as
	 * not lookup, and isListColumnHidden must both allow it. Groups are keyed by control key and
	 * only their visible flag is checked.
	 */
	private boolean isListColumnVisible(EntityType entityType, Map<String, Boolean> userConfigColumnSettings,
			Control listColumn) {
		String listFieldKey = null;
		int visibleValue = 0;
		if (listColumn instanceof IListColumn) {
			listFieldKey = ((IListColumn) listColumn).getListFieldKey();
			visibleValue = ((IListColumn) listColumn).getVisible();
		} else if (listColumn instanceof MergeListColumn) {
			listFieldKey = ((MergeListColumn) listColumn).getListFieldKey();
			visibleValue = ((MergeListColumn) listColumn).getVisible();
		} else if (listColumn instanceof ListColumnGroup) {
			listFieldKey = ((ListColumnGroup) listColumn).getKey();
			visibleValue = ((ListColumnGroup) listColumn).getVisible();
		}
		Boolean configColumnVisible = userConfigColumnSettings != null ? userConfigColumnSettings.get(listFieldKey) : null;
		if (configColumnVisible != null) {
			return configColumnVisible;
		}

		boolean listColumnVisible = ViewCommonUtil.getListColumnVisible(true, false, visibleValue);
		if (!listColumnVisible) {
			return false;
		}
		boolean lisColumnHidden = false;
		if (listColumn instanceof IListColumn) {
			lisColumnHidden = ((IListColumn) listColumn).isListColumnHidden(entityType, true, false);
		} else if (listColumn instanceof MergeListColumn) {
			lisColumnHidden = ((MergeListColumn) listColumn).isListColumnHidden(entityType, true, false);
		} else if (listColumn instanceof ListColumnGroup) {
		}
		return listColumnVisible && !lisColumnHidden;
	}

	/**
	 * Reads the user's setting stored under the bill form id as a list of maps; a blank setting
	 * yields an empty list, so no override applies.
	 */
	private List<Map<String, Object>> getListFieldsControlColumns() {
		String setting = UserConfigServiceHelper.getSetting(Long.parseLong(RequestContext.get().getUserId()),
				((IListView) getParentView()).getBillFormId());

		if (StringUtils.isNotBlank(setting)) {
			return SerializationUtils.fromJsonStringToList(setting, Map.class);
		}

		return new ArrayList<>();
	}

	private boolean isVisibleColumn(Map<String, Boolean> userListColumnsVisibleMap, IListColumn listColumn,
			boolean isLookUp) {
		Boolean userListColumnVisible = userListColumnsVisibleMap.get(listColumn.getListFieldKey());
		boolean listColumnVisible = ViewCommonUtil.getListColumnVisible(true, isLookUp, listColumn.getVisible());
		return userListColumnVisible != null ? userListColumnVisible.booleanValue() : listColumnVisible;
	}

	private boolean isValidListColumn(BillList billList, IListColumn col) {
		boolean isEntrySeq = billList.getListUserOption().isShowEntrySeq();
		if (col.getSeqColType() == SeqColumnType.EntitySeq)
			return false;
		return (isEntrySeq || col.getSeqColType() != SeqColumnType.EntryEntitySeq);
	}

	private List<Control> filterColumns(List<Control> items) {
		List<Control> columns = new ArrayList<>();
		for (Control ctl : items) {
			if (!(ctl instanceof IListColumn) && !(ctl instanceof ListColumnGroup))
				continue;
			columns.add(ctl);
		}
		return columns;
	}

	/**
	 * 是否为查看/选择状态
	 */
	private boolean isLookup() {
		IListView listView = (IListView) getParentView();
		ListShowParameter listShowParameter = (ListShowParameter) listView.getFormShowParameter();
		return listShowParameter.isLookUp();
	}

	/**
	 * Turns one query batch into cell rows in caption order. Each caption adds one cell, or for
	 * groups and merges one per element; the row index i selects the matching entry of
	 * getFormatRowDatas, so that list must follow the collection's order. startSeq is the number
	 * of rows in earlier batches.
	 */
	private List<List<Object>> formatRows(MainEntityType listEntityType, BillList billList, Set<String> zeroShow,
										  QueryResult rows, List<KeyValue> fieldCaptions, Set<Object> idSet, int startSeq) {

		List<List<Object>> dataRows = new ArrayList<>();

		List<FormatRowData> formatRowDatas = rows.getFormatRowDatas();
		// Maps visible select fields by key; a caption with no matching field is handled below as
		// a dynamic text, voucher number, group or merge caption.
		Map<String, ListField> fieldMapping = buildFieldMapping(
				billList.getListModel().getProvider().getVisibleSelectFieldList());

		//是否展示序号
		boolean showSeq = !billList.getListModel().getProvider().getListUserOption().isHideSeq();
		//结果集中是否存在序号
		boolean existSeq = rows.getCollection().getDynamicObjectType().getProperty("seq") != null;
		boolean existFSeq = rows.getCollection().getDynamicObjectType().getProperty("fseq") != null;
		//是否隐藏小数点后的0
		ListUserOption listUserOption = billList.getListUserOption();
		if (listUserOption == null) {
			listUserOption = new ListUserOption();
		}
		// Trailing zeros are stripped unless the user's list option shows zeros; a missing option
		// falls back to the default of a new ListUserOption.
		boolean stripTrailingZeros = !listUserOption.isShowZero();
		int i = 0;
		FormatObject format = InteServiceHelper
				.getUserFormat(Long.parseLong(RequestContext.get().getUserId()));

		String mainOrg = listEntityType.getMainOrg();
		long mainOrgId = 0L;
		for (DynamicObject row : rows.getCollection()) {
			// Sequence numbers are rewritten so they run on across batches instead of restarting
			// with each query.
			if (showSeq) {
				if (existSeq) {
					row.set("seq", ++startSeq);
				} else if (existFSeq) {
					row.set("fseq", ++startSeq);
				}
			}
			idSet.add(row.get("id"));

			NumberFormatProvider numFormat = rows.getNumberFormatProvider();

			// mainOrgId is declared outside the loop, so a row without a main org reuses the id of
			// the last row that had one, or 0 before any.
			if (StringUtils.isNotBlank(mainOrg) && row.getDynamicObject(mainOrg) != null)
				mainOrgId = ((Long) row.getDynamicObject(mainOrg).getPkValue()).longValue();
			// Read rules are merged for the row's org on every row; a null rule, returned when no
			// rules were loaded, lets every field through.
			FieldControlRule fieldControlRule = getFieldControlRule(mainOrgId);

			List<Object> rowData = new ArrayList<>(10);


			for (KeyValue kv : fieldCaptions) {
				ListField f = fieldMapping.get(kv.key);
				// Voucher number captions fall back to the "$vouchernolistcolumn$" field.
				if(f == null){
					if (kv.extend == null || kv.extend.length <= 0
							|| ((Integer) kv.extend[ExtendColTypeIndex]).intValue() != ListColumnType.VoucherNo.getValue()) {
					}else{
						f = fieldMapping.get("$vouchernolistcolumn$");
					}
				}
				Object value = null;
				//动态文本展示列
				if (f == null && kv.extend != null && kv.extend.length > 0
						&& ((Integer) kv.extend[ExtendColTypeIndex]).intValue() == ListColumnType.DynamicTextList
						.getValue()) {
					value = "";
				} else if (f instanceof DynamicTextListField) {
					String formatExp = ((DynamicTextListField) f).getFormatExpression();
					value = formatDynamicTextListColumn(listEntityType, formatRowDatas, format, numFormat, zeroShow, kv,
							fieldMapping, row, i, formatExp);
				} else if (f != null) {
					value = formatNormalColumn(listEntityType, formatRowDatas, format, numFormat, zeroShow, kv, f, row,
							i, stripTrailingZeros);
				} else if (kv.value instanceof KeyValue) {
					value = formatComplexColumn(listEntityType, formatRowDatas, format, numFormat, zeroShow, kv,
							fieldMapping, row, i);
				} else {
					// A caption with no field and a plain caption value adds no cell.
					continue;
				}

				if (value instanceof String) {
					value = IgnoreStringPattern.matcher((CharSequence) value).replaceAll("");
				}
				//字段行级控制的脱敏判断
				if (!isCanExport(fieldControlRule, kv.key.split("\\.")[0])) {
					if (value instanceof List) {
						List listValue = (List) value;
						for (Object obj : listValue) {
							rowData.add("******");
						}
					} else {
						rowData.add("******");
					}
				} else {//字段脱敏处理
					// Lists from group and merge captions are spread into separate cells; their
					// elements are desensitized only when the caption key itself is sensitive.
					if (value instanceof List) {
						if (isSensitive(kv.key)) {
							List listValue = (List) value;
							for (Object obj : listValue) {
								rowData.add(deSensitive(kv.key, obj));
							}
						} else {
							rowData.addAll((List) value);
						}
					} else {
						value = deSensitive(kv.key, value);
						rowData.add(value);
					}
				}
			}
			dataRows.add(rowData);
			i++;
		}
		return dataRows;
	}

	/**
	 * Formats one cell from the raw row value, then may overwrite it with the list's preformatted
	 * value taken from FormatRowData at index i.
	 */
	private static Object formatNormalColumn(MainEntityType listEntityType, List<FormatRowData> formatRowDatas,
			FormatObject format, NumberFormatProvider numFormat, Set<String> zeroShow, KeyValue kv, ListField f,
			DynamicObject row, int i, boolean stripTrailingZeros) {
		AbstractColumnDesc columnDesc = f.getColumnDesc(row.getDynamicObjectType(), listEntityType.getMainOrg(),
				isSpecialFormat(f));
		columnDesc.setUserFormat(format);
		Object value = formatExportValue(row, columnDesc, numFormat, zeroShow.contains(kv.key), stripTrailingZeros);
		FormatRowData formatRow = formatRowDatas.get(i);
		if (formatRow != null) {
			// Base data descriptors are unwrapped so the type checks below see the inner field's
			// descriptor.
			if (columnDesc instanceof BaseDataColumnDesc)
				columnDesc = ((BaseDataColumnDesc) columnDesc).getColumnDesc();
			FormatFieldData formatData = formatRow.get(kv.key);
			if (formatData == null && (kv.extend != null && kv.extend.length > 0
					&& ((Integer)kv.extend[ExtendColTypeIndex]).intValue() ==  ListColumnType.VoucherNo.getValue())) {
				formatData = formatRow.get("$vouchernolistcolumn$");
			}
			Object fmtval = (formatData != null) ? formatData.getFieldValue() : null;
			// A blank preformatted value keeps the raw result. Otherwise time values become
			// HH:mm:ss text, decimal types take element 1 only when the raw value was null,
			// date-time arrays take element 0, and text, voucher number or still-null values take
			// the preformatted value as is.
			if (!StringUtils.isBlank(fmtval)) {
				if (columnDesc instanceof TimeColumnDesc) {
					value = ExportListTask.formatTimeStr(((Integer) fmtval).intValue());
				} else if (columnDesc instanceof DecimalColumnDesc || columnDesc instanceof AmountColumnDesc
						|| columnDesc instanceof BigIntColumnDesc || columnDesc instanceof IntegerColumnDesc) {
					if (value == null && fmtval instanceof Object[] && ((Object[]) fmtval).length >= 2)
						value = ((Object[]) fmtval)[DecimalValueIndex];
				} else if (columnDesc instanceof DateTimeColumnDesc && fmtval != null && fmtval.getClass().isArray()) {
					if (fmtval instanceof Object[] && ((Object[]) fmtval).length >= 2)
						fmtval = ((Object[]) fmtval)[DateTimeValueIndex];
					value = fmtval;
				} else if (columnDesc instanceof VoucherNoColumnDesc || columnDesc instanceof TextColumnDesc
						|| value == null) {
					value = fmtval;
				}
			}
		}
		return value;
	}

	/**
	 * Formats a count of seconds as HH:mm:ss with hours wrapping at 24: 3725 gives "01:02:05" and
	 * 90000 gives "01:00:00"; a negative input gives an empty string.
	 */
	private static String formatTimeStr(int time) {
		if (time < 0)
			return "";
		int second = time % 60;
		time /= 60;
		int minute = time % 60;
		time /= 60;
		int hour = time % 24;
		return String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(hour), Integer.valueOf(minute),
				Integer.valueOf(second) });
	}

	/**
	 * Flattens a group or merge caption into cell values, depth first in caption order. For a
	 * merge caption the values are joined into one cell by single spaces, skipping blank ones,
	 * e.g. "A01", "" and "Steel" give "A01 Steel".
	 */
	@SuppressWarnings("unchecked")
	private static List<Object> formatComplexColumn(MainEntityType listEntityType, List<FormatRowData> formatRowDatas,
			FormatObject format, NumberFormatProvider numFormat, Set<String> zeroShow, KeyValue kv,
			Map<String, ListField> fieldMapping, DynamicObject row, int i) {
		List<Object> values = new ArrayList();
		for (KeyValue k : (List<KeyValue>) ((KeyValue) kv.value).value) {
			if (k.value instanceof KeyValue) {
				List<Object> subValues = formatComplexColumn(listEntityType, formatRowDatas, format, numFormat,
						zeroShow, k, fieldMapping, row, i);
				values.addAll(subValues);
				continue;
			}
			convertValue(listEntityType, formatRowDatas, format, numFormat, k, row, fieldMapping, values, zeroShow, i);
		}
		if (kv.extend != null && ListColumnType.MergeColumn.getValue() == ((Integer) kv.extend[ExtendColTypeIndex]).intValue()) {
			StringBuilder sb = new StringBuilder();
			for (Object v : values) {
				if (StringUtils.isNotBlank(v)) {
					if (sb.length() != 0)
						sb.append(' ');
					sb.append(v);
				}
			}
			return Collections.singletonList(sb.toString());
		}
		return values;
	}

	/**
	 * Appends one value for a leaf caption, always with trailing zeros stripped. A null raw value
	 * falls back to the preformatted value, where a decimal equal to zero becomes null unless the
	 * key is in zeroShow, and a null still takes a cell. The key has to exist both in fieldMapping
	 * and in the row's FormatRowData.
	 */
	private static void convertValue(MainEntityType listEntityType, List<FormatRowData> formatRowDatas,
			FormatObject format, NumberFormatProvider numFormat, KeyValue k, DynamicObject row,
			Map<String, ListField> fieldMapping, List<Object> values, Set<String> zeroShow, int i) {
		Object value;
		AbstractColumnDesc columnDesc = fieldMapping.get(k.key)
				.getColumnDesc(row.getDynamicObjectType(), listEntityType.getMainOrg(),
						isSpecialFormat(fieldMapping.get(k.key)));
		columnDesc.setUserFormat(format);


		value = formatExportValue(row, columnDesc, numFormat, zeroShow.contains(k.key), true);
		if (value != null) {
			values.add(value);
		} else {
			value = formatRowDatas.get(i).get(k.key).getFieldValue();
			if (StringUtils.isNotBlank(value)) {
				if (columnDesc instanceof BaseDataColumnDesc)
					columnDesc = ((BaseDataColumnDesc) columnDesc).getColumnDesc();
				if (columnDesc instanceof DecimalColumnDesc || columnDesc instanceof AmountColumnDesc
						|| columnDesc instanceof BigIntColumnDesc || columnDesc instanceof IntegerColumnDesc) {
					if (value.getClass().isArray() && ((Object[]) value).length >= 2)
						value = ((Object[]) value)[DecimalValueIndex];
					if (StringUtils.isNotBlank(value)
							&& BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0
							&& !zeroShow.contains(k.key))
						value = null;
				} else if (columnDesc instanceof DateTimeColumnDesc && value.getClass().isArray()
						&& ((Object[]) value).length >= 2) {
					value = ((Object[]) value)[DateTimeValueIndex];
				}
			}
			values.add(value);
		}
	}

	/**
	 * Fills the format expression by replacing each "{key}" with that key's formatted value, e.g.
	 * "{number}-{name}" with "A01" and "Bolt" gives "A01-Bolt"; a key without a value is replaced
	 * by an empty string, and a null expression starts from an empty string.
	 */
	private static Object formatDynamicTextListColumn(MainEntityType listEntityType,
			List<FormatRowData> formatRowDatas, FormatObject format, NumberFormatProvider numFormat,
			Set<String> zeroShow, KeyValue kv, Map<String, ListField> fieldMapping, DynamicObject row, int i,
			String formatExp) {
		Object value = null;
		String v = (formatExp == null) ? "" : formatExp;
		for (String k : (List<String>) ((KeyValue) kv.value).value) {
			AbstractColumnDesc columnDesc = fieldMapping.get(k).getColumnDesc(row.getDynamicObjectType(),
					listEntityType.getMainOrg(), isSpecialFormat(fieldMapping.get(k)));
			columnDesc.setUserFormat(format);

			value = formatExportValue(row, columnDesc, numFormat, zeroShow.contains(k), true);
			if (value != null) {
				v = v.replace(String.format("{%s}", new Object[] { k }), value.toString());
				continue;
			}
			// Without a raw value the preformatted value is used, unwrapped for decimals and
			// date-times as in convertValue.
			value = formatRowDatas.get(i).get(k).getFieldValue();
			if (StringUtils.isNotBlank(value)) {
				if (columnDesc instanceof BaseDataColumnDesc)
					columnDesc = ((BaseDataColumnDesc) columnDesc).getColumnDesc();
				if (columnDesc instanceof DecimalColumnDesc || columnDesc instanceof AmountColumnDesc
						|| columnDesc instanceof BigIntColumnDesc || columnDesc instanceof IntegerColumnDesc) {
					if (value.getClass().isArray() && ((Object[]) value).length >= 2)
						value = ((Object[]) value)[DecimalValueIndex];
					if (BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0 && !zeroShow.contains(k))
						value = null;
				} else if (columnDesc instanceof DateTimeColumnDesc && value.getClass().isArray()
						&& ((Object[]) value).length >= 2) {
					value = ((Object[]) value)[DateTimeValueIndex];
				}
			}
			v = v.replace(String.format("{%s}", new Object[] { k }), (value != null) ? value.toString() : "");
		}
		return v;
	}

	/**
	 * Turns a column's raw value into its export value by descriptor type; a blank raw value is
	 * returned unchanged. Flex values become their non-blank aliases joined by "; ", combos their
	 * item names, times HH:mm:ss, icon and picture columns empty text, booleans their check style
	 * text, and base data values are handled through their inner descriptor.
	 */
	private static Object formatExportValue(DynamicObject dr, AbstractColumnDesc col,
			NumberFormatProvider numberFormatProvider, boolean zeroShow, boolean stripTrailingZeros) {
		Object value = col.getValue(dr);
		if (StringUtils.isNotBlank(value)) {
			if (col instanceof FlexColumnDesc) {
				// 自由辅助字段单列时，获取别名
				FlexColumnDesc flexColumnDesc = (FlexColumnDesc) col;
				@SuppressWarnings("unchecked")
				List<Map<String, Object>> flexValues = FlexValueFormatUtils
						.getListDisplayValue(dr, (FlexProp) flexColumnDesc.getFieldProp(),
								flexColumnDesc.getBasePropKey());
				List<String> displayValues = new ArrayList<>();
				for (Map<String, Object> item : flexValues) {
					String alias = (String) item.get("alias");
					if (StringUtils.isNotBlank(alias)) {
						displayValues.add(alias);
					}
				}
				value = String.join("; ", displayValues);
			} else if (col instanceof ComboColumnDesc) {
				value = formatComboItems((ComboColumnDesc) col, value);
			} else if (col instanceof TimeColumnDesc) {
				value = ExportListTask.formatTimeStr(((Integer) value).intValue());
			} else if (col instanceof DecimalColumnDesc || col instanceof AmountColumnDesc
					|| col instanceof BigIntColumnDesc || col instanceof IntegerColumnDesc) {
				// Decimal types take element 1 of a value array; zero becomes an empty cell unless
				// zeroShow is set.
				if (value instanceof Object[] && ((Object[]) value).length >= 2)
					value = ((Object[]) value)[DecimalValueIndex];
				if (StringUtils.isNotBlank(value)) {
					BigDecimal bigDecimal = new BigDecimal(value.toString());
					if (!zeroShow && BigDecimal.ZERO.compareTo(bigDecimal) == 0) {
						value = "";
					} else if (numberFormatProvider != null) {
						NumberPrecision numberPrecision = numberFormatProvider.getFormatPrecision(
								((ColumnDesc) col).getFieldProp().getName(),
								dr);
						if (numberPrecision != null) {
							// Grouping is switched off so the text compared and measured below has
							// no separators, and it is restored before the object is returned.
							boolean groupingUsed = numberPrecision.isGroupingUsed();
							numberPrecision.setGroupingUsed(false);

							// 有效位数超过15位时,仅在格式化结果与原值相等时取其文本
							if (isDecimalTooBig(numberPrecision.toString())) {
								// If the formatted result differs from the raw value, the raw
								// value is kept.
								if (numberPrecision.getResult()
										.compareTo(new BigDecimal(value.toString())) == 0) {
									numberPrecision.setStripTrailingZeros(stripTrailingZeros);
									value = numberPrecision.toString();
								}
							} else {
								// 去掉末尾的0后,按减少的位数同步调整精度
								int currLen = numberPrecision.toString().length();
								if (stripTrailingZeros) {
									numberPrecision.setResult(new BigDecimal(numberPrecision.toString()));
									numberPrecision.setStripTrailingZeros(stripTrailingZeros);
									// E.g. "12.3400" has 7 characters and "12.34" has 5, so the
									// precision drops by 2, from 4 to 2.
									int diffPrecision = currLen - numberPrecision.toString().length();
									numberPrecision.setPrecision(numberPrecision.getPrecision() - diffPrecision);
								}
								numberPrecision.setGroupingUsed(groupingUsed);

								// The cell value here is the NumberPrecision object itself, not
								// its text.
								value = numberPrecision;
							}

						}
					} else {
						if (stripTrailingZeros) {
							// toPlainString keeps the plain form after stripping, e.g. 100 strips
							// to 1E+2 but is written as 100, and 1.50 becomes 1.5.
							value = new BigDecimal(bigDecimal.stripTrailingZeros().toPlainString());
						}
					}
				}
			} else if (col instanceof DateTimeColumnDesc && value.getClass().isArray()) {
				if (((Object[]) value).length >= 2)
					value = ((Object[]) value)[DateTimeValueIndex];
			} else if (col instanceof IconColumnDesc || (col instanceof ColumnDesc
					&& ((ColumnDesc) col).getSrcFieldProp() instanceof PictureProp)) {
				value = "";
			} else if (col instanceof BooleanColumnDesc) {
				value = formatBooleanColumn((BooleanColumnDesc) col, value);
			} else if (col instanceof BaseDataColumnDesc) {
				// For base data fields the inner descriptor decides: combos map to names, booleans
				// and pictures as above, date-time arrays take element 0, and numbers are read
				// from the referenced base data object.
				AbstractColumnDesc columnDesc = ((BaseDataColumnDesc) col).getColumnDesc();
				if (columnDesc instanceof ComboColumnDesc)
					value = formatComboItems((ComboColumnDesc) columnDesc, value);

				if (columnDesc instanceof BooleanColumnDesc) {
					value = formatBooleanColumn((BooleanColumnDesc) columnDesc, value);
				} else if (columnDesc instanceof ColumnDesc
						&& ((ColumnDesc) columnDesc).getSrcFieldProp() instanceof PictureProp) {
					value = "";
				} else {
					if (columnDesc instanceof DateTimeColumnDesc && value.getClass().isArray()) {
						if (((Object[]) value).length >= 2) {
							value = ((Object[]) value)[DateTimeValueIndex];
						}
					} else if (columnDesc instanceof NumberColumnDesc) {
						// The number is read again from the base data object held by the field,
						// not taken from the column's value.
						DynamicObject basedataObj = (DynamicObject) ((BaseDataColumnDesc) col).getFieldProp()
								.getValue(dr);
						value = formatBasedataNumberColumn((NumberColumnDesc) columnDesc, basedataObj, zeroShow);
					}
				}
			}
		}
		return value;
	}

	/**
	 * 格式化复选框的值
	 */
	private static Object formatBooleanColumn(BooleanColumnDesc columnDesc, Object value) {
		if (value instanceof Boolean) {
			// Show style 0 writes a check mark for true and nothing for false; any other style
			// writes the column's true and false titles, defaulting to localized yes and no; a
			// non-Boolean value is returned unchanged.
			if (columnDesc.getCheckBoxItemShowStyle() == 0L) {
				return Boolean.TRUE.equals(value) ? "√" : "";
			} else {
				Object otitle = columnDesc.getOTitle();
				if (otitle == null) {
					otitle = ResManager.loadKDString("是", "ExportBooleanProp_0", BOS_EXPORT, new Object[0]);
				}
				Object xtitle = columnDesc.getXTitle();
				if (xtitle == null) {
					xtitle = ResManager.loadKDString("否", "ExportBooleanProp_1", BOS_EXPORT, new Object[0]);
				}
				return Boolean.TRUE.equals(value) ? otitle : xtitle;
			}
		} else
			return value;
	}

	/**
	 * 格式化基础资料中的数值
	 */
	private static Object formatBasedataNumberColumn(NumberColumnDesc numberCol, DynamicObject dr, boolean zeroShow) {
		IDataEntityProperty prop = numberCol.getFieldProp();
		Object value = null;
		if (prop != null && dr != null)
			value = prop.getValueFast(dr);

		// A missing property or object, a blank value, or zero without zeroShow gives an empty
		// cell; otherwise formatCell formats the number, and element 1 is taken from an array
		// result.
		if (StringUtils.isBlank(value)
				|| (!zeroShow && BigDecimal.ZERO.compareTo(new BigDecimal(value.toString())) == 0)) {
			value = "";
		} else {
			value = numberCol.formatCell(dr, value, true);
			if (value instanceof Object[] && ((Object[]) value).length >= 2) {
				value = ((Object[]) value)[DecimalValueIndex];
			}
		}

		return value;
	}

	/**
	 * 处理枚举值
	 */
	private static Object formatComboItems(ComboColumnDesc col, Object value) {
		// A single combo matches the item whose value equals the stored value, a multi combo every
		// item whose value occurs in the stored string; matched names are joined by spaces, and
		// with no match the raw value is returned.
		List<String> desc = new ArrayList<>();
		boolean isMulCombo = col.getComboProp() instanceof MulComboProp;
		for (ValueMapItem item : col.getComboProp().getComboItems()) {
			if (isMulCombo ? ((String) value).contains(item.getValue()) : item.getValue().equals(value)) {
				desc.add(item.getName().toString());
			}
		}

		return desc.isEmpty() ? value : String.join(" ", desc);
	}

	private static Map<String, ListField> buildFieldMapping(List<ListField> listFields) {
		// A later field with the same key replaces the earlier one.
		Map<String, ListField> mapping = new HashMap<>(16);
		for (ListField f : listFields) {
			mapping.put(f.getKey(), f);
		}
		return mapping;
	}

	/**
	 * 1.自定义精度字段 小数，大数 2.类型为icon 3.类型为图片 4.自由辅助字段
	 */
	private static boolean isSpecialFormat(ListField listField) {
		// The result is passed to getColumnDesc when the descriptor for each cell is built.
		IDataEntityProperty srcProp = listField.getSrcFieldProp();
		return (srcProp instanceof DecimalProp || srcProp instanceof IconProp
				|| srcProp instanceof PictureProp || srcProp instanceof FlexProp);
	}

	/**
	 * Counts the digits of a plain decimal string after dropping the point, the zeros after the
	 * last nonzero fraction digit and a leading minus, and reports more than 15. "1234.5600"
	 * counts 6, "-1234567890123456.00" counts 16 and returns true, and integer trailing zeros
	 * count, so "1000" counts 4.
	 */
	public static boolean isDecimalTooBig(String decimalStr) {
		int i = decimalStr.lastIndexOf('.');
		int j = decimalStr.length();
		if (i >= 0) {
			// 跳过小数点
			j--;
			while ((j > i) && (decimalStr.charAt(j) == '0'))
				--j;
		}
		// 跳过负号"-"
		if (decimalStr.startsWith("-")) {
			j--;
		}

		return j > 15;
	}

	/**
	 * Returns null when the app id is blank or the permission service has no rule entries for the
	 * user, app and form, so callers can treat null as no restriction.
	 */
	private static FieldControlRules getFieldControlRules(String appId, String formId) {
		long userId = Long.parseLong(RequestContext.get().getUserId());
		if (StringUtils.isBlank(appId)) {
			return null;
		}
		PermissionService permissionService = ServiceFactory.getService(PermissionService.class);
		FieldControlRules fieldControlRules = permissionService.getFieldControlRules(userId, appId, formId);
		if (fieldControlRules != null && fieldControlRules.getFieldControlRuleDtos() != null
				&& !fieldControlRules.getFieldControlRuleDtos().isEmpty()) {
			return fieldControlRules;
		}
		return null;
	}

	/**
	 * 获取指定组织下的字段控制规则
	 */
	private FieldControlRule getFieldControlRule(long orgId) {
		FieldControlRules fieldControlRules = context.getFieldControlRules();
		if (fieldControlRules == null) {
			return null;
		}
		// Builds a fresh rule on each call by merging the rule sets of every entry that names the
		// org as main org, or as a sub-org of an entry that includes sub-orgs; org id 0 merges all
		// entries. An org that no entry matches gets an empty rule that blocks nothing.
		FieldControlRule fieldControlRule = new FieldControlRule();
		fieldControlRule.setCanNotReadRuleFields(new ArrayList<>());
		fieldControlRule.setCanNotWriteRuleFields(new ArrayList<>());
		fieldControlRule.setCanNotReadFields(new HashSet<>());
		fieldControlRule.setCanNotWriteFields(new HashSet<>());
		if (orgId != 0L) {
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				if (Objects.equals(listField.getMainOrgId(), orgId) || (listField.getIncludeSubOrg() &&
						listField.getSubOrgId().contains(orgId))) {
					FieldControlRule temp = listField.getFieldControlRule();
					if (temp != null) {
						fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
						fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
						fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
						fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
					}
				}
			}
		} else {
			for (FieldControlRuleDto listField : fieldControlRules.getFieldControlRuleDtos()) {
				FieldControlRule temp = listField.getFieldControlRule();
				if (temp != null) {
					fieldControlRule.getCanNotReadRuleFields().addAll(temp.getCanNotReadRuleFields());
					fieldControlRule.getCanNotWriteRuleFields().addAll(temp.getCanNotWriteRuleFields());
					fieldControlRule.getCanNotReadFields().addAll(temp.getCanNotReadFields());
					fieldControlRule.getCanNotWriteFields().addAll(temp.getCanNotWriteFields());
				}
			}
		}
		return fieldControlRule;
	}

	/**
	 * 判断是否可引出
	 *
	 * @param fieldControlRule
	 * @param fieldKey
	 */
	private boolean isCanExport(FieldControlRule fieldControlRule, String fieldKey) {
		if (fieldControlRule == null) {
			return true;
		}
		// Only the can-not-read field set blocks export; the write sets are not consulted.
		return !fieldControlRule.getCanNotReadFields().contains(fieldKey);
	}

	/**
	 * 判断是否需要脱敏的字段
	 *
	 * @param field
	 */
	private boolean isSensitive(String field) {
		// Asks the SensitiveArgs created in buildContext, which the plugin received in its
		// before-desensitive event.
		SensitiveArgs sensitiveArgs = context.getSensitiveArgs();
		if (sensitiveArgs == null) {
			return false;
		}
		return sensitiveArgs.contain(field);
	}

	/**
	 * 脱敏处理
	 *
	 * @param field 数据字段
	 * @param value 实际的值
	 */
	private Object deSensitive(String field, Object value) {
		if (value == null) {
			return value;
		}
		if (!isSensitive(field)) {
			return value;
		}
		SensitiveArgs sensitiveArgs = context.getSensitiveArgs();
		SensitiveArgs.SensitiveRule rule = sensitiveArgs.getRule(field);
		String exportVal = value.toString();
		// A field rule is used only when its regex matches the whole text, and then every match is
		// replaced; otherwise the SensitiveArgs default function handles the text. For a sensitive
		// field the result is a String, and null passes through unchanged.
		if (rule != null && Pattern.matches(rule.regex, exportVal)) {
			exportVal = exportVal.replaceAll(rule.regex, rule.replacement);
		} else {
			exportVal = sensitiveArgs.getDesensitiveFun().handle(field, exportVal);
		}
		return exportVal;
	}
}
