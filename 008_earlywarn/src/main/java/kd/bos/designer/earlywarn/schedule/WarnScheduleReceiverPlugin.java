/*
 * Dialog that edits the message receivers of a warn schedule, one entry row per receiver with a
 * type and a value. The opener passes the data source entity number and the current receivers as
 * JSON custom parameters through show. afterCreateNewData lists the data source's user fields and
 * fills the rows from that JSON. On click the rows are checked in order, and the list of
 * WarnMessageReceiverType goes back to the parent only when every non-blank row is valid and at
 * least one remains.
 */
package kd.bos.designer.earlywarn.schedule;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.List;

import org.apache.commons.lang3.math.NumberUtils;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.entity.property.BasedataProp;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 消息接收人窗口：每行一个接收人，类型 field（数据源上的用户字段）或 user（用户 id），确定时返回接收人列表
 */
public class WarnScheduleReceiverPlugin extends AbstractDialogPlugin {

    /**
     * Form number opened by show; the parameter keys below are shared between show and
     * afterCreateNewData.
     */
    private static final String FORM_NUMBER = "bos_warnschedule_receiver";
    private static final String PARAM_DATA_SOURCE = "dataSource";
    private static final String PARAM_RECEIVERS = "receivers";
    private static final String ENTRY = "receivers";
    private static final String TYPE = "type";
    private static final String VALUE = "value";
    private static final String TYPE_FIELD = "field";
    private static final String TYPE_USER = "user";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        // The user field names are joined with commas into the userfields field; with no data
        // source this is an empty string.
        getModel().setValue("userfields", String.join(",", userFields()));
        String json = getView().getFormShowParameter().getCustomParam(PARAM_RECEIVERS);
        // A blank receivers parameter is parsed as an empty array, so no rows are created.
        for (WarnMessageReceiverType type : JSON.parseArray(StringKit.isBlank(json) ? "[]" : json, WarnMessageReceiverType.class)) {
            int row = getModel().createNewEntryRow(ENTRY);
            getModel().setValue(TYPE, type.getType(), row);
            getModel().setValue(VALUE, type.getValue(), row);
        }
    }

    /**
     * 数据源上引用用户的字段
     */
    private List<String> userFields() {
        String dataSource = getView().getFormShowParameter().getCustomParam(PARAM_DATA_SOURCE);
        List<String> fields = new ArrayList<>();
        if (StringKit.isNotBlank(dataSource)) {
            for (IDataEntityProperty p : EntityMetadataCache.getDataEntityType(dataSource).getProperties()) {
                // Only base data properties that reference bos_user count, and only top-level
                // properties of the data source are examined.
                if (p instanceof BasedataProp && "bos_user".equals(((BasedataProp) p).getRefEntity())) {
                    fields.add(p.getName());
                }
            }
        }
        return fields;
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // The field list is rebuilt from metadata on each click rather than read back from the
        // form.
        List<String> fields = userFields();
        List<WarnMessageReceiverType> receivers = new ArrayList<>();
        for (DynamicObject row : getModel().getEntryEntity(ENTRY)) {
            String type = StringKit.toSafeString(row.getString(TYPE)).trim();
            String value = StringKit.toSafeString(row.getString(VALUE)).trim();
            // Rows with both cells blank after trimming are ignored, so an empty row does not
            // block confirming.
            if (StringKit.isBlank(type) && StringKit.isBlank(value)) {
                continue;
            }
            String tip = null;
            // Type comparisons are case sensitive on the trimmed text: a type of Field matches
            // neither constant and falls through to the last branch.
            if (TYPE_FIELD.equals(type) && !fields.contains(value)) {
                tip = ResManager.loadKDString("数据源中没有该用户字段：", "WarnScheduleReceiverPlugin_0", BOS_EARLYWARN) + value;
            } else if (TYPE_USER.equals(type) && (!value.matches("\\d+")
                    || BusinessDataServiceHelper.loadSingle(NumberUtils.toLong(value), "bos_user") == null)) {
                // A user value must be all digits before any lookup, so 12a is rejected without a
                // query; a digit string too long for a long is turned into 0 by NumberUtils.toLong
                // and looked up under that id.
                tip = ResManager.loadKDString("用户不存在：", "WarnScheduleReceiverPlugin_1", BOS_EARLYWARN) + value;
            } else if (!TYPE_FIELD.equals(type) && !TYPE_USER.equals(type)) {
                tip = ResManager.loadKDString("接收人类型为 field 或 user：", "WarnScheduleReceiverPlugin_2", BOS_EARLYWARN) + type;
            }
            // The first invalid row stops the whole check and keeps the dialog open; later rows
            // are not examined.
            if (tip != null) {
                getView().showTipNotification(tip);
                return;
            }
            receivers.add(new WarnMessageReceiverType(type, value));
        }
        // Reached only when every row was blank, including when the entry has no rows.
        if (receivers.isEmpty()) {
            getView().showTipNotification(ResManager.loadKDString("请至少设置一个接收人。", "WarnScheduleReceiverPlugin_3", BOS_EARLYWARN));
            return;
        }
        // The returned list reaches the opener through the CloseCallBack that was given to show.
        getView().returnDataToParent(receivers);
        getView().close();
    }

    public static FormShowParameter show(String dataSource, List<WarnMessageReceiverType> selected, CloseCallBack callBack) {
        // showParameter supplies the dialog settings and the callback; the selected receivers are
        // serialized with fastjson and parsed back in afterCreateNewData.
        FormShowParameter param = showParameter(FORM_NUMBER, callBack);
        param.setCustomParam(PARAM_DATA_SOURCE, dataSource);
        param.setCustomParam(PARAM_RECEIVERS, JSON.toJSONString(selected));
        return param;
    }
}
