/*
 * Backs the form that edits import and export templates for one business object. It shows that
 * object's entities and fields as a tree grid, where the user ticks which fields are imported or
 * exported and which are mandatory. Lifecycle events and changes to bizobject or templatetype
 * rebuild the tree through buildBillTreeFieldsExt, buildFldTreeRowExt and BuildFldTreeNode, and
 * resetCustomStyles then re-applies any saved ticks and properties. The page cache carries shared
 * state between these steps: reference-property lists per field, control-field row lists and the
 * root entity number. Save is checked for a consistent selection, uploaded xlsx attachments are
 * rewritten so that text-like cells become literal text, and the download button builds an export
 * URL.
 */
package kd.bos.form.plugin;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.metadata.clr.DataEntityPropertyCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BasedataEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.LinkEntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.TreeEntryType;
import kd.bos.entity.datamodel.IBillModel;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.BeforeImportDataEventArgs;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.list.JoinProperty;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.AttachmentCountProp;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.entity.property.BasedataProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.FieldProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.IBasedataField;
import kd.bos.entity.property.IFieldHandle;
import kd.bos.entity.property.ItemClassProp;
import kd.bos.entity.property.MulBasedataProp;
import kd.bos.entity.property.SubEntryProp;
import kd.bos.exception.KDBizException;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IClientViewProxy;
import kd.bos.form.ShowType;
import kd.bos.form.control.EntryGrid;
import kd.bos.form.control.TreeEntryGrid;
import kd.bos.form.control.events.BeforeItemClickEvent;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.AttachmentEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.FormOperate;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.entity.EntityItem;
import kd.bos.metadata.entity.EntityMetadata;
import kd.bos.metadata.entity.commonfield.DateRangeField;
import kd.bos.metadata.entity.commonfield.Field;
import kd.bos.metadata.entity.commonfield.TimeRangeField;
import kd.bos.metadata.form.ControlAp;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;

import org.apache.commons.io.IOUtils;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ImportTemplatePlugin extends AbstractBillPlugIn
{
	private static Log log = LogFactory.getLog(ImportTemplatePlugin.class);

	/**
	 * Key of the tree grid. Each row is either an entity node or a field, and rows are linked
	 * through their id and pid columns.
	 */
	private static final String TREEENTRYENTITY = "treeentryentity";

	/**
	 * Row column naming the basedata property used to match values on import. BuildFldTreeNode
	 * sets it to "number" for import templates.
	 */
	private static final String FIELD_IMPORTPROP = "importprop";
	/**
	 * Row column holding a comma-separated list of basedata property keys to export.
	 */
	private static final String EXPORTPROP = "exportprop";
	/**
	 * Row column holding the comma-separated captions that match exportprop, kept in the order of
	 * the cached option list.
	 */
	private static final String EXPORTPROPNAME = "exportpropname";

	private static final String TOOLBAR = "advcontoolbarap"; // 工具栏控件唯一标识
	private static final String TOOLBAR_TBMAIN = "tbmain"; // 主工具栏控件唯一标识
	private static final String BOS_POPCOMBO = "bos_popcombo";
	private static final String BOS_POPCOMBO_MAXSELECT = "maxselect";
	private static final String BOS_POPCOMBO_ITEMS = "items";
	private static final String BOS_POPCOMBO_VALUES = "values";

	/**
	 * Close-callback key for the property picker popup opened in click.
	 */
	private static final String CALLBACK_SELECTREFPROPS = "selectrefprops";

	/**
	 * Values stored in the templatetype field. Any value other than IMPT is treated as export
	 * wherever isImport is computed.
	 */
	private static final String TEMPLATETYPE_IMPT = "IMPT";
	private static final String TEMPLATETYPE_EXPT = "EXPT";
	private static final String BOS_IMPORT = "bos-import";
	private static final String FIELD_TEMPLATETYPE = "templatetype";

	private static final String FIELD_BIZOBJ = "bizobject";

	private static final String FIELD_BIZOBJ_ID = "bizobject_Id";

	private static final String FIELD_ENABLEIMPT = "enableimport";

	private static final String FIELD_ISIMPORT = "isimport";
	private static final String FIELD_ISMUSTINPUT = "ismustinput";
	private static final String FIELD_ID = "id";
	private static final String FIELD_PID = "pid";
	private static final String FIELD_ENTITYDESCRIPTION = "entitydescription";
	private static final String FIELD_ENTITYNAME = "entityname";
	private static final String FIELD_ENTITYNUMBER = "entitynumber";
	private static final String FIELD_ISFIELD = "isfield";
	private static final String FIELD_ISBASEDATA = "isbasedata";

	private static final String FIELD_CONTROLFIELD = "controlfield";

	private static final String PANEL_ATTACHMENT = "flexpanelap";
	private static final String PANEL_PARAM = "parampanel";

	private static final String BTN_DOWNLOAD = "btndownload";
	private static final String BTN_MOVEUP = "advconbaritemap";
	private static final String BTN_MOVEDOWN = "advconbaritemap1";
	private static final String BTN_SAVE = "bar_save";

	private static final String PARAM_BINDENTITYID = "bindEntityId";

	private static final String PARAM_CUSTOMTEMPLATE = "customTemplate";

	/**
	 * Key in the parent view's page cache. beforeDoOperation writes the business object number
	 * here on saveandnew, and afterCreateNewData of the next new form reads it and removes it.
	 */
	private static final String SAVE_AND_NEW_BIZOBJECT = "saveAndNewBizObject";

	private final String RES_TEMPLATE_PREFIX = ResManager.loadKDString("数据模板_", "ImportTemplatePlugin_0",
			BOS_IMPORT);

	private final String RES_IF_IMPORT = ResManager.loadKDString("是否引入", "ImportTemplatePlugin_1", BOS_IMPORT);

	private final String RES_IF_EXPORT = ResManager.loadKDString("是否引出", "ImportTemplatePlugin_2", BOS_IMPORT);

	private final String RES_BILLHEAD_NAME = ResManager.loadKDString("单据头", "ImportTemplatePlugin_3", BOS_IMPORT);

	private final String RES_ID_NAME = ResManager.loadKDString("内码", "ImportTemplatePlugin_4", BOS_IMPORT);

	private final String RES_SELECT_PROPS = ResManager.loadKDString("选择属性", "ImportTemplatePlugin_5", BOS_IMPORT);

	private final String RES_SAVE_TEMPLATE = ResManager.loadKDString("请保存模板后下载", "ImportTemplatePlugin_6", BOS_IMPORT);

	private final String RES_BIZOBJ_NOT_FOUND = ResManager.loadKDString("找不到业务对象的编码", "ImportTemplatePlugin_7", BOS_IMPORT);

	/**
	 * Filled by isPropertyImport. It maps "rootEntity.field" of a date or time range's start or
	 * end field to the range control's key, and getSortProperties reads it to place those fields
	 * where the range control sits.
	 */
	private Map<String, String> dataRangeMap = new HashMap<>();

	private static final String FIELD_NUMBER = "number";

	private static String DEV_LICENSE = "YOUR_DEV_LICENSE";

	/**
	 * Before any operation, stashes the business object for saveandnew. For save, it checks that
	 * at least one header field is ticked and that every entry whose sub-entry has a ticked field
	 * is itself enabled. It cancels with a message when either check fails.
	 */
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		FormOperate formOp = (FormOperate) args.getSource();

		// The variable is set when save runs as part of saveandnew. The bizobject field must be
		// filled here, because its value is cast and read without a null check.
		Object orioperationkey = formOp.getOption().getVariables().get("orioperationkey");
		if ("saveandnew".equals(orioperationkey)) {

			// 获取模板引入的业务对象
			String bizObject = (String) ((DynamicObject) getModel().getValue(FIELD_BIZOBJ)).get(FIELD_NUMBER);
			// 获取模板基础资料父界面缓存，将业务对象number放入缓存
			getView().getParentView().getPageCache().put(SAVE_AND_NEW_BIZOBJECT, bizObject);

		}

		String operateKey = formOp.getOperateKey();
		// The checks run on each save, against the entity metadata of the currently selected
		// business object.
		if ("save".equals(operateKey)) {
			IDataModel model = getModel();
			String bizObjectId = (String) model.getValue(FIELD_BIZOBJ_ID);
			EntityType entityType = EntityMetadataCache.getDataEntityType(bizObjectId);
			// properties holds only the header's direct properties, where entries appear as
			// EntryProp. findProperty below also resolves fields nested inside entries and
			// sub-entries.
			DataEntityPropertyCollection properties = entityType.getProperties();
			boolean isImport = TEMPLATETYPE_IMPT.equals(model.getValue(FIELD_TEMPLATETYPE));
			DynamicObjectCollection collection = model.getEntryEntity(TREEENTRYENTITY);
			boolean hasHeadPropExport = false;
			boolean hasSubEntryButNoParent = false;
			String needEnableField = null;
			Map<String, Boolean> entryFieldEnableMap = new HashMap<>();
			Map<String, String> subEntrysParentEnableMap = new HashMap<>();
			// Walks every tree row once and collects three facts: whether any header field is
			// ticked, the enabled state per entry, and the parent entry of each sub-entry that has
			// a ticked field.
			for (DynamicObject obj : collection) {
				Boolean isEnable = obj.getBoolean(FIELD_ISIMPORT);
				String entitynumber = obj.getString(FIELD_ENTITYNUMBER);
				IDataEntityProperty iDataEntityProperty = properties.get(entitynumber);
				IDataEntityProperty propindexsProperty = entityType.findProperty(entitynumber);
				// A ticked row whose name is a direct, non-entry header property counts as a
				// ticked header field.
				if (isEnable && iDataEntityProperty != null && !(iDataEntityProperty instanceof EntryProp)) {
					hasHeadPropExport = true;
				}
				// An entry's own node row records its tick state under the entry name.
				if (iDataEntityProperty instanceof EntryProp) {
					entryFieldEnableMap.put(iDataEntityProperty.getName(), isEnable);
				}
				// Any ticked field directly inside an entry marks that entry as enabled, whatever
				// its node row holds.
				if (isEnable && !(propindexsProperty instanceof SubEntryProp) && propindexsProperty != null
						&& propindexsProperty.getParent() instanceof EntryType) {
					String entryName = propindexsProperty.getParent().getName();
					entryFieldEnableMap.put(entryName, true);
				}
				// A ticked field inside a sub-entry records sub-entry name → parent entry name, so
				// that the parent can be checked after the loop.
				if (isEnable && propindexsProperty != null && propindexsProperty.getParent() instanceof SubEntryType) {
					IDataEntityType subEntry = propindexsProperty.getParent();
					IDataEntityType parentEntry = subEntry.getParent();
					subEntrysParentEnableMap.put(subEntry.getName(), parentEntry.getName());
				}
			}
			// Cancels but does not return, so the sub-entry check below can add a second
			// notification in the same save.
			if (!hasHeadPropExport) {
				String msg = String.format(
						ResManager.loadKDString("单据头必须至少开启一个字段的“%s”属性。", "ImportTemplatePlugin_8", BOS_IMPORT),
						isImport ? RES_IF_IMPORT : RES_IF_EXPORT);
				args.setCancel(true);
				args.setCancelMessage(msg);
				getView().showErrorNotification(msg);
			}
			// Example: sub-entry "sub1" under "entry1" has a ticked field, but entry1's node and
			// all of its fields are unticked, so the map holds entry1=false and the save is
			// cancelled naming entry1. A parent absent from the map means the tree does not match
			// the metadata, and that throws instead.
			for (String parentEntry : subEntrysParentEnableMap.values()) {
				Boolean enabled = entryFieldEnableMap.get(parentEntry);
				if (null == enabled) {
					throw new KDBizException(ResManager.loadKDString(
							"模版中未检索到子单据体的父标识, 请重新打开模版再进行尝试", "ImportTemplatePlugin_9", BOS_IMPORT));
				}
				if (!enabled) {
					hasSubEntryButNoParent = true;
					needEnableField = parentEntry;
					break;
				}
			}
			if (hasSubEntryButNoParent) {
				String msg = String.format(ResManager.loadKDString(
						"单据体“%s(%s)”下存在子单据体开启了某字段的属性，则父单据体必须至少开启一个字段的“%s”属性。",
						"ImportTemplatePlugin_10", BOS_IMPORT),
						properties.get(needEnableField).getDisplayName(), needEnableField,
						isImport ? RES_IF_IMPORT : RES_IF_EXPORT);
				args.setCancel(true);
				args.setCancelMessage(msg);
				getView().showErrorNotification(msg);
			}
		}
	}

	/**
	 * Clicks on the exportpropname cell open the property picker, and item clicks on both toolbars
	 * are routed to beforeItemClick.
	 */
	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);

		this.addClickListeners(EXPORTPROPNAME);

		this.addItemClickListeners(TOOLBAR);
		this.addItemClickListeners(TOOLBAR_TBMAIN);
	}

	/**
	 * Opens the modal bos_popcombo picker, allowing up to 10 selections, for the field on the
	 * current tree row. The options come from the list that cacheRefProps stored for that field
	 * name.
	 */
	@Override
	public void click(EventObject evt) {
		// 弹出小窗
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setCaption(RES_SELECT_PROPS);
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		showParameter.setFormId(BOS_POPCOMBO);

		showParameter.setCustomParam(BOS_POPCOMBO_MAXSELECT, 10);

		// The picker always acts on the grid's current row, and closedCallBack writes the result
		// back to the same current row.
		int entryCurrentRowIndex = this.getModel().getEntryCurrentRowIndex(TREEENTRYENTITY);
		String propName = String.valueOf(this.getModel().getValue(FIELD_ENTITYNUMBER, entryCurrentRowIndex));

		List<ComboItem> comboItems = this.getRefProps(propName);
		// Only basedata-like fields have cached options, so clicking any other row opens nothing.
		if (comboItems == null) {
			return;
		}
		showParameter.setCustomParam(BOS_POPCOMBO_ITEMS, comboItems);
		// Existing comma-separated values are passed so the picker opens with them pre-selected.
		String valStr = (String) this.getModel().getValue(EXPORTPROP);
		if (StringUtils.isNotBlank(valStr)) {
			showParameter.setCustomParam(BOS_POPCOMBO_VALUES, Arrays.asList(valStr.split(",")));
		}
		String templatetype = (String) this.getModel().getValue(FIELD_TEMPLATETYPE);
		showParameter.setCustomParam(FIELD_TEMPLATETYPE, templatetype);
		showParameter.setCloseCallBack(new CloseCallBack(this, CALLBACK_SELECTREFPROPS));
		this.getView().showForm(showParameter);
	}

	/**
	 * 数据源FIELD_ENTITYNUMBER恒定为单据体属性的编号， 所以采用缓存解决
	 */
	private List<ComboItem> getRefProps(final String propName) {
		// Reads the options cached under "refprops_" + field name by cacheRefProps during the last
		// tree build. Returns null when nothing was cached under that name.
		String refpropStr = getPageCache().get("refprops_" + propName);
		if (refpropStr == null) {
			return null;
		} else {
			return SerializationUtils.fromJsonStringToList(refpropStr, ComboItem.class);
		}
	}

	/**
	 * Receives the list of selected property keys from the picker.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		List<String> retdata = (List<String>) closedCallBackEvent.getReturnData();
		// Null return data leaves the row unchanged. An empty list still reaches setExportProps
		// and clears both columns.
		if (retdata != null) {
			IDataModel model = this.getModel();
			setExportProps(model, retdata, model.getEntryCurrentRowIndex(TREEENTRYENTITY));
		}
	}

	/**
	 * Writes the selected keys and their captions into a row. Captions follow the cached option
	 * order, not the selection order.
	 */
	private void setExportProps(IDataModel model, List<String> exportprops, int row) {

		List<String> captions = new ArrayList<>();
		if (exportprops != null && !exportprops.isEmpty()) {
			String propName = String.valueOf(this.getModel().getValue(FIELD_ENTITYNUMBER, row));
			// Needs a cached option list whenever the selection is non-empty. Example: cached
			// options name→"Name" and number→"Number" with selection ["number","name"] give
			// exportprop "number,name" but exportpropname "Name,Number".
			for (ComboItem item : getRefProps(propName)) {
				if (exportprops.contains(item.getValue())) {
					LocaleString disp = item.getCaption();
					// A blank caption falls back to the property key.
					captions.add(StringUtils.isNotBlank(disp) ? disp.toString() : item.getValue());
				}
			}
		}

		// A null list stores null in exportprop, while an empty list stores an empty string.
		// exportpropname becomes empty in both cases.
		model.setValue(EXPORTPROP, exportprops == null ? null : String.join(",", exportprops), row);
		model.setValue(EXPORTPROPNAME, String.join(",", captions), row);
	}

	/**
	 * Prepares a new template. It restores the bizobject carried over by saveandnew, applies the
	 * template type from the show parameters, adjusts the columns and visibility for import or
	 * export, and builds the tree for an entity id passed in by a caller.
	 */
	@Override
	public void afterCreateNewData(final EventObject e) {

		// Records created by importing templates skip all of this setup.
		IDataModel model = this.getModel();

		// 引入数据时不处理
		if (((IBillModel) getModel()).isFromImport()) {
			return;
		}
		
		// 获取模板缓存中保存的业务对象，设置到当前模型，重构树表
		String bizObject = getView().getParentView().getPageCache().get(SAVE_AND_NEW_BIZOBJECT);
		if (StringUtils.isNotBlank(bizObject)) {

			model.setValue(FIELD_BIZOBJ, bizObject);
			// With no saved rows, the rebuild falls back to default ticks for the freshly set
			// object.
			getView().getParentView().getPageCache().remove(SAVE_AND_NEW_BIZOBJECT);
			// 重构树表
			buildAndRestoreFieldTree(model);
		}

		this.clearHeightLimit();

		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);

		// A templatetype custom parameter overrides the field's default value.
		String templateType = (String) this.getView().getFormShowParameter().getCustomParam(FIELD_TEMPLATETYPE);
		if (StringUtils.isNotBlank(templateType)) {
			this.getModel().setValue(FIELD_TEMPLATETYPE, templateType);
		}
		final EntryGrid grid = (EntryGrid) this.getControl(TREEENTRYENTITY);
		boolean isImport = TEMPLATETYPE_IMPT.equals(model.getValue(FIELD_TEMPLATETYPE));
		grid.setColumnProperty(FIELD_ISIMPORT, "header", new LocaleString(isImport ? RES_IF_IMPORT : RES_IF_EXPORT));
		// Mandatory column, attachment panel, download button, import property column and
		// parameter panel only apply to import templates.
		this.getView().setVisible(isImport, FIELD_ISMUSTINPUT, PANEL_ATTACHMENT, BTN_DOWNLOAD, FIELD_IMPORTPROP,
				PANEL_PARAM);

		this.setExportPropNameTips(isImport);
		// The users control starts hidden. hideUsersIfNotSpecScope shows it only when applyscope
		// is "1".
		this.getView().setVisible(Boolean.FALSE, "users");

		// 从模版定义树进入自定义模版时
		String entityId = (String) getView().getFormShowParameter().getCustomParam(PARAM_BINDENTITYID);
		// Set when the form is opened for a specific entity. The business object is filled in and
		// its enableimport flag is mirrored into the form as "1" or "0".
		if (StringUtils.isNotBlank(entityId)) {
			getModel().setValue(FIELD_BIZOBJ, entityId);
			// 获取当前选择的实体编码
			DynamicObject bizobject = (DynamicObject) model.getValue(FIELD_BIZOBJ);
			boolean enableimport = (boolean) bizobject.get(FIELD_ENABLEIMPT);
			if (enableimport) {
				model.setValue(FIELD_ENABLEIMPT, "1");
			} else {
				model.setValue(FIELD_ENABLEIMPT, "0");
			}

			// Unless the caller marks the template as custom with a TRUE flag, the business object
			// field is locked.
			if (!Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam(PARAM_CUSTOMTEMPLATE))) {
				// 非自定义模版，业务对象不能再从元数据树中修改
				this.getView().setEnable(false, FIELD_BIZOBJ);
			}
			setDefaultNumber(entityId);
			// Builds the tree with no saved data, so ticks come from the mandatory flags in the
			// metadata.
			this.buildBillTreeFieldsExt(model, proxy, entityId, false, false, null);
			this.resetCustomStyles(model, null, null, isImport);
			DynamicObjectCollection dynamicObjectCollection = model.getDataEntity()
					.getDynamicObjectCollection(TREEENTRYENTITY);

			// For each mandatory row that depends on a control field, also ticks that control
			// field's row as mandatory and imported.
			for (int row = 0; row < dynamicObjectCollection.size(); row++) {
				String controlfield = (String) model.getValue(FIELD_CONTROLFIELD, row);
				Boolean isMustInput = (Boolean) dynamicObjectCollection.get(row).get(FIELD_ISMUSTINPUT);
				if (isMustInput && StringUtils.isNotBlank(controlfield)) { // 必填字段影响相关的扩展字段，一并勾选
					handleControlField(model, proxy, controlfield, FIELD_ISMUSTINPUT, true);
					handleControlField(model, proxy, controlfield, FIELD_ISIMPORT, true);
				}
			}
		}
	}

	/**
	 * 在导入数据之前事件，修改数据对象。
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void beforeImportData(BeforeImportDataEventArgs e) {
		// Runs when template records themselves are imported. Each incoming tree row that carries
		// an exportprop value gets a fixed marker string in exportpropname before the data reaches
		// the model.
		Map<String, Object> data = e.getSourceData();
		List<Map<String, Object>> arr = (List<Map<String, Object>>) data.get(TREEENTRYENTITY);
		// 没有单据体数据时直接返回
		if (CollectionUtils.isEmpty(arr)) {
			return;
		}
		// Rows are changed in place inside the source data map.
		for (Map<String, Object> row : arr) {
			if (StringUtils.isNotBlank(row.get(EXPORTPROP))) {
				row.put(EXPORTPROPNAME, "stopruleclearexportpropforimport");
			}
		}
	}

	/**
	 * Intercepts attachment uploads so an uploaded workbook is rewritten before its URL is posted
	 * back.
	 */
	@Override
	public void beforeFieldPostBack(BeforeFieldPostBackEvent e) {
		Object source = e.getSource();

		if (source instanceof AttachmentEdit) {
			// The value is a list whose first element is a map with the url, name and delete keys.
			// Deletions pass through untouched.
			LinkedHashMap attachmentInfo = (LinkedHashMap) ((ArrayList) e.getValue()).get(0);
			if (attachmentInfo.get("delete") != null && ((Boolean) attachmentInfo.get("delete")).booleanValue()) { // 当附件被删除的时候,直接返回，不做任何操作
				return;
			}
			resolveExcel(attachmentInfo);
		}
	}

	/**
	 * Loads the temp file at the attachment URL and sanitises every sheet. It then saves the
	 * result as a new temp file and puts a combined URL back into the same attachment map, so the
	 * rewritten file is what gets posted.
	 */
	private void resolveExcel(LinkedHashMap attachmentInfo) {
		// 从附件中获取文件，上传至临时文件中
		String url = (String) attachmentInfo.get("url");
		String fileName = (String) attachmentInfo.get("name");
		TempFileCache downLoad = CacheFactory.getCommonCacheFactory().getTempFileCache();
		InputStream inputStream = null;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		InputStream newInputStream = null;
		XSSFWorkbook workbook = null;
		try {
			inputStream = downLoad.getInputStream(url);
			// XSSFWorkbook only reads the xlsx format. Any other file fails here, is logged, and
			// keeps its original URL.
			workbook = new XSSFWorkbook(inputStream); // Excel版本为2007以上
			for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
				XSSFSheet sheetAt = workbook.getSheetAt(i);
				// 安全校验
				ExcelSecurityVerification(sheetAt);
			}
			// The rewritten workbook is buffered in memory before it is saved as a new temp file.
			workbook.write(outputStream);
			newInputStream = new ByteArrayInputStream(outputStream.toByteArray());
			// 时间7200s
			int timeout = 2 * 60 * 60;
			// The new URL keeps the original path and takes only the query part of the new file's
			// URL. Example: "P?q1" and "N?q2" give "P?q2". Both URLs must contain "?", otherwise
			// the split throws and is logged.
			String newUrl = downLoad.saveAsUrl(fileName, newInputStream, timeout);
			// 保留原地址路径，参数部分取新文件的地址参数
			newUrl = url.split("\\?")[0] + "?" + newUrl.split("\\?")[1];

			// 拼接完成之后将新的url设置到附件字段中
			attachmentInfo.put("url", newUrl);
		} catch (Exception ex) {
			// Every failure is only logged, and the attachment keeps the URL it came with.
			log.error(ex.getMessage(), ex);
		} finally {
			// All four streams and the workbook are closed quietly, even when they were never
			// opened.
			IOUtils.closeQuietly(workbook);
			IOUtils.closeQuietly(inputStream);
			IOUtils.closeQuietly(outputStream);
			IOUtils.closeQuietly(newInputStream);
		}
		return;
	}

	/**
	 * Scans every cell of a sheet and turns any cell whose text contains a letter or one of = + \
	 * - & @ into a literal text cell.
	 */
	private void ExcelSecurityVerification(XSSFSheet sheet) {
		// 如果没有数据行直接跳出
		if (sheet.getPhysicalNumberOfRows() == 0) {
			return;
		}
		// 获取首行尾行，列值，进行遍历
		int firstRow = sheet.getFirstRowNum();
		int lastRow = sheet.getLastRowNum();

		// Rows and cells that do not exist come back null and are skipped.
		for (int i = firstRow; i <= lastRow; i++) {
			if (sheet.getRow(i) == null) {
				continue;
			}
			int firstColumn = sheet.getRow(i).getFirstCellNum();
			// getLastCellNum is one past the last cell index, which is why the inner loop uses
			// "<".
			int lastColumn = sheet.getRow(i).getLastCellNum();
			for (int j = firstColumn; j < lastColumn; j++) {
				XSSFCell cell = sheet.getRow(i).getCell(j);
				if (cell == null) {
					continue;
				}
				// For a formula cell, toString yields the formula text. After removeFormula, that
				// text is stored as a plain string. Example: "12.5" is left alone, while "-3" or
				// "abc" are rewritten as text.
				String cellStr = cell.toString();
				// 如果含有英文或者是=,+,\,-,&,@等符号
				if (Pattern.compile(".*[a-zA-Z=+\\\\\\-&@].*").matcher(cellStr).find()) {
					// 1.去除公式
					cell.removeFormula();
					// 2.将单元格的格式设置成文本
					cell.getCellStyle().setDataFormat(49);
					// 3.将单元格中的含有特殊字符的内容强制转为文本
					cell.setCellValue(cellStr);
				}
			}
		}
	}

	/**
	 * After an existing template loads, the tree is rebuilt from current metadata and the saved
	 * ticks are re-applied.
	 */
	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		this.clearHeightLimit();

		IDataModel model = this.getModel();
		// 根据业务实体ID构建并恢复树表信息
		this.buildAndRestoreFieldTree(model);

		// The rebuild writes many values, so the dirty flag is reset afterwards to keep the form
		// from counting as modified.
		hideUsersIfNotSpecScope(model);

		// 数据重构后，避免误判为表单已修改
		model.setDataChanged(false);
	}

	/**
	 * A copied template goes through the same rebuild, but its dirty flag is left as the copy set
	 * it.
	 */
	@Override
	public void afterCopyData(final EventObject e) {
		this.clearHeightLimit();

		this.buildAndRestoreFieldTree(this.getModel());
		hideUsersIfNotSpecScope(this.getModel());
	}

	private void clearHeightLimit() {
	}

	/**
	 * Sets the exportpropname column tooltip. The text differs for import and export templates.
	 */
	private void setExportPropNameTips(boolean isImport) {
		Map<String, Object> tips = new HashMap<>();
		tips.put("type", "text");
		if (isImport) {
			tips.put("content", new LocaleString(ResManager.loadKDString("按引入模板引出时，配置需要引出的基础资料属性值。",
					"ImportTemplatePlugin_11", BOS_IMPORT)));
		} else {
			tips.put("content", new LocaleString(ResManager.loadKDString("引出数据时，配置需要引出的基础资料属性值。",
					"ImportTemplatePlugin_12", BOS_IMPORT)));
		}

		TreeEntryGrid treeEntryGrid = (TreeEntryGrid) getControl(TREEENTRYENTITY);
		treeEntryGrid.setColumnProperty(EXPORTPROPNAME, "tips", tips);
	}

	/**
	 * Shows the users control only when applyscope equals "1".
	 */
	private void hideUsersIfNotSpecScope(IDataModel model) {
		this.getView().setVisible("1".equals(model.getValue("applyscope")), "users");
	}

	/**
	 * Snapshots the saved tree rows, rebuilds the tree for the selected business object, and
	 * restores each saved row's id, pid, ticks and properties by name.
	 */
	private void buildAndRestoreFieldTree(IDataModel model) {
		IClientViewProxy proxy = this.getView().getService(IClientViewProxy.class);
		// 设置模板类型显示的字段信息
		String templateType = (String) model.getValue(FIELD_TEMPLATETYPE);
		boolean isImport = TEMPLATETYPE_IMPT.equals(templateType);
		this.setExportPropNameTips(isImport);

		// A blank template type defaults to IMPT. The column header and visibility are set only
		// when a type was already present.
		if (StringUtils.isBlank(templateType)) {
			model.setValue(FIELD_TEMPLATETYPE, TEMPLATETYPE_IMPT);
		} else {
			final EntryGrid grid = (EntryGrid) this.getControl(TREEENTRYENTITY);
			grid.setColumnProperty(FIELD_ISIMPORT, "header",
					new LocaleString(isImport ? RES_IF_IMPORT : RES_IF_EXPORT));
			this.getView().setVisible(isImport, FIELD_ISMUSTINPUT, PANEL_ATTACHMENT, BTN_DOWNLOAD, FIELD_IMPORTPROP,
					PANEL_PARAM);
		}
		// 根据业务实体ID构建并恢复树表信息
		String bizEntityId = (String) model.getValue(FIELD_BIZOBJ_ID);

		// 获取当前选择的实体编码
		DynamicObject bizobject = (DynamicObject) model.getValue(FIELD_BIZOBJ);
		// The bizobject field must be filled, because its value is cast and read without a null
		// check.
		boolean enableimport = (boolean) bizobject.get(FIELD_ENABLEIMPT);
		if (enableimport) {
			model.setValue(FIELD_ENABLEIMPT, "1");
		} else {
			model.setValue(FIELD_ENABLEIMPT, "0");
		}
		if (StringUtils.isNotBlank(bizEntityId)) {
			// The LinkedHashMap keeps the saved row order, and getSortProperties later uses that
			// order to sort fields.
			Map<String, Map<String, Object>> dataMap = new LinkedHashMap<>();
			DynamicObjectCollection dynColl = model.getEntryEntity(TREEENTRYENTITY);
			// Each row with pid null or 0 starts a new root, so later rows are keyed under the
			// most recent root above them. Example: rows [ent, billhead, name] give the keys
			// "ent", "ent.billhead" and "ent.name".
			String root = "";
			for (DynamicObject dyn : dynColl) {
				Long pid = dyn.getLong(FIELD_PID);
				Map<String, Object> data = new HashMap<>();
				data.put(FIELD_ID, dyn.getPkValue());
				data.put(FIELD_PID, pid);
				data.put(FIELD_ENTITYDESCRIPTION, dyn.getString(FIELD_ENTITYDESCRIPTION));
				data.put(FIELD_ISMUSTINPUT, dyn.getBoolean(FIELD_ISMUSTINPUT));
				data.put(FIELD_ISIMPORT, dyn.getBoolean(FIELD_ISIMPORT));
				data.put(FIELD_IMPORTPROP, dyn.getString(FIELD_IMPORTPROP));
				data.put(EXPORTPROP, dyn.getString(EXPORTPROP));
				data.put(FIELD_ISFIELD, dyn.getBoolean(FIELD_ISFIELD));
				data.put(FIELD_ISBASEDATA, dyn.getBoolean(FIELD_ISBASEDATA));
				// The root entity number is also put in the page cache, because getSortProperties
				// needs it to build the same keys.
				if (pid == null || pid == 0) {
					root = dyn.getString(FIELD_ENTITYNUMBER);
					this.getPageCache().put("rootEntityNumber", root);
					dataMap.put(root, data);
					continue;
				}
				dataMap.put(root + "." + dyn.getString(FIELD_ENTITYNUMBER), data);
			}
			// No client proxy is passed, so the rebuild queues no per-cell client updates.
			this.buildBillTreeFieldsExt(model, null, bizEntityId, false, false, dataMap);
			this.resetCustomStyles(model, root, dataMap, isImport);
		}
	}

	/**
	 * 重置自定义勾选，样式，值
	 *
	 * @param isImport
	 *            是否引入
	 */
	private void resetCustomStyles(IDataModel model, String root, Map<String, Map<String, Object>> dataMap,
			boolean isImport) {
		// Walks the rows in grid order. With saved data, it rebuilds each row's key exactly as
		// buildAndRestoreFieldTree did and re-applies the description, ticks and properties. In
		// every case it then disables the importprop and exportpropname cells on non-basedata
		// rows.
		Map<String, Object> data;
		DynamicObjectCollection dynColl = model.getEntryEntity(TREEENTRYENTITY);
		int i = 0;
		for (DynamicObject dyn : dynColl) {
			// isbasedata is unboxed directly, so every row must have that value set by the tree
			// build.
			boolean isbasedata = (boolean) model.getValue(FIELD_ISBASEDATA, i);
			if (dataMap != null) {
				String entityName = dyn.getString(FIELD_ENTITYNUMBER);
				Long pid = dyn.getLong(FIELD_PID);
				// The root is tracked the same way as when the keys were built, so "root.field"
				// keys line up.
				if (pid == null || pid == 0) {
					root = entityName;
				} else {
					entityName = root + "." + entityName;
				}
				data = dataMap.get(entityName);
				if (data != null) {
					model.setValue(FIELD_ENTITYDESCRIPTION, data.get(FIELD_ENTITYDESCRIPTION), i);
					model.setValue(FIELD_ISMUSTINPUT, data.get(FIELD_ISMUSTINPUT), i);
					model.setValue(FIELD_ISIMPORT, data.get(FIELD_ISIMPORT), i);
					// For basedata rows, importprop survives only for import templates. exportprop
					// goes back through setExportProps, which needs the option list cached during
					// the rebuild.
					if (isbasedata) {
						model.setValue(FIELD_IMPORTPROP, isImport ? data.get(FIELD_IMPORTPROP) : "", i);
						setExportProps(model,
								StringUtils.isNotBlank(data.get(EXPORTPROP))
										? Arrays.asList(data.get(EXPORTPROP).toString().split(",")) : null,
								i);
					} else {
						model.setValue(FIELD_IMPORTPROP, null, i);
						setExportProps(model, null, i);
					}
				}
			}
			// Without a dataMap, this disabling is all the method does, so isImport has no effect
			// in that case.
			if (!isbasedata) {
				this.getView().setEnable(false, i, new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
			}
			i++;
		}
	}

	/**
	 * Reacts to four fields. bizobject rebuilds the tree. isimport and ismustinput cascade through
	 * the tree and through control fields. templatetype rebuilds the tree and switches the UI.
	 * applyscope toggles the users control.
	 */
	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		IDataModel model = this.getModel();
		IClientViewProxy proxy = getView().getService(IClientViewProxy.class);
		String propertyName = e.getProperty().getName();
		// Only the first entry in the change set is used for the row index.
		final int row = e.getChangeSet()[0].getRowIndex();
		boolean isimport = FIELD_ISIMPORT.equalsIgnoreCase(propertyName);
		// A newly chosen object becomes a custom template bound to that entity. Its tree is
		// rebuilt with default ticks, and its number is reset.
		if (FIELD_BIZOBJ.equalsIgnoreCase(propertyName)) {
			DynamicObject bizObj = (DynamicObject) e.getChangeSet()[0].getNewValue();
			if (bizObj != null) {
				String entityId = bizObj.getString(((BasedataEntityType) bizObj.getDataEntityType()).getNumberProperty());
				this.setDefaultNumber(entityId);
				this.getView().getFormShowParameter().setCustomParam(PARAM_BINDENTITYID, entityId);
				this.getView().getFormShowParameter().setCustomParam(PARAM_CUSTOMTEMPLATE, Boolean.TRUE);
				this.buildBillTreeFieldsExt(model, proxy, entityId, false, false, null);
				this.resetCustomStyles(model, null, null, isimport);
			}
		} else if (isimport || FIELD_ISMUSTINPUT.equalsIgnoreCase(propertyName)) {
			// A non-field node passes its new value down to every descendant.
			boolean val = (boolean) model.getValue(propertyName, row);
			boolean isField = Boolean.TRUE.equals(model.getValue(FIELD_ISFIELD, row));
			if (!isField) {
				// 如果不是字段，则下级也需要操作
				this.checkChildren(model, proxy, propertyName, val, row);
			}
			String controlfield = (String) model.getValue(FIELD_CONTROLFIELD, row); // 关联的控件属性
			// Ticking a field that depends on a control field also ticks the control field's row.
			// Unticking a control field clears every dependent row listed in its cache entry.
			// Example: cache "basetype" → [12] unticks row 12 when "basetype" is unticked.
			if (StringUtils.isNotBlank(controlfield)) {
				this.handleControlField(model, proxy, controlfield, propertyName, val);
			} else if (!val) {
				// 联动扩展字段
				String fieldName = (String) model.getValue(FIELD_ENTITYNUMBER, row);
				// The cache key is the plain field name, written by cacheControlField during the
				// tree build.
				String controlFieldsCache = getPageCache().get(fieldName);
				if (StringUtils.isNotBlank(controlFieldsCache)) {
					List<Integer> controlFieldRks = JSON.parseArray(controlFieldsCache, Integer.class);
					for (Integer rk : controlFieldRks) {
						model.setValue(propertyName, val, rk);
					}
				}
			}
			// 同步上级的勾选状态
			this.checkParent(model, proxy, propertyName, val, row);
			// Ticking ismustinput also ticks isimport on the same row, its descendants and its
			// ancestors. Unticking ismustinput leaves isimport as it was.
			boolean ext = !isimport && val;
			if (ext) {
				String syncPropertyName = FIELD_ISIMPORT;
				model.setValue(syncPropertyName, val, row);
				if (!isField) {
					this.checkChildren(model, proxy, syncPropertyName, val, row);
				}
				this.checkParent(model, proxy, syncPropertyName, val, row);
			}
		} else if (FIELD_TEMPLATETYPE.equalsIgnoreCase(propertyName)) {
			// Changing the type rebuilds the tree, because the feature filter, default properties
			// and template number all depend on the type.
			String bizEntityId = (String) model.getValue(FIELD_BIZOBJ_ID);
			boolean isImport = TEMPLATETYPE_IMPT.equals(e.getChangeSet()[0].getNewValue());
			if (StringUtils.isNotBlank(bizEntityId)) {
				this.setDefaultNumber(bizEntityId);
				final EntryGrid grid = (EntryGrid) this.getControl(TREEENTRYENTITY);
				grid.setColumnProperty(FIELD_ISIMPORT, "header",
						new LocaleString(isImport ? RES_IF_IMPORT : RES_IF_EXPORT));
				// 如果业务对象ID不为空,且模板类型发生变化，则需要重新构建树形
				this.buildBillTreeFieldsExt(model, proxy, bizEntityId, false, false, null);
				this.resetCustomStyles(model, null, null, isImport);
			} else {
				final EntryGrid grid = (EntryGrid) this.getControl(TREEENTRYENTITY);
				grid.setColumnProperty(FIELD_ISIMPORT, "header",
						new LocaleString(isImport ? RES_IF_IMPORT : RES_IF_EXPORT));
			}
			this.getView().setVisible(isImport, FIELD_ISMUSTINPUT, PANEL_ATTACHMENT, BTN_DOWNLOAD, FIELD_IMPORTPROP,
					PANEL_PARAM);

			this.setExportPropNameTips(isImport);
		} else if ("applyscope".equalsIgnoreCase(propertyName)) {
			hideUsersIfNotSpecScope(model);
		}
	}

	/**
	 * Ticks the first row whose entity number equals the control field. Unticking returns at once.
	 * beginInit/endInit set the value without triggering further propertyChanged cascades, so the
	 * client is told separately through update.
	 */
	private void handleControlField(IDataModel model, IClientViewProxy proxy, String controlfield, String propertyName,
			boolean val) {
		if (!val) {
			return;
		}
		for (int i = 0, count = model.getEntryRowCount(TREEENTRYENTITY); i < count; i++) {
			String entityName = (String) model.getValue(FIELD_ENTITYNUMBER, i);
			if (controlfield.equals(entityName)) {
				model.beginInit();
				model.setValue(propertyName, val, i);
				model.endInit();
				this.update(proxy, propertyName, val, i);
				break;
			}
		}
	}

	/**
	 * Builds the template number as entity id + "_" + template type, for example "ent_IMPT".
	 */
	private void setDefaultNumber(String entityId) {
		if (StringUtils.isNotBlank(entityId)) {
			String billno = entityId + "_" + this.getModel().getValue(FIELD_TEMPLATETYPE);

			// 获取当前ISV
			String currentIsv = ISVService.getISVInfo().getId();
			// When the current ISV id equals the literal checked here, "_S" is appended, giving
			// for example "ent_IMPT_S".
			if ("kingdee".equals(currentIsv)) {
				billno += "_S";
			}

			this.getModel().setValue(FIELD_NUMBER, billno);
		}
	}

	/**
	 * Passes a value down the tree. It scans the rows after the given row for children whose pid
	 * equals that row's id, sets them silently and pushes each change to the client. It recurses
	 * into child nodes that are not fields.
	 */
	private void checkChildren(IDataModel model, IClientViewProxy proxy, String propertyName, boolean val, int row) {
		long entryId = (long) model.getEntryRowEntity(TREEENTRYENTITY, row).get(FIELD_ID);
		// Only rows below the parent are searched, so children are expected to follow their parent
		// in grid order. id and pid are cast to long and must be set.
		for (int i = row + 1, count = model.getEntryRowCount(TREEENTRYENTITY); i < count; i++) {
			if (entryId == (long) model.getEntryRowEntity(TREEENTRYENTITY, i).get(FIELD_PID)
					&& val != (boolean) model.getValue(propertyName, i)) {
				model.beginInit();
				model.setValue(propertyName, val, i);
				model.endInit();
				this.update(proxy, propertyName, val, i);
				if (!Boolean.TRUE.equals(model.getValue(FIELD_ISFIELD, i))) {
					// 如果不是字段，则下级也需要操作
					this.checkChildren(model, proxy, propertyName, val, i);
				}
			}
		}
	}

	/**
	 * Passes a value up the tree. It finds the nearest earlier row whose id equals this row's pid
	 * and recomputes that parent from all of its children, recursing upward while the parent
	 * changes.
	 */
	private void checkParent(IDataModel model, IClientViewProxy proxy, String propertyName, boolean val, int row) {
		long parentEntryId = (long) model.getEntryRowEntity(TREEENTRYENTITY, row).get(FIELD_PID);
		for (int i = row - 1; i >= 0; i--) {
			long entryId = (long) model.getEntryRowEntity(TREEENTRYENTITY, i).get(FIELD_ID);
			// Nothing is done when the parent already holds the new value.
			if (parentEntryId == entryId && val != (boolean) model.getValue(propertyName, i)) {
				int totalCount = 0;
				int checkCount = 0;
				for (int j = i + 1, count = model.getEntryRowCount(TREEENTRYENTITY); j < count; j++) {
					if (entryId == (long) model.getEntryRowEntity(TREEENTRYENTITY, j).get(FIELD_PID)) {
						totalCount++;
						if (Boolean.TRUE.equals(model.getValue(propertyName, j))) {
							checkCount++;
						}
					}
				}
				// A parent is ticked only when every child is ticked, and unticked as soon as any
				// child is unticked. Example: 3 children, one unticked → 2<3, so the parent is
				// cleared. Ticking the last one → 3==3, so the parent is ticked.
				if (totalCount > 0 && (val && checkCount == totalCount || !val && checkCount < totalCount)) {
					model.beginInit();
					model.setValue(propertyName, val, i);
					model.endInit();
					this.update(proxy, propertyName, val, i);
					this.checkParent(model, proxy, propertyName, val, i);
				}
				break;
			}
		}
	}

	/**
	 * Queues a client action "u" that changes one cell of the tree grid, identified by row r,
	 * field k and value v. It does nothing without a proxy, which is the case for every call from
	 * the rebuild paths.
	 */
	private void update(IClientViewProxy proxy, String propertyName, boolean val, int i) {
		if (proxy == null) {
			return;
		}
		Map<String, Object> dataMap = new HashMap<>();
		dataMap.put("k", TREEENTRYENTITY);
		Map<String, Object> state = new HashMap<>();
		state.put("r", i);
		state.put("v", val);
		state.put("k", propertyName);
		dataMap.put("fieldstates", Collections.singletonList(state));
		proxy.addAction("u", dataMap);
	}

	/**
	 * 业务实体与树表位置对应关系
	 */
	private Map<String, Integer[]> entityIndexMapping = new HashMap<>();

	/**
	 * 根据业务对象重新构建字段树表，dataMap不为空时恢复已保存行的id和pid
	 */
	private void buildBillTreeFieldsExt(IDataModel model, IClientViewProxy proxy, String number,
			boolean isIncludePKField, boolean isOnlyPhysicsField, Map<String, Map<String, Object>> dataMap) {
		// Rebuilds the whole tree. Page-cache entries for the previous build's control fields are
		// dropped first, so row lists from old rows do not carry over. All rows are then deleted
		// silently, and the entity is resolved.
		for (int i = 0, count = model.getEntryRowCount(TREEENTRYENTITY); i < count; i++) {
			String cachedControlField = (String) model.getValue(FIELD_CONTROLFIELD, i);
			if (StringUtils.isNotBlank(cachedControlField)) {
				getPageCache().remove(cachedControlField);
			}
		}
		// Rows are deleted inside beginInit/endInit, so the deletion fires no change events.
		model.beginInit();
		model.deleteEntryData(TREEENTRYENTITY);
		model.endInit();
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);

		List<MainEntityType> entityTypes = new ArrayList<>();
		// A query entity contributes its main entity and each joined entity, and each of them
		// becomes a separate root in the tree.
		if (mainType instanceof QueryEntityType) {
			QueryEntityType queryType = (QueryEntityType) mainType;
			entityTypes.add(queryType.getMainEntityType());// 获取原始实体类型
			entityTypes.addAll(queryType.getAllJoinEntityType());// 获取目标实体类型
		} else {
			entityTypes.add(mainType);
		}
		for (MainEntityType mainEntityType : entityTypes) {
			this.buildFldTreeRowExt(model, proxy, mainEntityType, isIncludePKField, isOnlyPhysicsField, dataMap);
		}
		this.getView().updateView(TREEENTRYENTITY);
		TreeEntryGrid grid = (TreeEntryGrid) this.getControl(TREEENTRYENTITY);
		grid.setCollapse(false);
	}

	/**
	 * 构造树结构
	 */
	@SuppressWarnings("unchecked")
	private boolean buildFldTreeRowExt(IDataModel model, IClientViewProxy proxy, MainEntityType mainType,
			boolean isIncludePKField, boolean isOnlyPhysicsField, Map<String, Map<String, Object>> dataMap) {
		// Appends one root row for an entity, a node row for each of its entities that has
		// qualifying fields, and one row per field under that node. It returns true only when
		// every field added was mandatory.
		boolean isAllCheck = true;
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
				MetadataDao.getIdByNumber(mainType.getName(), MetaCategory.Entity), MetaCategory.Entity);
		List<EntityItem<?>> entityItems = entityMetadata.getItems();
		boolean isEXPT = TEMPLATETYPE_EXPT.equalsIgnoreCase((String) model.getValue(FIELD_TEMPLATETYPE));
		// Keeps only Field items flagged exportable for export templates, or importable otherwise.
		// isPropertyImport checks properties against this list.
		List<EntityItem<?>> newItems = entityItems.stream()
				.filter(item -> item instanceof Field && (isEXPT ? ((Field) item).getFeatures().isExportable()
						: ((Field) item).getFeatures().isImportable()))
				.collect(Collectors.toList());
		// 获取业务实体按顺序展示表单
		List<ControlAp<?>> aps = getFormMetadata(mainType.getName());
		model.beginInit();
		// The second element stays null for root rows. For entity nodes it later holds the last
		// field row.
		Integer[] pRow = { model.createNewEntryRow(TREEENTRYENTITY), null };
		model.endInit();
		entityIndexMapping.put(mainType.getName(), pRow);
		// Restores the saved id and pid of the root row so that saved child pids still point to
		// it.
		if (dataMap != null && !dataMap.isEmpty()) {
			DynamicObject rowObj = model.getEntryRowEntity(TREEENTRYENTITY, pRow[0]);
			Map<String, Object> rootData = dataMap.get(mainType.getName());
			if (rootData != null) {
				rowObj.set(FIELD_ID, rootData.get(FIELD_ID));
				rowObj.set(FIELD_PID, rootData.get(FIELD_PID));
			}
		}
		model.setValue(FIELD_ENTITYNAME, mainType.getDisplayName().toString(), pRow[0]);
		model.setValue(FIELD_ENTITYNUMBER, mainType.getName(), pRow[0]);
		model.setValue(FIELD_ISFIELD, Boolean.FALSE, pRow[0]);

		this.getView().setEnable(Boolean.FALSE, pRow[0], new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
		int row = -1;
		// Link entries are skipped entirely. The header entity becomes the "billhead" node
		// labelled with the header caption.
		for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
			EntityType entityType = entry.getValue();
			if (entityType instanceof LinkEntryType) {
				continue;
			}
			String entityNodeId = entityType.getName();
			String entityNodeName = "";
			if (entityType instanceof MainEntityType) {
				entityNodeName = RES_BILLHEAD_NAME;
				entityNodeId = "billhead";
			} else {
				if (entityType.getDisplayName() != null) {
					entityNodeName = entityType.getDisplayName().toString();
				}
			}

			// For query entities, every property that is not a join property is kept. All others
			// must pass isPropertyImport, which also fills dataRangeMap before the sort below.
			List<IDataEntityProperty> properties = entityType.getFields().values().stream()
					.filter(prop -> entityType instanceof QueryEntityType && !(prop instanceof JoinProperty)
							|| isPropertyImport(newItems, prop))
					.collect(Collectors.toList());
			this.getSortProperties(properties, aps, dataMap != null ? dataMap.keySet() : null, entityType);

			IDataEntityType parentType = entityType.getParent();
			// A nested entity is placed under its parent's node row. The header has no parent, so
			// its own name resolves to the root row.
			pRow = entityIndexMapping.get(parentType != null ? parentType.getName() : entityType.getName());
			// A node row left unused by a previous entity with no fields is reused instead of
			// inserting another one.
			if (row < 0) {
				model.beginInit();
				row = model.insertEntryRow(TREEENTRYENTITY, (int) pRow[0]);
				model.endInit();
				if (dataMap != null) {
					DynamicObject rowObj = model.getEntryRowEntity(TREEENTRYENTITY, row);
					Map<String, Object> fieldRow = dataMap.get(mainType.getName() + "." + entityNodeId);
					if (fieldRow != null) {
						rowObj.set(FIELD_ID, fieldRow.get(FIELD_ID));
						rowObj.set(FIELD_PID, fieldRow.get(FIELD_PID));
					}
				}
			}
			// A node's ticks are set only when all of its fields are mandatory, because
			// BuildFldTreeNode returns whether each field was mandatory.
			boolean isAllChildrenCheck = true;
			if (!properties.isEmpty()) {
				model.beginInit();
				// Field rows are inserted as a batch under the node row, one per sorted property,
				// and filled in that order.
				int[] rows = model.batchInsertEntryRow(TREEENTRYENTITY, row, properties.size());
				model.endInit();
				int i = 0;
				for (IDataEntityProperty property : properties) {
					if (!BuildFldTreeNode(model, property, rows[i], mainType, dataMap)) {
						isAllChildrenCheck = false;
					}
					i++;
				}

				this.getView().setEnable(Boolean.FALSE, row, new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
				model.setValue(FIELD_ENTITYNAME, entityNodeName, row);
				model.setValue(FIELD_ENTITYNUMBER, entityNodeId, row);
				model.setValue(FIELD_ISFIELD, Boolean.FALSE, row);
				if (isAllChildrenCheck) {
					model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
					model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
				} else {
					isAllCheck = false;
				}
				// The first value stored for an entity name is kept on later passes.
				if (!entityIndexMapping.containsKey(entry.getKey())) {
					entityIndexMapping.put(entry.getKey(), new Integer[] { row, rows[rows.length - 1] });
				}
				// Resetting to -1 makes the next entity insert a fresh node row.
				row = -1;
			}
		}
		// A node row still pending at the end belonged to entities without fields, so it is
		// removed.
		if (row > 0) {
			model.beginInit();
			model.deleteEntryRow(TREEENTRYENTITY, row);
			model.endInit();
		}
		// The root is ticked as mandatory and imported only when every entity with fields had all
		// of its fields mandatory.
		if (isAllCheck) {
			model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, (int) pRow[0]);
			model.setValue(FIELD_ISIMPORT, Boolean.TRUE, (int) pRow[0]);
		}
		return isAllCheck;
	}

	/**
	 * Decides whether a property appears in the tree. Attachments, id and seq are excluded.
	 * Otherwise the property must match an allowed field item, or be the start or end of an
	 * allowed date or time range. Flex and item-class properties also need their control field
	 * among the allowed items.
	 */
	private boolean isPropertyImport(List<EntityItem<?>> newItems, IDataEntityProperty prop) {
		//跳过id、seq字段和附件字段
		if(prop instanceof AttachmentProp || prop instanceof AttachmentCountProp || "id".equalsIgnoreCase(prop.getName()) || "seq".equalsIgnoreCase(prop.getName())){
			return false;
		}

		// For flex properties the control field is the base property key, and for item-class
		// properties it is the type property name.
		String controlKey = null;
		if (prop instanceof FlexProp) {
			controlKey = ((FlexProp) prop).getBasePropertyKey();
		} else if (prop instanceof ItemClassProp) {
			controlKey = ((ItemClassProp) prop).getTypePropName();
		}
		boolean existControlField = false;
		boolean existProp = false;
		for (EntityItem<?> item : newItems) {
			// Example: a range field "period" with start "begindate" and end "enddate" makes
			// "begindate" qualify and records root.begindate → "period".
			if (item instanceof DateRangeField) {
				DateRangeField field = (DateRangeField) item;
				if (field.getStartDateFieldKey().equals(prop.getName())
						|| field.getEndDateFieldKey().equals(prop.getName())) {
					// Stores the range control's key for getSortProperties, keyed "root
					// entity.field".
					this.dataRangeMap.put(rootEntityName(prop) + "." + prop.getName(), field.getKey());
					existProp = true;
					break;
				}
			} else if (item instanceof TimeRangeField) {
				TimeRangeField field = (TimeRangeField) item;
				if (field.getStartDateFieldKey().equals(prop.getName())
						|| field.getEndDateFieldKey().equals(prop.getName())) {
					this.dataRangeMap.put(rootEntityName(prop) + "." + prop.getName(), field.getKey());
					existProp = true;
					break;
				}
			}
			// Control-field matching runs over every item visited before the loop breaks.
			if (controlKey != null && controlKey.equals(item.getKey())) {
				existControlField = true;
			}
			if (prop.getName().equals(item.getKey())) {
				existProp = true;
				if (controlKey == null || existControlField) {
					break;
				}
			}
		}
		// Example: a flex property whose base property is not an allowed item is rejected even
		// when its own key matches.
		return existProp && (controlKey == null || existControlField);

	}

	/**
	 * Climbs the parent chain to the topmost entity type and returns its name.
	 */
	private String rootEntityName(IDataEntityProperty prop) {
		IDataEntityType rootEntityType = prop.getParent();
		while (rootEntityType.getParent() != null) {
			rootEntityType = rootEntityType.getParent();
		}
		return rootEntityType.getName();
	}

	/**
	 * Orders one entity's properties in up to four passes. First by form layout, then mandatory
	 * fields first, then by the saved row order if one is given. For non-export templates, the
	 * primary key and, for tree entries, pid are put at the front.
	 */
	private void getSortProperties(List<IDataEntityProperty> properties, List<ControlAp<?>> aps, Set<String> currSort,
			EntityType entityType) {
		String rootEntityNumber = this.getPageCache().get("rootEntityNumber");
		int j = 0;
		// Layout pass: for each control in sorted form order, the matching property is moved to
		// the next front slot j. Range start and end fields are moved where their range control
		// sits.
		for (ControlAp<?> ap : aps) {
			// 获取控件属性在树表中的位置
			for (int i = 0; i < properties.size(); i++) {
				IDataEntityProperty prop = properties.get(i);
				if (ap.getKey().equals(prop.getName())) {
					Collections.swap(properties, i, j++);
					break;
				}

				IDataEntityType rootEntityType = prop.getParent();
				while (rootEntityType.getParent() != null) {
					rootEntityType = rootEntityType.getParent();
				}
				String propFullName = rootEntityType.getName() + "." + prop.getName();

				if (this.dataRangeMap.containsKey(propFullName) && this.dataRangeMap.get(propFullName).equals(
						ap.getKey())) {
					// 日期范围的起止字段按所属控件的位置排列
					Collections.swap(properties, i, j++);
				}
			}
		}
		// Splits the properties into mandatory and non-mandatory while keeping the order from the
		// layout pass inside each group.
		List<IDataEntityProperty> mustInputProps = new ArrayList<>();
		List<IDataEntityProperty> notMustInputProps = new ArrayList<>();
		for (IDataEntityProperty propertie : properties) {
			if ((propertie instanceof FieldProp) && ((FieldProp) propertie).isMustInput()) {
				mustInputProps.add(propertie);
			} else {
				notMustInputProps.add(propertie);
			}
		}
		mustInputProps.addAll(notMustInputProps);
		properties.clear();
		properties.addAll(mustInputProps);
		// 存在已保存的字段顺序时，按该顺序重新排列
		if (currSort != null) {
			// Saved keys have the form "root.field". The saved order wins over the earlier passes
			// for every key it matches.
			List<String> currSortlist = new ArrayList<>(currSort);
			if (currSortlist.size() > 0) {
				j = 0; // 循环变量复用
				// Key of the primary key row. The header gives "root.id", and an entry gives
				// "root.entry.id", which matches how BuildFldTreeNode names entry keys. When the
				// saved order lacks this key, it is inserted at index 1, just after the root row's
				// key.
				String pkFullName = entityType.getName() + "." + entityType.getPrimaryKey().getName();
				if (!(entityType instanceof MainEntityType)) {
					pkFullName = rootEntityNumber + "." + pkFullName;
				}
				if (!currSortlist.contains(pkFullName)) {
					currSortlist.add(1, pkFullName);
				}
				for (String key : currSortlist) {
					for (int i = 0; i < properties.size(); i++) {
						IDataEntityProperty prop = properties.get(i);
						String propFullName = prop.getName().equals(entityType.getPrimaryKey().getName()) ? pkFullName
								: rootEntityNumber + "." + prop.getName();
						if (key.equals(propFullName)) {
							Collections.swap(properties, i, j++);
							break;
						}
						// 对时间段进行特殊处理
						if (this.dataRangeMap.containsKey(propFullName) && this.dataRangeMap.get(propFullName).equals(
								key)) {
							Collections.swap(properties, i, j++);
						}
					}
				}
			}
		}
		// Prepending pid and then the primary key leaves the primary key first. Example for a tree
		// entry: [pk, pid, …].
		if (entityType != null && !TEMPLATETYPE_EXPT.equalsIgnoreCase((String) this.getModel().getValue(FIELD_TEMPLATETYPE))) {
			if (entityType instanceof TreeEntryType) {
				properties.add(0, entityType.getProperty(FIELD_PID));
			}
			properties.add(0, entityType.getPrimaryKey());

		}
	}

	/**
	 * Reads the form metadata and sorts its controls in place. Top-level controls with no parent
	 * come first, then controls grouped by parent id, each group ordered by index.
	 */
	private List<ControlAp<?>> getFormMetadata(String formId) {
		FormMetadata formMetadata = (FormMetadata) MetadataDao.readMeta(
				MetadataDao.getIdByNumber(formId, MetaCategory.Form), MetaCategory.Form);
		List<ControlAp<?>> aps = formMetadata.getItems();

		Collections.sort(aps, new Comparator<ControlAp<?>>() {
			@Override
			public int compare(ControlAp<?> o1, ControlAp<?> o2) {
				int compareValue = 0;
				if (o1.getParentId() == null && o2.getParentId() == null) {
					compareValue = 0;
				} else if (o1.getParentId() == null && o2.getParentId() != null) {
					compareValue = -1;
				} else if (o1.getParentId() != null && o2.getParentId() == null) {
					compareValue = 1;
				} else {
					compareValue = o1.getParentId().compareTo(o2.getParentId());
				}
				if (compareValue != 0) {
					return compareValue;
				}
				return Integer.compare(o1.getIndex(), o2.getIndex());
			}
		});
		return aps;
	}

	/**
	 * Fills one field row. It sets the label and key, the basedata properties, restored ids,
	 * default ticks for mandatory fields and the control-field cache, and returns whether the
	 * field is mandatory.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	private boolean BuildFldTreeNode(IDataModel model, IDataEntityProperty fldProperty, int row,
			MainEntityType mainType, Map<String, Map<String, Object>> dataMap) {
		DynamicProperty prop = (DynamicProperty) fldProperty;
		String fldNodeName = prop.getDisplayName() == null ? prop.getName() : prop.getDisplayName().toString();
		String entityNumber = prop.getName();
		// The primary key is labelled as the id. Inside an entry its key is prefixed with the
		// entry name, for example "entry.id", so it does not clash with the header's "id".
		if (prop == prop.getParent().getPrimaryKey()) {
			fldNodeName = RES_ID_NAME;
			if (prop.getParent() instanceof EntryType) {
				entityNumber = prop.getParent().getName() + "." + prop.getName();
			}
		} else if (prop.getName().equals(FIELD_PID) && prop.getParent() instanceof TreeEntryType) {
			// A tree entry's pid gets its own caption and an entry-prefixed key such as
			// "entry.pid".
			fldNodeName = ResManager.loadKDString("上级内码", "ImportTemplatePlugin_13", BOS_IMPORT);
			entityNumber = prop.getParent().getName() + "." + prop.getName();
		}
		// Mandatory field, basedata and multi-basedata properties get a "*" suffix. The suffix is
		// checked again below to set the ticks and the return value.
		if (fldProperty instanceof FieldProp && ((FieldProp) fldProperty).isMustInput() || fldProperty instanceof BasedataProp && ((BasedataProp) fldProperty).isMustInput() || fldProperty instanceof MulBasedataProp && ((MulBasedataProp) fldProperty).isMustInput()) {
			fldNodeName += "*";
		}
		// Flex properties are never treated as basedata here, even when they implement
		// IBasedataField.
		boolean isbasedata = false;
		if (fldProperty instanceof FlexProp) {
			isbasedata = false;
		} else if (fldProperty instanceof IBasedataField) {
			isbasedata = true;
		}
		// For basedata, the full option list is cached, and exportprop and exportpropname default
		// to the display options returned by cacheRefProps.
		if (isbasedata) {
			List<ComboItem> defaultItem = this.cacheRefProps(fldProperty);
			List<String> defaultItemValue = new ArrayList<>(defaultItem.size());
			List<String> defaultItemCaption = new ArrayList<>(defaultItem.size());
			for (ComboItem item : defaultItem) {
				defaultItemValue.add(item.getValue());
				defaultItemCaption.add(item.getCaption().toString());
			}

			// Import templates match basedata by "number" by default. Export templates leave
			// importprop empty.
			if (TEMPLATETYPE_IMPT.equals(model.getValue(FIELD_TEMPLATETYPE))) {
				model.setValue(FIELD_IMPORTPROP, FIELD_NUMBER, row);
			} else {
				model.setValue(FIELD_IMPORTPROP, null, row);
			}
			if (defaultItem != null) {
				model.setValue(EXPORTPROP, String.join(",", defaultItemValue), row);
				model.setValue(EXPORTPROPNAME, String.join(",", defaultItemCaption), row);
			}
			model.setValue(FIELD_ISBASEDATA, isbasedata, row);
		} else {
			model.setValue(FIELD_IMPORTPROP, null, row);
			model.setValue(EXPORTPROP, null, row);
			this.getView().setEnable(Boolean.FALSE, row, new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
			model.setValue(FIELD_ISBASEDATA, Boolean.FALSE, row);
		}
		// Restores the saved id and pid using the key mainEntity.entityNumber, so saved child rows
		// keep pointing at the right parents.
		if (dataMap != null) {
			DynamicObject rowObj = model.getEntryRowEntity(TREEENTRYENTITY, row);
			Map<String, Object> fieldRow = dataMap.get(mainType.getName() + "." + entityNumber);
			if (fieldRow != null) {
				rowObj.set(FIELD_ID, fieldRow.get(FIELD_ID));
				rowObj.set(FIELD_PID, fieldRow.get(FIELD_PID));
			}
		}
		model.setValue(FIELD_ENTITYNAME, fldNodeName, row);
		// The label's "*" suffix decides the default ticks.
		boolean ismustinput = fldNodeName.endsWith("*");
		if (ismustinput) {
			model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
			model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
		}
		model.setValue(FIELD_ENTITYNUMBER, entityNumber, row);
		model.setValue(FIELD_ISFIELD, Boolean.TRUE, row);

		// Records which control field this row depends on, so that propertyChanged and
		// afterCreateNewData can link them.
		if (prop instanceof ItemClassProp) {
			String controlfield = ((ItemClassProp) prop).getTypePropName();
			this.cacheControlField(model, controlfield, row);
		} else if (prop instanceof FlexProp) {
			String controlfield = ((FlexProp) prop).getBasePropertyKey();
			this.cacheControlField(model, controlfield, row);
		}
		return ismustinput;
	}

	/**
	 * Appends the row index to a JSON integer list cached under the control field's name, and
	 * stores the control field on the row. Example: two flex fields at rows 7 and 9 with base "b"
	 * give the cache value "[7,9]".
	 */
	private void cacheControlField(IDataModel model, String controlfield, int row) {
		if (StringUtils.isNotBlank(controlfield)) {
			String controlFieldsCache = getPageCache().get(controlfield);
			List<Integer> rks = StringUtils.isNotBlank(controlFieldsCache) ? JSON.parseArray(controlFieldsCache,
					Integer.class) : (List) new ArrayList<>();
			rks.add(Integer.valueOf(row));
			getPageCache().put(controlfield, JSON.toJSONString(rks));
			model.setValue(FIELD_CONTROLFIELD, controlfield, row);
		}
	}

	/**
	 * 缓存字段可选的引用属性，返回默认显示的属性项
	 *
	 * @param fldProperty
	 *            属性
	 * @return List<ComboItem>
	 */
	private List<ComboItem> cacheRefProps(IDataEntityProperty fldProperty) {

		// Builds the selectable export properties for a field and caches them under "refprops_" +
		// field name. It returns the default selection: the name option, plus the number option
		// for export templates.
		String templateType = (String) this.getModel().getValue(FIELD_TEMPLATETYPE);
		List<ComboItem> dispComboList = new ArrayList<>();
		ComboItem dispCombo = null;
		List<ComboItem> refItems = new ArrayList<>();
		// 如果是基础资料
		if (!(fldProperty instanceof ItemClassProp || fldProperty instanceof FlexProp)) {
			// For plain basedata, every exportable, non-attachment field handle of the referenced
			// type becomes an option. Its caption is the display name, or the key when the display
			// name is blank.
			BasedataEntityType type = (BasedataEntityType) ((IBasedataField) fldProperty).getComplexType();
			for (IDataEntityProperty refProp : type.getProperties()) {
				if (!(refProp instanceof AttachmentProp)) {
					if (refProp instanceof IFieldHandle) {
						if (((IFieldHandle) refProp).isExportable()) {
							LocaleString disp = refProp.getDisplayName();
							ComboItem temp = new ComboItem(
									StringUtils.isNotBlank(disp) ? disp : new LocaleString(refProp.getName()),
									refProp.getName());
							String nameProperty = type.getNameProperty();
							String numberProperty = type.getNumberProperty();
							// Defaults follow the referenced type's property order, so name and
							// number are listed in whichever order they occur there.
							if (refProp.getName().equals(nameProperty)) {
								dispCombo = temp;
								dispComboList.add(dispCombo);
							}
							if (TEMPLATETYPE_EXPT.equals(templateType) && refProp.getName().equals(numberProperty)) {
								dispComboList.add(temp);
							}
							refItems.add(temp);
						}
					}
				}
			}
		} else {
			// Item-class and flex fields get a fixed pair of options, name and number.
			refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("名称", "ImportTemplatePlugin_14",
					BOS_IMPORT)), "name"));
			refItems.add(new ComboItem(new LocaleString(ResManager.loadKDString("编码", "ImportTemplatePlugin_15",
					BOS_IMPORT)), "number"));
			dispComboList.add(new ComboItem(new LocaleString(ResManager.loadKDString("名称", "ImportTemplatePlugin_14",
					BOS_IMPORT)), "name"));

			if (TEMPLATETYPE_EXPT.equals(templateType)) {
				dispComboList.add(new ComboItem(new LocaleString(ResManager.loadKDString("编码", "ImportTemplatePlugin_15",
						BOS_IMPORT)), "number"));
			}
		}
		// 放在视图缓存上,属性级别的缓存
		this.getPageCache().put("refprops_" + fldProperty.getName(), SerializationUtils.toJsonString(refItems));
		return dispComboList;
	}

	/**
	 * 根据业务对象构建字段树表
	 */
	@Deprecated
	public void buildBillTreeFields(IDataModel model, IClientViewProxy proxy, String number, boolean isIncludePKField,
			boolean isOnlyPhysicsField, Set<String> currSort) {
		// Builds the tree like buildBillTreeFieldsExt, but takes the saved order directly. It does
		// not clear the control-field cache, wrap the deletion in beginInit/endInit, restore ids
		// or refresh the grid view.
		model.deleteEntryData(TREEENTRYENTITY);
		MainEntityType mainType = EntityMetadataCache.getDataEntityType(number);

		List<MainEntityType> entityTypes = new ArrayList<>();
		if (mainType instanceof QueryEntityType) {
			QueryEntityType queryType = (QueryEntityType) mainType;
			entityTypes.add(queryType.getMainEntityType());// 获取原始实体类型
			entityTypes.addAll(queryType.getAllJoinEntityType());// 获取目标实体类型
		} else {
			entityTypes.add(mainType);
		}
		for (MainEntityType mainEntityType : entityTypes) {
			this.buildFldTreeRow(model, proxy, mainEntityType, isIncludePKField, isOnlyPhysicsField, currSort);
		}
		TreeEntryGrid grid = (TreeEntryGrid) this.getControl(TREEENTRYENTITY);
		grid.setCollapse(false);
	}

	/**
	 * Same row layout as buildFldTreeRowExt, except that rows are created and inserted outside
	 * beginInit/endInit and saved ids are never restored, because BuildFldTreeNode gets null data.
	 */
	@SuppressWarnings("unchecked")
	@Deprecated
	public boolean buildFldTreeRow(IDataModel model, IClientViewProxy proxy, MainEntityType mainType,
			boolean isIncludePKField, boolean isOnlyPhysicsField, Set<String> currSort) {
		boolean isAllCheck = true;
		EntityMetadata entityMetadata = (EntityMetadata) MetadataDao.readRuntimeMeta(
				MetadataDao.getIdByNumber(mainType.getName(), MetaCategory.Entity), MetaCategory.Entity);
		List<EntityItem<?>> entityItems = entityMetadata.getItems();
		boolean isEXPT = TEMPLATETYPE_EXPT.equalsIgnoreCase((String) model.getValue(FIELD_TEMPLATETYPE));
		List<EntityItem<?>> newItems = entityItems.stream()
				.filter(item -> item instanceof Field && (isEXPT ? ((Field) item).getFeatures().isExportable()
						: ((Field) item).getFeatures().isImportable()))
				.collect(Collectors.toList());
		// 获取业务实体按顺序展示表单
		List<ControlAp<?>> aps = getFormMetadata(mainType.getName());
		Integer[] pRow = { model.createNewEntryRow(TREEENTRYENTITY), null };
		entityIndexMapping.put(mainType.getName(), pRow);
		model.setValue(FIELD_ENTITYNAME, mainType.getDisplayName().toString(), pRow[0]);
		model.setValue(FIELD_ENTITYNUMBER, mainType.getName(), pRow[0]);
		model.setValue(FIELD_ISFIELD, Boolean.FALSE, pRow[0]);

		this.getView().setEnable(Boolean.FALSE, pRow[0], new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
		int row = -1;
		for (Map.Entry<String, EntityType> entry : mainType.getAllEntities().entrySet()) {
			EntityType entityType = entry.getValue();
			if (entityType instanceof LinkEntryType) {
				continue;
			}
			String entityNodeId = entityType.getName();
			String entityNodeName = "";
			if (entityType instanceof MainEntityType) {
				entityNodeName = RES_BILLHEAD_NAME;
				entityNodeId = "billhead";
			} else {
				if (entityType.getDisplayName() != null) {
					entityNodeName = entityType.getDisplayName().toString();
				}
			}

			List<IDataEntityProperty> properties = entityType.getFields().values().stream()
					.filter(prop -> entityType instanceof QueryEntityType && !(prop instanceof JoinProperty)
							|| isPropertyImport(newItems, prop))
					.collect(Collectors.toList());
			this.getSortProperties(properties, aps, currSort, entry.getValue());

			IDataEntityType parentType = entityType.getParent();
			pRow = entityIndexMapping.get(parentType != null ? parentType.getName() : entityType.getName());
			if (row < 0) {
				row = model.insertEntryRow(TREEENTRYENTITY, (int) pRow[0]);
			}
			boolean isAllChildrenCheck = true;
			if (!properties.isEmpty()) {
				int[] rows = model.batchInsertEntryRow(TREEENTRYENTITY, row, properties.size());
				int i = 0;
				for (IDataEntityProperty property : properties) {
					if (!BuildFldTreeNode(model, property, rows[i], mainType, null)) {
						isAllChildrenCheck = false;
					}
					i++;
				}

				this.getView().setEnable(Boolean.FALSE, row, new String[] { FIELD_IMPORTPROP, EXPORTPROPNAME });
				model.setValue(FIELD_ENTITYNAME, entityNodeName, row);
				model.setValue(FIELD_ENTITYNUMBER, entityNodeId, row);
				model.setValue(FIELD_ISFIELD, Boolean.FALSE, row);
				if (isAllChildrenCheck) {
					model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, row);
					model.setValue(FIELD_ISIMPORT, Boolean.TRUE, row);
				} else {
					isAllCheck = false;
				}
				if (!entityIndexMapping.containsKey(entry.getKey())) {
					entityIndexMapping.put(entry.getKey(), new Integer[] { row, rows[rows.length - 1] });
				}
				row = -1;
			}
		}
		if (row > 0) {
			model.deleteEntryRow(TREEENTRYENTITY, row);
		}
		if (isAllCheck) {
			model.setValue(FIELD_ISMUSTINPUT, Boolean.TRUE, (int) pRow[0]);
			model.setValue(FIELD_ISIMPORT, Boolean.TRUE, (int) pRow[0]);
		}
		return isAllCheck;
	}

	/**
	 * Handles the toolbar buttons. Download exports the template. The move buttons are cancelled
	 * where they would move id or pid rows, which keeps those rows at the top of their group.
	 */
	@Override
	public void beforeItemClick(BeforeItemClickEvent evt) {
		try {
			switch (evt.getItemKey()) {
			case BTN_DOWNLOAD:
				pushBillTempalte();
				break;
			// Moving up is blocked for an id or pid row, and also for any row directly below one,
			// so that nothing jumps above them.
			case BTN_MOVEUP:
				if (this.isRowIdOrPid()) { // 实体内码上级内码不能上下移动
					getView().showTipNotification(ResManager.loadKDString("内码属性不能上下移动。", "ImportTemplatePlugin_16", BOS_IMPORT));
				}
				if (this.isDownIdOrPidRow()) { // 移动其他属性不能改变实体内码的位置
					getView().showTipNotification(ResManager.loadKDString("移动其他属性不能改变内码属性的位置。",
							"ImportTemplatePlugin_17", BOS_IMPORT));
				}
				evt.setCancel(this.isRowIdOrPid() || this.isDownIdOrPidRow());
				break;
			// Moving down is blocked only for the id or pid row itself.
			case BTN_MOVEDOWN:
				if (this.isRowIdOrPid()) { // 实体内码上级内码不能上下移动
					getView().showTipNotification(ResManager.loadKDString("内码属性不能上下移动。", "ImportTemplatePlugin_16", BOS_IMPORT));
				}
				evt.setCancel(this.isRowIdOrPid());
				break;
			default:
				break;
			}
		} catch (IOException e) {
			log.error(e);
		}
	}

	/**
	 * Warns after save about ticked basedata rows that have no usable properties. It returns false
	 * and shows a tip starting with the save-success text, which makes afterDoOperation suppress
	 * the standard message.
	 */
	private boolean checkProperty() {
		IDataModel model = this.getModel();
		String templatetype = (String) model.getValue(FIELD_TEMPLATETYPE);
		if (StringUtils.isBlank(templatetype)) {
			return true;
		}
		DynamicObjectCollection dyncol = model.getEntryEntity(TREEENTRYENTITY);
		StringBuilder tips = new StringBuilder();
		for (DynamicObject dyn : dyncol) {
			String importprop = dyn.getString(FIELD_IMPORTPROP);
			String exportpropname = dyn.getString(EXPORTPROPNAME);
			// For import templates, a row is listed only when both importprop and exportpropname
			// are blank. For export templates, a blank exportpropname is enough.
			boolean basedataImport = dyn.getBoolean(FIELD_ISIMPORT) && dyn.getBoolean(FIELD_ISBASEDATA);
			if (basedataImport && TEMPLATETYPE_IMPT.equalsIgnoreCase(templatetype)
					&& StringUtils.isBlank(importprop) && StringUtils.isBlank(exportpropname)) {
				// The first offending name is followed by the sentence, and later names are
				// prepended. Example: rows A, B and C give "“C”“B”“A”" followed by the sentence.
				if (tips.length() > 0) {
					tips.insert(0, '“' + dyn.getString(FIELD_ENTITYNAME) + '”');
				} else {
					tips.append('“').append(dyn.getString(FIELD_ENTITYNAME)).append('”').append(
							ResManager.loadKDString("字段设置了允许引入，但没有设置引入属性或引出属性，将按默认编码和名称处理。", "ImportTemplatePlugin_19", BOS_IMPORT));
				}
			}
			if (basedataImport && TEMPLATETYPE_EXPT.equalsIgnoreCase(templatetype) && StringUtils.isBlank(exportpropname)) {
				if (tips.length() > 0) {
					tips.insert(0, '“' + dyn.getString(FIELD_ENTITYNAME) + '”');
				} else {
					tips.append('“').append(dyn.getString(FIELD_ENTITYNAME)).append('”').append(
							ResManager.loadKDString("字段设置了允许引出，但没有设置引出属性，将按默认引出编码和名称处理。", "ImportTemplatePlugin_20", BOS_IMPORT));
				}
			}
		}
		// An empty tip means nothing was flagged, and the default message stays.
		if (tips.length() > 0) {
			tips.insert(0, ResManager.loadKDString("保存成功。", "ImportTemplatePlugin_21", BOS_IMPORT));
			this.getView().showTipNotification(tips.toString());
			return false;
		}
		return true;
	}

	/**
	 * True when the row above the current one is an id or pid row. The first row, or having no row
	 * above, gives false.
	 */
	private boolean isDownIdOrPidRow() {
		IDataModel model = this.getModel();
		int rk = model.getEntryCurrentRowIndex(TREEENTRYENTITY);
		if (rk > 0) {
			String entityNumber = (String) model.getValue(FIELD_ENTITYNUMBER, rk - 1);
			return FIELD_ID.equals(entityNumber) || entityNumber.endsWith("." + FIELD_ID)
					|| entityNumber.endsWith("." + FIELD_PID);
		}
		return false;
	}

	/**
	 * Matches "id" or any key ending in ".id" or ".pid", which are the keys BuildFldTreeNode gives
	 * to primary keys and tree pids.
	 */
	private boolean isRowIdOrPid() {
		IDataModel model = this.getModel();
		String entityNumber = (String) model.getValue(FIELD_ENTITYNUMBER,
				model.getEntryCurrentRowIndex(TREEENTRYENTITY));
		return FIELD_ID.equals(entityNumber) || entityNumber.endsWith("." + FIELD_ID)
				|| entityNumber.endsWith("." + FIELD_PID);
	}

	/**
	 * Downloads an Excel template for the selected business object through the export endpoint.
	 * The template must already be saved, because the request carries its primary key.
	 */
	@SuppressWarnings("deprecation")
	private void pushBillTempalte() throws IOException {
		BasedataProp bizObjProp = (BasedataProp) this.getModel().getProperty(FIELD_BIZOBJ);
		DynamicObject bizobj = (DynamicObject) this.getModel().getValue(bizObjProp.getName());
		if (bizobj == null) {
			this.getView().showMessage(
					ResManager.loadKDString("找不到业务对象", "ImportTemplatePlugin_18", BOS_IMPORT));
			return;
		}
		String billFormId = bizobj.getString(bizObjProp.getNumberProp());
		LocalDate now = LocalDate.now();
		if (!StringUtils.isBlank(billFormId)) {
			MainEntityType mainEntityType = EntityMetadataCache.getDataEntityType(billFormId);
			DynamicObject templateData = null;
			// An unsaved template has no positive primary key, so the user is told to save first.
			Long tId = (Long) this.getModel().getDataEntity().getPkValue();
			if (tId == null || tId <= 0) {
				this.getView().showMessage(RES_SAVE_TEMPLATE);
				return;
			}
			String ctxPath = RequestContext.get().getClientFullContextPath();
			if (tId > 0) {
				templateData = BusinessDataServiceHelper.loadSingle(tId, "bos_importtemplate");
			}

			// The file name is the prefix plus the template's name, falling back to the entity's
			// display name. Spaces become "_", and "_MMdd.xlsx" is appended before URL encoding.
			// Example: "My Tpl" on 3 March gives the prefix followed by "My_Tpl_0303.xlsx".
			String fileName = RES_TEMPLATE_PREFIX;
			if (templateData != null) {
				fileName += templateData.get("name");
			} else {
				fileName += mainEntityType.getDisplayName();
			}
			// 把文件名中的空格替换为‘_’
			fileName = fileName.replaceAll(" ", "_");
			// 导出Excel模板
			this.getView().download(ctxPath + (ctxPath.endsWith("/") ? "" : "/") + "form/export.do?"
					+ "templateid" + "=" + tId + "&" + "formid=" + billFormId + "&filename="
					+ URLEncoder.encode(
							fileName + "_" + String.format("%02d", now.getMonthValue())
									+ String.format("%02d", now.getDayOfMonth()) + ".xlsx",
							"UTF-8")
					+ "&extenddata=&routeappid=" + this.getView().getFormShowParameter().getServiceAppId() + "&a=t");

			// Sends the queued download action to the client right away.
			this.getView().sendFormAction(this.getView());

		} else {
			this.getView().showMessage(RES_BIZOBJ_NOT_FOUND);
		}
	}

	/**
	 * After an entry row moves, re-disables the property cells on non-basedata rows, because no
	 * saved data is passed. After a successful save or saveandnew, checkProperty's warning
	 * replaces the standard message.
	 */
	@Override
	public void afterDoOperation(AfterDoOperationEventArgs evt) {
		super.afterDoOperation(evt);
		if ("moveentryup".equalsIgnoreCase(evt.getOperateKey())
				|| "moveentrydown".equalsIgnoreCase(evt.getOperateKey())) {
			IDataModel model = this.getModel();
			boolean isImport = TEMPLATETYPE_IMPT.equals(model.getValue(FIELD_TEMPLATETYPE));
			this.resetCustomStyles(model, null, null, isImport);
		} else {
			OperationResult opResult = evt.getOperationResult();
			// Only successful results are checked, so failed saves keep their own messages.
			if (opResult != null && opResult.isSuccess()) {
				FormOperate formOp = (FormOperate) evt.getSource();
				Object orioperationkey = formOp.getOption().getVariables().get("orioperationkey");
				if (("saveandnew".equals(orioperationkey) || "save".equals(formOp.getOperateKey()))
						&& !this.checkProperty()) {
					opResult.setShowMessage(false);
				}
			}
		}
	}
}
