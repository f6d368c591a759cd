/*
 * Maps print variables to fields of a chosen business entity (busibill) in the mappinfield entry.
 * Choosing a business entity fills the vardatasource combo with that entity's entities and clears
 * every mapping row. Clicking the field text opens the bos_variablefieldf7 picker with a filtered
 * property tree, and closedCallBack writes the picked field id, name, display text and data source
 * key into the current row. The scriptplugin field opens ide_plugins, and the returned plugin list
 * is stored back as JSON. On save, duplicate variables and type "1" variables with no separator
 * cancel the operation, with duplicates reported first.
 */
package kd.bos.form.plugin.print;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.EntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SubEntryType;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.TextProp;
import kd.bos.entity.tree.TreeNode;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IConfirmCallBack;
import kd.bos.form.MessageTypes;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.metadata.treebuilder.FormTreeBuilder;
import kd.bos.metadata.treebuilder.PropTreeBuildOption;

public class VariableMappingPlugin extends AbstractBillPlugIn implements ClickListener, IConfirmCallBack {
	private static final String VARFIELDTEXT = "varfieldtext";// 变量字段_文本
	private static final String CustParamKeyIsMulti = "ismulti";// 是否允许选择多个值
	private static final String CloseCallBackSelectField = "selectField";// 字段选择页面回调ID
	/**
	 * Custom parameter names passed to the field picker: the preselected node id and the
	 * serialized tree.
	 */
	private static final String CustParamKeySelectedNodeIds = "nodeids";// 节点Ids
	private static final String CustParamKeyTreeNodes = "treenodes";// 树节点数据
	private static final String SCRIPTPLUGIN = "scriptplugin";// 取值方式表格
    public static final String BUSIBILL="busibill";
    public static final String MAPPINFIELD ="mappinfield";
    public static final String VARIABLE ="variable";
    public static final String NUMBER ="number";
    public static final String SPLITSYMBOL ="splitsymbol";
    public static final String BOSFORMBUSINESS ="bos-form-business";
    public static final String VARFIELD ="varfield";
    public static final String VARDATASOURCE ="vardatasource";
	@Override
	public void beforeDoOperation(BeforeDoOperationEventArgs args) {
		super.beforeDoOperation(args);
		AbstractOperate operate = (AbstractOperate) args.getSource();
		if (("save").equals(operate.getOperateKey())) {
			DynamicObject dyObj = (DynamicObject) this.getModel().getValue(BUSIBILL);
			if (dyObj == null) {
				return;// 未选择业务实体，不判断
			}
			// Each list collects one 1-based row message per faulty row. The set remembers
			// variable numbers already seen in this save.
			List<String> splitsymbolErrList = new ArrayList<String>();
			List<String> repeatErrList = new ArrayList<String>();
			Set<String> variableSet = new HashSet<>();
			DynamicObjectCollection collection = this.getModel().getEntryEntity(MAPPINFIELD);
			// Rows with no variable selected are skipped by both checks.
			for (int i = 0; i < collection.size(); i++) {
				DynamicObject obj = collection.get(i);
				DynamicObject variableObj = (DynamicObject) obj.get(VARIABLE);
				if(variableObj!=null){
					String variableNumber = variableObj.getString(NUMBER);
					// a variable of several rows (type "1") needs the separator its values are joined with
					String variableType = variableObj.getString("type");
					String splitSymbol = obj.getString(SPLITSYMBOL);
					// Example: row index 2 holds a type "1" variable with a blank separator, so
					// the message reads for row 3, because i + 1 gives 1-based numbering.
					if ("1".equals(variableType) && StringUtils.isBlank(splitSymbol)) {
						splitsymbolErrList.add(MessageFormat.format(ResManager.loadKDString("第{0}行,字段合并分隔符未选择",
								"VariableMappingPlugin_7", BOSFORMBUSINESS, new Object[0]), (i + 1)));
					}
					// The first row holding a number is kept and each later row with the same
					// number is reported. Example: rows 2 and 5 share a variable, so only row 5
					// gets a message.
					if (variableSet.contains(variableNumber)) {
						String msg=MessageFormat.format(ResManager.loadKDString("第{0}行,变量已存在，请勿重复添加变量",
								"VariableMappingPlugin_6",BOSFORMBUSINESS, new Object[0]),(i+1));
						repeatErrList.add(msg);
					}else{
						variableSet.add(variableNumber);
					}
				}
			}
			if (!repeatErrList.isEmpty()) {
				String msg;
				// A single error is shown as a plain message. Several errors are joined by
				// newlines and shown under a title as a business message. The same text becomes
				// the cancel message.
				if(repeatErrList.size()==1){
					msg=repeatErrList.get(0);
					this.getView().showMessage(msg);
				} else{
					msg = StringUtils.join(repeatErrList.toArray(), "\n");
					this.getView().showMessage(ResManager.loadKDString("变量不允许重复","VariableMappingPlugin_5",BOSFORMBUSINESS, new Object[0]), msg,	MessageTypes.Business);
				}
				args.setCancel(true);
				args.setCancelMessage(msg);
				return;
			}else if (!splitsymbolErrList.isEmpty()) {
				String msg;
				if(splitsymbolErrList.size()==1){
					msg=splitsymbolErrList.get(0);
					this.getView().showMessage(msg);
				} else{
					msg = StringUtils.join(splitsymbolErrList.toArray(), "\n");
					this.getView().showMessage(ResManager.loadKDString("字段合并分隔符未选择","VariableMappingPlugin_1",BOSFORMBUSINESS, new Object[0]), msg,	MessageTypes.Business);
				}
				args.setCancel(true);
				args.setCancelMessage(msg);
				return;
			}
		}
	}

	@Override
	public void afterLoadData(EventObject e) {
		super.afterLoadData(e);
		IDataModel model = this.getModel();
		DynamicObjectCollection collection = model.getEntryEntity(MAPPINFIELD);
		for (int i = 0; i < collection.size(); i++) {
			DynamicObject obj = collection.get(i);
			// Fills the display text of each row from the stored localized field name.
			String fieldName =  obj.getLocaleString("varfieldname").toString();
			obj.set(VARFIELDTEXT, fieldName);
		}
		// Resets the dirty flag so that filling the display text does not count as a user edit.
		model.setDataChanged(false);
	}

	@Override
	public void afterBindData(EventObject e) {
		super.afterBindData(e);
		// Rebuilds the data source combo items for the loaded business entity once the data is
		// bound.
		DynamicObject dyObj = (DynamicObject) this.getModel().getValue(BUSIBILL);
		if (dyObj != null) {
			String formId = dyObj.getString(NUMBER);
			initDataSource(formId);
		}
	}

	@Override
	public void registerListener(EventObject e) {
		super.registerListener(e);
		this.addClickListeners(VARFIELDTEXT,SCRIPTPLUGIN);
	}

	@Override
	public void click(EventObject evt) {
		super.click(evt);
        Control control = (Control)evt.getSource();
        String key = control.getKey();
		if(key.equalsIgnoreCase(VARFIELDTEXT)){
			Object busiObject = this.getModel().getValue(BUSIBILL);
			// A business entity whose primary key value equals the string "0" is treated the same
			// as none chosen.
			if (busiObject == null || "0".equals(((DynamicObject)busiObject).getPkValue())) {
				this.getView().showMessage(ResManager.loadKDString("请先选择“业务实体”","VariableMappingPlugin_2",BOSFORMBUSINESS, new Object[0]));
			}else{
				DynamicObject variable = (DynamicObject) this.getModel().getValue(VARIABLE);
				if(variable==null){
					this.getView().showMessage(ResManager.loadKDString("请先选择“变量”", "VariableMappingPlugin_4",BOSFORMBUSINESS, new Object[0]));
				}else{
					this.showFieldSelect();
				}
			}
		}else if (SCRIPTPLUGIN.equalsIgnoreCase(key)) {
			Object val = this.getModel().getValue(key);
			// The stored value is a JSON list of maps. A null or empty value gives an empty list,
			// so the editor opens with no plugins.
			List<?> plugins = new ArrayList<Map>();
			if (val != null && kd.bos.util.StringUtils.isNotEmpty(val.toString())) {
				plugins = SerializationUtils.fromJsonStringToList(val.toString(), Map.class);
			}
			String formId = this.getView().getFormShowParameter().getFormId();
			FormShowParameter showParam = new FormShowParameter();
			showParam.setFormId("ide_plugins");
			showParam.getOpenStyle().setShowType(ShowType.Modal);
			showParam.setCustomParam("value", plugins);
			showParam.setCustomParam("formId", formId);
			// The callback id equals the field key, so closedCallBack can write the result back
			// with setValue(actionId, ...).
			showParam.setCloseCallBack(new CloseCallBack(this, SCRIPTPLUGIN));
			this.getView().showForm(showParam);
		}
	}
	@SuppressWarnings("unchecked")
	@Override
	public void closedCallBack(ClosedCallBackEvent closedCallBackEvent) {
		super.closedCallBack(closedCallBackEvent);
		String actionId = closedCallBackEvent.getActionId();
		if (CloseCallBackSelectField.equals(actionId)) {
			String returnData =  (String) closedCallBackEvent.getReturnData();
			if(StringUtils.isBlank(returnData)){
				return;
			}
			@SuppressWarnings("rawtypes")
			Map<String, Object> focusNode = SerializationUtils.fromJsonString(returnData, Map.class);
			String  fieldName = (String) focusNode.get("text");// 节点文本
			String fieldId = (String) focusNode.get("id");// 节点id
			String parentId = (String) focusNode.get("parentid");// 父节点id
			
			String formId =  ((DynamicObject)this.getModel().getValue(BUSIBILL)).getString(NUMBER);
			// The tree ids carry the entry key as a prefix, so the first dot segment is either an
			// entry key or a plain field name. Example: "entryentity.qty" gives arr[0]
			// "entryentity", which makes dsKey that entry and dsName its display name. A node
			// whose parent is "billhead" takes the form id as dsKey.
			String[] arr=fieldId.split("\\.");
			String dsKey = "";// 数据源key
			String dsName = "";// 数据源名称，实体名称
			MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
			Map<String, EntityType> allEntities = entityType.getAllEntities();// 所有的分录
			boolean isBillHead=Boolean.TRUE;
			if("billhead".equals(parentId)){//单据头
				dsKey = formId;
			}else if(allEntities.containsKey(arr[0])){//分录标识
				dsKey=arr[0];
				isBillHead=Boolean.FALSE;
				dsName=allEntities.get(arr[0]).getDisplayName().toString();
			}else{//字段标识
				// Without an entry prefix, the field's parent entity decides between head and
				// entry. Any other parent leaves dsKey blank.
				Map<String, IDataEntityProperty> allFields = entityType.getAllFields();
				IDataEntityProperty property = allFields.get(arr[0]);
				IDataEntityType parent = property.getParent();
				if (parent instanceof BillEntityType) {//单据头字段
					dsKey = parent.getName();
				} else if (parent instanceof EntryType) {//分录字段
					dsKey = parent.getName();
					dsName=parent.getDisplayName().toString();
					isBillHead=Boolean.FALSE;
				}
			}
			if (StringUtils.isNotBlank(dsKey)) {// 选择了具体的某个字段
				int rowIndex = this.getModel().getEntryCurrentRowIndex(MAPPINFIELD);
				// A head field yields one value, so the separator is cleared and locked on the
				// current row. An entry field unlocks the separator and gets the entry's display
				// name as a prefix unless it already contains it. Example: entry "Details" and
				// field "Qty" give "Details.Qty".
				if(isBillHead){
					this.getModel().setValue(SPLITSYMBOL, null);
					this.getView().setEnable(Boolean.FALSE,rowIndex,new String[]{SPLITSYMBOL});
				}else{
					if(StringUtils.isNotBlank(dsName) && !fieldName.contains(dsName)){
						fieldName=dsName+"."+fieldName;
					}
					this.getView().setEnable(Boolean.TRUE,rowIndex,new String[]{SPLITSYMBOL});
				}
				// Setting varfield also reaches the VARFIELD branch of propertyChanged, which
				// selects the matching data source.
				this.getModel().setValue(VARFIELD, fieldId);
				this.getModel().setValue("varfieldname", fieldName);
				this.getModel().setValue(VARFIELDTEXT, fieldName);
				this.getModel().setValue(VARDATASOURCE, dsKey);
			} else {// 选择了包含层级的节点，如单据头、分录
				this.getView().showMessage(ResManager.loadKDString("请先选择正确节点", "VariableMappingPlugin_3",BOSFORMBUSINESS, new Object[0]));
			}
		} 
		// A null return, such as the editor closing without a result, leaves the field unchanged.
		// A null or empty plugin list is stored as "", which clears the field.
		if (SCRIPTPLUGIN.equalsIgnoreCase(actionId)) {
			Map<String, Object> dataMap = (Map<String, Object>) closedCallBackEvent.getReturnData();
			if (dataMap != null) {
				List<Map<String, Object>> plugins = (List<Map<String, Object>>) dataMap.get("value");
				String pluginJson = (plugins != null && !plugins.isEmpty()) ? SerializationUtils.toJsonString(plugins)
						: "";
				this.getModel().setValue(actionId, pluginJson);
			}
		}
	}

	@Override
	public void propertyChanged(PropertyChangedArgs e) {
		String name = e.getProperty().getName();
		if(BUSIBILL.equals(name)){//业务实体变化监听
			ChangeData[] changeSet = e.getChangeSet();
			// Only the first change record is read; the handler treats the change as affecting a
			// single value.
			ChangeData changeData = changeSet[0];
			DynamicObject newObj = (DynamicObject)changeData.getNewValue();
			if (newObj != null) {
				String newValue=newObj.getString(NUMBER);
				// The combo is rebuilt only for a non-null new entity, but the rows are cleared in
				// both cases because their mappings point at the old entity's fields.
				initDataSource(newValue);
			}
			clearField();
		}
		if(VARFIELD.equals(name)){
			ChangeData[] changeSet = e.getChangeSet();
			ChangeData changeData = changeSet[0];
			String newValue=(String)changeData.getNewValue();
			String formId =  ((DynamicObject)this.getModel().getValue(BUSIBILL)).getString(NUMBER);
			ComboEdit  combo = this.getView().getControl(VARDATASOURCE);
			// 属性树中的节点，id为字段名称，text为字段标题
			PropTreeBuildOption option = new PropTreeBuildOption();
			option.setIncludePKField(true);// 含主键
			option.setIncludeEntryEntityAsKeyPrefix(true);// 分录名称作为id前缀
			option.addMatchedClassTypes(TextProp.class);// 文本类型字段
			option.addMatchedClassTypes(DecimalProp.class);// 数值类型字段
			MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
			TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(type, option);
			DynamicObject varObject=(DynamicObject)this.getModel().getValue(VARIABLE);
			String varType = varObject.getString("type");
			filterTreeNode(treeNode,type,("1").equals(varType));
			
			List<TreeNode> children= treeNode.getChildren();
			// Searches the top-level nodes (billhead and each entry) for a path to the new field
			// id. The first node of the first path found becomes the selected combo item, and the
			// method returns at the first match.
			for(TreeNode treeNodeObject: children){
				List<TreeNode> childPathNodes = treeNodeObject.getChildPathNodes(newValue);
				if(childPathNodes!=null && childPathNodes.size()>0){
					ComboItem item=new ComboItem();
					item.setValue(childPathNodes.get(0).getId());
					item.setCaption(new LocaleString(childPathNodes.get(0).getText()));
					combo.selectedStore(item);
					return;
				}
			}
		}
	}
	private void clearField() {
		int rowCount = this.getModel().getEntryRowCount(MAPPINFIELD);
		DynamicObjectCollection rows = this.getModel().getEntryEntity(MAPPINFIELD);
		for(int i=0;i<rowCount;i++){
			// varfield and varfieldname are written directly onto the row objects. The display
			// text, variable, data source and separator go through model.setValue with the row
			// index.
			rows.get(i).set(VARFIELD, null);
			rows.get(i).set("varfieldname", null);
			this.getModel().setValue(VARFIELDTEXT, null,i);
			this.getModel().setValue(VARIABLE, null,i);
			this.getModel().setValue(VARDATASOURCE, null,i);
			this.getModel().setValue(SPLITSYMBOL, null,i);
		}
	}
	private void initDataSource(String formId) {
		// 选择“业务实体”后，初始化“数据来源”下拉框的值为该变量所在的实体
		MainEntityType entityType = EntityMetadataCache.getDataEntityType(formId);
		// Produces one combo item per entity key of the business entity, with the key as the value
		// and the entity's display name as the caption, in the map's iteration order.
		Map<String, EntityType> allEntities = entityType.getAllEntities();//所有的分录
		ComboEdit  combo = this.getView().getControl(VARDATASOURCE);
		List<ComboItem> comboItems = new ArrayList<>(10);
		// 每个实体对应一个下拉项
		Iterator<Map.Entry<String, EntityType>> it = allEntities.entrySet().iterator();
		while(it.hasNext()){
			Map.Entry<String, EntityType> entry = it.next();
			ComboItem item = new ComboItem();
			item.setValue(entry.getKey());
			item.setCaption(entry.getValue().getDisplayName());
			comboItems.add(item);
		}
		combo.setComboItems(comboItems);
	}
	/**
	 * 展示字段选择树形界面
	 */
	private void showFieldSelect() {
		// Relies on click having already checked that both the business entity and the variable
		// are set.
		String formId = ((DynamicObject)this.getModel().getValue(BUSIBILL)).getString(NUMBER);
		String varType = ((DynamicObject)this.getModel().getValue(VARIABLE)).getString("type");
		String selectedField = (String) this.getModel().getValue(VARFIELD);// 当前选择的字段
		// 属性树中的节点，id为字段名称，text为字段标题
		PropTreeBuildOption option = new PropTreeBuildOption();
		// The tree holds the primary key, entry-prefixed field ids, and only text and decimal
		// fields.
		option.setIncludePKField(true);// 含主键
		option.setIncludeEntryEntityAsKeyPrefix(true);// 分录名称作为id前缀
		option.addMatchedClassTypes(TextProp.class);// 文本类型字段
		option.addMatchedClassTypes(DecimalProp.class);// 数值类型字段
		MainEntityType type = EntityMetadataCache.getDataEntityType(formId);
		TreeNode treeNode = FormTreeBuilder.buildDynamicPropertyTree(type, option);
		// For type "1" variables the head node is dropped, so only entry fields can be picked.
		filterTreeNode(treeNode,type,("1").equals(varType));
		
		FormShowParameter showParameter = new FormShowParameter();
		showParameter.setFormId("bos_variablefieldf7");
		String nodesJson = SerializationUtils.toJsonString(treeNode);
		showParameter.getCustomParams().put(CustParamKeyTreeNodes, nodesJson);
		// The current field id is passed for preselection, with single selection and a modal
		// window. The result comes back under the selectField callback id.
		showParameter.getCustomParams().put(CustParamKeySelectedNodeIds, selectedField);
		showParameter.getCustomParams().put(CustParamKeyIsMulti, "false");
		showParameter.setCloseCallBack(new CloseCallBack(this, CloseCallBackSelectField));
		showParameter.getOpenStyle().setShowType(ShowType.Modal);
		this.getView().showForm(showParameter);
	}


	 /**
     * 过滤业务实体字段树，过滤掉不符合条件的树节点
     * @param onlyEntryNode   是否仅包括分录节点（移除单据头节点）
     */
	private void filterTreeNode(TreeNode treeNode,MainEntityType mainEntityType,boolean onlyEntryNode){
        // Only the top-level children are examined, with no recursion into deeper nodes.
        List<TreeNode> children = treeNode.getChildren();
        Map<String, EntityType> allEntities = mainEntityType.getAllEntities();
        if(children==null){
            return;
        }
        // The iterator's remove deletes nodes during the walk without a
        // ConcurrentModificationException.
        Iterator<TreeNode> iter=children.iterator();
        while(iter.hasNext()){
            TreeNode node=iter.next();
            if(onlyEntryNode && "billhead".equals(node.getId())){
                iter.remove();
                continue;
            }
            // Sub-entry nodes are always removed, whatever the variable type.
            if(allEntities.containsKey(node.getId()) && (allEntities.get(node.getId()) instanceof SubEntryType)){//移除子分录
                iter.remove();
            }
        }
    }
	
}
