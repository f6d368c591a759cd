/*
 * Runs one list export as a background task and reports progress and the result back to the list
 * page and the user. run reads every input from the shared ExportListContext and opens the export
 * log. exportRows pulls rows in batches of 500, either by paging through the whole BillList or by
 * walking the selected rows. Each batch goes through formatRows, which picks a formatter per
 * column and falls back to the list's pre-formatted row data whenever formatExportValue yields
 * null. The finished file is flushed, its URL is written to the log, and a message-center notice
 * goes to the current user.
 */
package kd.bos.mvc.export;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.context.RequestContext;
import kd.bos.data.ExportLogHelper;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.NumberFormatProvider;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.DynamicTextListField;
import kd.bos.entity.datamodel.KeyValue;
import kd.bos.entity.datamodel.ListField;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.datamodel.NumberPrecision;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.list.FormatRowData;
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
import kd.bos.entity.list.column.TimeColumnDesc;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IconProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PictureProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.flex.FlexValueFormatUtils;
import kd.bos.list.BillList;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.servicehelper.inte.InteServiceHelper;
import kd.bos.servicehelper.workflow.MessageCenterServiceHelper;
import kd.bos.url.UrlService;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class ListExportRunnable implements Runnable {

	private static Log log = LogFactory.getLog(ListExportRunnable.class);

	/**
	 * Holds every export input; the deprecated constructors build it with chained setters and only
	 * the exporter is kept outside it.
	 */
	private ExportListContext ctx;
	/**
	 * May stay null until run, which then creates a default exporter from the field captions; when
	 * supplied, the caller's exporter is used as-is.
	 */
	private ListExporter exporter;

	@Deprecated
	public ListExportRunnable(BillList billList, ListExporter exporter,
			MainEntityType listEntityType, Set<String> zeroShow,
			List<KeyValue> fieldCaptions, String fileName,
			List<ListField> listFields, Object logId) {
		// The exporter is assigned after the delegating call because this(...) must come first and
		// ExportListContext does not carry an exporter.
		this(new ExportListContext().setLogId(logId).setFileName(fileName)
				.setBillList(billList).setListEntityType(listEntityType)
				.setZeroShow(zeroShow).setFieldCaptions(fieldCaptions)
				.setListFields(listFields));
		this.exporter = exporter;
	}

	@Deprecated
	public ListExportRunnable(BillList billList, MainEntityType listEntityType,
			Set<String> zeroShow, List<KeyValue> fieldCaptions, String fileName,
			List<ListField> listFields, Object logId) {
		// Passes a null exporter so run builds the default one.
		this(billList, null, listEntityType, zeroShow, fieldCaptions, fileName,
				listFields, logId);
	}

	/**
	 * The context must already hold the log id, file name, bill list, entity type, captions,
	 * zero-show set and selected rows before run is called.
	 */
	public ListExportRunnable(ExportListContext expCtx) {
		ctx = expCtx;
	}

	/**
	 * Reads the context once into locals. Any Throwable, not just exceptions, is caught so the
	 * page cache and export log always learn of a failure.
	 */
	public void run() {
		Object logId = ctx.getLogId();
		String mainEntityDisplayName = ctx.getMainEntityDisplayName();
		int billDataCount = ctx.getBillDataCount();
		String expttype = ctx.getExptType();
		String fileName = ctx.getFileName();
		List<ListField> listFields = ctx.getListFields();
		BillList billList = ctx.getBillList();
		MainEntityType listEntityType = ctx.getListEntityType();
		Set<String> zeroShow = ctx.getZeroShow();
		List<KeyValue> fieldCaptions = ctx.getFieldCaptions();

		// Cache of the list page, keyed by page id; the list page reads progress counts and the
		// "error" marker from it under the log id.
		PageCache listCache = new PageCache(ctx.getListPageId());
		try {
			// 记录导出任务开始执行
			ExportLogHelper.create(logId, mainEntityDisplayName, billDataCount,
					expttype);

			log.info("----开始执行列表引出----" + fileName);
			// Lazy creation lets the newer constructor work without an exporter. The sheet title
			// is a localized resource string.
			if (this.exporter == null) {
				this.exporter = new ListExporter(ResManager.loadKDString(
						"列表数据", "ListExportRunnable_0", "bos-export"),
						fieldCaptions, true);
				log.info("----开始执行列表引出----构造exporter");
			}
			exportRows(billList, listEntityType, listFields, zeroShow,
					fieldCaptions, listCache, logId);
			// flush must come after all batches are written; its result is turned into a full
			// attachment URL and handed to notifyDownload together with the user id of the current
			// request context.
			String url = UrlService.getAttachmentFullUrl(this.exporter.flush(listEntityType, fileName));
			notifyDownload(logId, listEntityType, url, Long.valueOf(RequestContext.get().getUserId()));

		} catch (Throwable e) {
			log.error(e);
			// Overwrites any progress count with "error" so the page stops waiting for a number.
			listCache.put(logId.toString(), "error");
			// A KDBizException message is shown to the user verbatim; any other failure gets a
			// generic localized message and the details go only to the server log.
			ExportLogHelper
					.logAll(
							logId,
							null,
							e instanceof KDBizException ? e.getMessage()
									: ResManager
											.loadKDString("引出失败，请查日志分析",
													"ListExportRunnable_1",
													"bos-export"));
		} finally {
			// Runs on success and failure alike, so this run's running marker is cleared in either
			// case.
			listCache.remove("CacheKey_LIST_EXPORT_RUNNING");
		}
	}

	private void exportRows(BillList billList,
			MainEntityType listEntityType, List<ListField> listFields,
			Set<String> zeroShow, List<KeyValue> fieldCaptions,
			PageCache listCache, Object logId) {
		// Moves by rows actually returned in full mode and by the full batch size in selection
		// mode.
		int start = 0;
		int batchSize = 500;
		// Read in both modes, so getSelectedRows must return a non-null list even when the whole
		// list is exported.
		int selectedRowCount = ctx.getSelectedRows().size();
		QueryResult rows = null;
		// Collects row ids across all batches; its size is the count of distinct ids, so several
		// rows sharing one id count once in progress.
		Set<Object> idSet = new HashSet(16);
		if (listFields == null) {
			while (true) {
				log.info("----开始执行列表引出----全部");
				rows = billList.queryBatchData(start, batchSize);
				// A null result or an empty page ends the full export; a short page is still
				// written before the next query returns empty.
				if ((rows == null) || rows.getCollection().isEmpty()) {
					break;
				}

				start += rows.getCollection().size();
				log.info("----开始执行列表引出----格式化" + rows.getCollection().size());
				List<List<Object>> dataRows = formatRows(listEntityType, billList,
						zeroShow, rows, fieldCaptions, idSet);
				log.info("----开始执行列表引出----格式化完成");
				this.exporter.write(dataRows);
				listCache.put(logId.toString(), Integer.toString(idSet.size()));
			}
		} else {
			ListSelectedRowCollection subRowSelection = new ListSelectedRowCollection();
			// Splits the selection into windows [start, min(start+500, count)). For 1234 selected
			// rows the windows are 0–500, 500–1000 and 1000–1234.
			while (start < selectedRowCount) {
				for (ListSelectedRow selectRow : ctx.getSelectedRows()
						.subList(start,
								Math.min(start + batchSize, selectedRowCount))) {
					subRowSelection.add(selectRow);
				}
				log.info("----开始执行列表引出----勾选");

				rows = billList.getSelectedRowDatas(listFields, subRowSelection);
				// A null result or collection skips writing for this window but still advances to
				// the next one.
				if ((rows != null) && (rows.getCollection() != null)) {
					log.info("----开始执行列表引出----从列表取数"
							+ rows.getCollection().size());
					this.exporter.write(formatRows(listEntityType, billList, zeroShow, rows,
							fieldCaptions, idSet));
				}
				int idSetSize = idSet.size();
				listCache.put(
						logId.toString(),
						Integer.toString(ctx.getBillDataCount() == idSetSize ? idSetSize - 1
								: idSetSize));
				start += batchSize;
				// The same collection object is reused for every window, so it must be emptied
				// before the next window is added.
				subRowSelection.clear();
			}
		}
		// The final count is always the expected bill count, whatever the number of distinct ids
		// seen.
		listCache.put(logId.toString(), Integer.toString(ctx.getBillDataCount()));
		ExportLogHelper.log(logId,ctx.getBillDataCount());
	}

	/**
	 * Stores the download URL in the export log with an empty message, then sends one message to
	 * the single given user. The content is the raw URL, the tag is the entity's display name, and
	 * the content link opens this log's record in the bos_exportlog form.
	 */
	private void notifyDownload(Object logId, MainEntityType mainEntityType,
			String url, Long uid) {
		log.info("----开始执行列表引出----写日志");
		ExportLogHelper.logAll(logId, url, "");
		log.info("----开始执行列表引出----写日志完成");

		MessageInfo messageInfo = new MessageInfo();
		StringBuilder yzjMessage = new StringBuilder();
		yzjMessage.append(url);

		messageInfo
				.setTitle(ResManager.loadKDString(
						"引出已完成，请复制下载链接在新页签中打开",
						"ListExportRunnable_2", "bos-export"));
		messageInfo.setTag(mainEntityType.getDisplayName().toString());
		messageInfo.setContent(yzjMessage.toString());
		messageInfo.setMessageType("message");
		messageInfo.setUserIds(Collections.singletonList(uid));
		messageInfo.setContentUrl(UrlService.getDomainContextUrl()
				+ "/ierp/index.html?formId=bos_exportlog&pkId=" + logId);

		MessageCenterServiceHelper.sendMessage(messageInfo);
	}

	/**
	 * Keeps the old public signature by passing a fresh id set that is thrown away afterwards.
	 */
	@Deprecated
	public static List<List<Object>> formatRows(
			MainEntityType listEntityType, BillList billList,
			Set<String> zeroShow, QueryResult rows,
			List<KeyValue> fieldCaptions) {
		return formatRows(listEntityType, billList, zeroShow, rows,
				fieldCaptions, new HashSet(16));
	}

	/**
	 * 辅助方法，格式化数据
	 * 
	 * @param rows 列表单行数据
	 * @param fieldCaptions 导出的列
	 * @param idSet 已格式化行的id集合
	 */
	private static List<List<Object>> formatRows(
			MainEntityType listEntityType, BillList billList,
			Set<String> zeroShow, QueryResult rows,
			List<KeyValue> fieldCaptions, Set<Object> idSet) {
		List<List<Object>> dataRows = new ArrayList();
		List<FormatRowData> formatRowDatas = rows.getFormatRowDatas();
		// Keyed by field key over the list's visible select fields. A caption key not found here
		// is treated as a composite column.
		Map<String, ListField> fieldMapping = buildFieldMapping(billList
				.getListModel().getProvider().getVisibleSelectFieldList());
		// Index into formatRowDatas, which is read in step with rows.getCollection(); both lists
		// must share one order and length.
		int i = 0;
		// 基础日期、金额等默认格式
		FormatObject format = InteServiceHelper.getUserFormat(Long
				.parseLong(RequestContext.get().getUserId()));
		for (DynamicObject row : rows.getCollection()) {
			idSet.add(row.get("id"));
			NumberFormatProvider numFormat = rows.getNumberFormatProvider();
			List<Object> rowData = new ArrayList(10);
			for (KeyValue kv : fieldCaptions) {
				Object value = null;
				// Three cases: an unknown key is handled as a composite column, a dynamic text
				// field fills a template, and any other field is formatted as a single column.
				ListField f = fieldMapping.get(kv.key);
				if (f == null) {
					value = formatComplexColumn(listEntityType, formatRowDatas,
							format, numFormat, zeroShow, kv, fieldMapping, row,
							i);
				} else if ((f instanceof DynamicTextListField)) {
					String formatExp = ((DynamicTextListField) f)
							.getFormatExpression();
					value = formatDynamicTextListColumn(listEntityType,
							formatRowDatas, format, numFormat, zeroShow, kv,
							fieldMapping, row, i, formatExp);
				} else {
					value = formatNormalColumn(listEntityType, formatRowDatas,
							format, numFormat, zeroShow, kv, f, row, i);
				}
				// 替换不可见字符
				if (value instanceof String) {
					value = ((String) value).replaceAll(
							"[\\p{C}&&[^\\s]&&[^\n]&&[^\r][^\t]]", "");
				}
				rowData.add(value);
			}
			dataRows.add(rowData);
			i++;
		}
		return dataRows;
	}

	/**
	 * 辅助方法，格式化普通列的数据
	 * 
	 * @param kv 当前导出的列
	 * @param f list列模型
	 * @param row 列表单行数据
	 * @param i 当前行在本批数据中的序号
	 */
	private static Object formatNormalColumn(MainEntityType listEntityType,
			List<FormatRowData> formatRowDatas, FormatObject format,
			NumberFormatProvider numFormat, Set<String> zeroShow, KeyValue kv,
			ListField f, DynamicObject row, int i) {
		Object value;
		// The special-format flag from isSpecialFormat is passed in, so decimal, icon, picture and
		// flex source fields get their own descriptors.
		AbstractColumnDesc columnDesc = f.getColumnDesc(
				row.getDynamicObjectType(), listEntityType.getMainOrg(),
				isSpecialFormat(f));
		// The user's date and number format must be set before formatExportValue reads through the
		// descriptor.
		columnDesc.setUserFormat(format);
		value = formatExportValue(row, columnDesc, numFormat,
				zeroShow.contains(kv.key));
		// Only a null result falls back to the list's formatted cell; a blank string from
		// formatExportValue is kept. A null column value or a negative time gives null.
		if (value == null) {
			FormatRowData formatRow = formatRowDatas.get(i);
			value = formatRow.get(kv.key).getFieldValue();
			if (StringUtils.isNotBlank(value)) {
				// A base-data column is judged by its inner descriptor, so a base-data decimal
				// gets the numeric handling below.
				if ((columnDesc instanceof BaseDataColumnDesc)) {
					columnDesc = ((BaseDataColumnDesc) columnDesc)
							.getColumnDesc();
				}
				if ((((columnDesc instanceof DecimalColumnDesc))
						|| ((columnDesc instanceof AmountColumnDesc))
						|| ((columnDesc instanceof BigIntColumnDesc))
						|| ((columnDesc instanceof IntegerColumnDesc)))
						&& (value.getClass().isArray())
						&& (((Object[]) value).length >= 2)) {
					// For a numeric pair such as {a, "0"} the second element "0" is used; since it
					// is zero it becomes null unless the key is in zeroShow.
					value = ((Object[]) value)[1];
				}
				if ((columnDesc instanceof TimeColumnDesc)) {
					// The fallback value must be an Integer here, or the cast fails.
					value = formatTimeStr((Integer) value);
				} else if ((((columnDesc instanceof DecimalColumnDesc))
						|| ((columnDesc instanceof AmountColumnDesc))
						|| ((columnDesc instanceof BigIntColumnDesc))
						|| ((columnDesc instanceof IntegerColumnDesc)))
						&& BigDecimal.ZERO.compareTo(new BigDecimal(value
								.toString())) == 0 && !zeroShow.contains(kv.key)) {
					value = null;
				} else if (((columnDesc instanceof DateTimeColumnDesc))
						&& (value.getClass().isArray())
						&& (((Object[]) value).length >= 2)) {
					value = ((Object[]) value)[0];
				}
			}
		}
		return value;
	}

	/**
	 * Treats the value as seconds and wraps hours at 24. 3725 gives 01:02:05, 90000 gives
	 * 01:00:00, and any negative value gives null.
	 */
	private static String formatTimeStr(int time) {
		if (time < 0) {
			return null;
		}
		int second = time % 60;
		time /= 60;
		int minute = time % 60;
		time /= 60;
		int hour = time % 24;
		return String.format("%02d:%02d:%02d", new Object[] { Integer.valueOf(hour), Integer.valueOf(minute), Integer.valueOf(second) });
	}

	/**
	 * 辅助方法，格式化由多个字段组合而成的列的数据
	 * 
	 * @param kv 当前导出的列
	 * @param fieldMapping 字段标识与list列模型的映射
	 * @param row 列表单行数据
	 * @param i 当前行在本批数据中的序号
	 */
	private static Object formatComplexColumn(MainEntityType listEntityType,
			List<FormatRowData> formatRowDatas, FormatObject format,
			NumberFormatProvider numFormat, Set<String> zeroShow, KeyValue kv,
			Map<String, ListField> fieldMapping, DynamicObject row, int i) {
		Object value = null;
		// A composite caption carries a KeyValue whose value is the list of sub-field keys. Each
		// sub-key must be in fieldMapping, or the lookup below throws.
		if ((kv.value instanceof KeyValue)) {
			String v = "";
			for (String k : (List<String>) ((KeyValue) kv.value).value) {
				AbstractColumnDesc columnDesc = fieldMapping
						.get(k).getColumnDesc(row.getDynamicObjectType(),
						listEntityType.getMainOrg(),
						isSpecialFormat(fieldMapping.get(k)));
				columnDesc.setUserFormat(format);
				value = formatExportValue(row, columnDesc, numFormat,
						zeroShow.contains(k));
				if (value != null) {
					// Each non-null part is prefixed with a space, so two parts "A" and "B" give "
					// A B" and a column with no parts gives "".
					v = v + " " + value;
				} else {
					value = formatRowDatas.get(i).get(k).getFieldValue();
					if (StringUtils.isNotBlank(value)) {
						if ((columnDesc instanceof BaseDataColumnDesc)) {
							columnDesc = ((BaseDataColumnDesc) columnDesc)
									.getColumnDesc();
						}
						if ((((columnDesc instanceof DecimalColumnDesc))
								|| ((columnDesc instanceof AmountColumnDesc))
								|| ((columnDesc instanceof BigIntColumnDesc)) || ((columnDesc instanceof IntegerColumnDesc)))) {
							if ((value.getClass().isArray())
									&& (((Object[]) value).length >= 2)) {
								value = ((Object[]) value)[1];
							}
							// In this fallback, zero suppression checks the composite column's
							// key, while formatExportValue above checked the sub-key.
							if (BigDecimal.ZERO.compareTo(new BigDecimal(value
									.toString())) == 0) {
								if (!zeroShow.contains(kv.key))
									value = null;
							}
						} else if (((columnDesc instanceof DateTimeColumnDesc))
								&& (value.getClass().isArray())
								&& (((Object[]) value).length >= 2)) {
							value = ((Object[]) value)[0];
						}
					}
					if (value != null) {
						v = v + " " + value;
					}
				}
			}
			value = v;
		} else {
			// Not composite: the list's pre-formatted value is exported unchanged.
			FormatRowData formatRow = formatRowDatas.get(i);
			value = formatRow.get(kv.key).getFieldValue();
		}
		return value;
	}
	
	/**
	 * Fills a template in which each sub-field key appears as {key}. With template "{a}/{b}", a
	 * formatted as "X" and b null, the result is "X/". A null template starts from "". kv.value
	 * must be a KeyValue holding the key list.
	 */
	private static Object formatDynamicTextListColumn(MainEntityType listEntityType,
			List<FormatRowData> formatRowDatas, FormatObject format,
			NumberFormatProvider numFormat, Set<String> zeroShow, KeyValue kv,
			Map<String, ListField> fieldMapping, DynamicObject row, int i, String formatExp) {
		Object value = null;
		String v = formatExp == null ? "" : formatExp;
		for (String k : (List<String>) ((KeyValue) kv.value).value) {
			AbstractColumnDesc columnDesc = fieldMapping
					.get(k).getColumnDesc(row.getDynamicObjectType(),
					listEntityType.getMainOrg(),
					isSpecialFormat(fieldMapping.get(k)));
			columnDesc.setUserFormat(format);
			value = formatExportValue(row, columnDesc, numFormat,
					zeroShow.contains(k));
			if (value != null) {
				// String.replace swaps every occurrence of the placeholder, so a key used twice is
				// filled twice.
				v = v.replace(String.format("{%s}", k), value.toString());
			} else {
				value = formatRowDatas.get(i).get(k).getFieldValue();
				if (StringUtils.isNotBlank(value)) {
					if ((columnDesc instanceof BaseDataColumnDesc)) {
						columnDesc = ((BaseDataColumnDesc) columnDesc)
								.getColumnDesc();
					}
					if ((((columnDesc instanceof DecimalColumnDesc))
							|| ((columnDesc instanceof AmountColumnDesc))
							|| ((columnDesc instanceof BigIntColumnDesc)) || ((columnDesc instanceof IntegerColumnDesc)))) {
						if ((value.getClass().isArray())
								&& (((Object[]) value).length >= 2)) {
							value = ((Object[]) value)[1];
						}
						if (BigDecimal.ZERO.compareTo(new BigDecimal(value
								.toString())) == 0) {
							if (!zeroShow.contains(k))
								value = null;
						}
					} else if (((columnDesc instanceof DateTimeColumnDesc))
							&& (value.getClass().isArray())
							&& (((Object[]) value).length >= 2)) {
						value = ((Object[]) value)[0];
					}
				}
				// A missing or zero-suppressed value empties the placeholder instead of leaving
				// "{key}" in the output.
				v = v.replace(String.format("{%s}", k), value==null?"":value.toString());
			}
		}
		value = v;
		return value;
	}

	/**
	 * 辅助方法，按用户配置的显示列格式化导出的数据
	 * 
	 * @param dr 参考的列表行的值
	 * @param col 当前导出列模型
	 * @param numberFormatProvider 金额、数量等数值类型字段的格式提供器
	 * @return 进行格式转换后单元格数据，若返回null，则调用方改用列表格式化后的值
	 */
	private static Object formatExportValue(DynamicObject dr,
			AbstractColumnDesc col, NumberFormatProvider numberFormatProvider,
			boolean zeroShow) {
		Object value = col.getValue(dr);
		// A null or blank raw value is returned as-is; null makes the caller fall back and an
		// empty string is exported empty.
		if (!StringUtils.isNotBlank(value)) {
			return value;
		}
		if ((col instanceof FlexColumnDesc)) {
			FlexColumnDesc flexColumnDesc = (FlexColumnDesc) col;
			IDataEntityProperty flexProperty = flexColumnDesc.getFieldProp();
			String propertyName = flexColumnDesc.getBasePropKey();
			// Only non-blank aliases are kept and joined with "; "; a flex value with no aliases
			// exports as "".
			List<Map<String, Object>> flexValues = (List) FlexValueFormatUtils
					.getListDisplayValue(dr, (FlexProp) flexProperty,
							propertyName);
			List<String> displayValues = new ArrayList();
			for (Map<String, Object> item : flexValues) {
				String alias = (String) item.get("alias");
				if (StringUtils.isNotBlank(alias)) {
					displayValues.add(alias);
				}
			}
			value = String.join("; ", displayValues);
		} else if ((col instanceof ComboColumnDesc)) {
			value = formatComboItems((ComboColumnDesc) col, value);
		} else if ((col instanceof TimeColumnDesc)) {
			value = formatTimeStr((Integer) value);
		} else if (((col instanceof DecimalColumnDesc))
				|| ((col instanceof AmountColumnDesc))
				|| ((col instanceof BigIntColumnDesc))
				|| ((col instanceof IntegerColumnDesc))) {
			// Numeric cells may arrive as arrays; the second element is the number used.
			if ((value instanceof Object[])) {
				if (((Object[]) value).length >= 2)
					value = ((Object[]) value)[1];
			}
			// Blank, or zero without zero-show, returns "" rather than null, so the caller does
			// not fall back to the list text.
			if (StringUtils.isBlank(value)
					|| (!zeroShow && BigDecimal.ZERO
							.compareTo(new BigDecimal(value.toString())) == 0)) {
				return "";
			}
			// The provider's precision for this field and row wins; otherwise the raw value, which
			// must then be a BigDecimal, is wrapped.
			NumberPrecision numberPrecision = numberFormatProvider
					.getFormatPrecision(
							((ColumnDesc) col).getFieldProp().getName(), dr);
			if (numberPrecision != null) {
				value = numberPrecision;
			} else
				value = new NumberPrecision((BigDecimal) value);
		} else if (((col instanceof DateTimeColumnDesc))
				&& (value.getClass().isArray())) {
			if (((Object[]) value).length >= 2)
				value = ((Object[]) value)[0];
		} else if ((((col instanceof IconColumnDesc)) || (((col instanceof ColumnDesc)) && ((((ColumnDesc) col)
				.getSrcFieldProp() instanceof PictureProp))))) {
			value = "";
		} else if ((col instanceof BooleanColumnDesc)) {
			value = formatBooleanColumn(value);
		} else if ((col instanceof BaseDataColumnDesc)) {
			// A base-data column is formatted by its inner descriptor. The combo and boolean
			// checks are separate ifs, so a combo result still passes the boolean check.
			AbstractColumnDesc columnDesc = ((BaseDataColumnDesc) col)
					.getColumnDesc();
			if ((columnDesc instanceof ComboColumnDesc)) {
				value = formatComboItems((ComboColumnDesc) columnDesc, value);
			}

			if ((columnDesc instanceof BooleanColumnDesc)) {
				value = formatBooleanColumn(value);
			} else if (((columnDesc instanceof ColumnDesc))
					&& ((((ColumnDesc) columnDesc).getSrcFieldProp() instanceof PictureProp))) {
				value = "";
			} else if (((columnDesc instanceof DateTimeColumnDesc))
					&& (value.getClass().isArray())) {
				if (((Object[]) value).length >= 2)
					value = ((Object[]) value)[0];
			} else if ((columnDesc instanceof NumberColumnDesc)) {
				// Number fields on base data read the referenced object through the outer field
				// property and format from that object.
				DynamicObject basedataObj = (DynamicObject) ((BaseDataColumnDesc) col)
						.getFieldProp().getValue(dr);
				value = formatBasedataNumberColumn(
						(NumberColumnDesc) columnDesc, basedataObj, zeroShow);
			}
		}
		return value;
	}

	/**
	 * Only a Boolean is translated: true becomes the localized "yes" text and false becomes "".
	 * Any other value passes through.
	 */
	private static Object formatBooleanColumn(Object value) {
		if ((value instanceof Boolean)) {
			return Boolean.TRUE.equals(value) ? ResManager.loadKDString("是",
					"ListExportRunnable_3", "bos-export") : "";
		}
		return value;
	}

	private static Object formatBasedataNumberColumn(NumberColumnDesc numberCol,
			DynamicObject dr, boolean zeroShow) {
		IDataEntityProperty prop = numberCol.getFieldProp();
		Object value = null;
		// A missing property or referenced object leaves value null, which then exports as "".
		if ((prop != null) && (dr != null)) {
			value = prop.getValueFast(dr);
		}
		if (StringUtils.isBlank(value)
				|| (!zeroShow && BigDecimal.ZERO.compareTo(new BigDecimal(value
						.toString())) == 0)) {
			return "";
		}
		// formatCell may return a pair; as with other numeric cells the second element is kept.
		value = numberCol.formatCell(dr, value, true);

		if ((value instanceof Object[])) {
			if (((Object[]) value).length >= 2)
				value = ((Object[]) value)[1];
		}

		return value;
	}

	/**
	 * 格式化组合的值
	 */
	private static Object formatComboItems(ComboColumnDesc col, Object value) {
		// A multi-select combo matches every item whose value is a substring of the stored string,
		// so the value must be a String. A single combo needs exact equality. Matched names are
		// joined with a space, and with no match the raw value is returned.
		List<String> desc = new ArrayList();
		boolean isMulCombo = col.getComboProp() instanceof MulComboProp;
		for (ValueMapItem item : col.getComboProp().getComboItems()) {
			if (isMulCombo ? ((String) value).contains(item.getValue()) : item
					.getValue().equals(value)) {
				desc.add(item.getName().toString());
			}

		}

		if (!desc.isEmpty()) {
			value = String.join(" ", desc);
		}
		return value;
	}

	private static Map<String, ListField> buildFieldMapping(
			List<ListField> listFields) {
		// If two fields share a key, the later one in the list replaces the earlier.
		Map<String, ListField> mapping = new HashMap(16);
		for (ListField f : listFields) {
			mapping.put(f.getKey(), f);
		}

		return mapping;
	}

	private static boolean isSpecialFormat(ListField listField) {
		// True for decimal, icon, picture and flex source properties; the result is only used as
		// the special-format argument to getColumnDesc.
		IDataEntityProperty srcProp = listField.getSrcFieldProp();
		return ((srcProp instanceof DecimalProp))
				|| ((srcProp instanceof IconProp))
				|| ((srcProp instanceof PictureProp))
				|| ((srcProp instanceof FlexProp));
	}
}
