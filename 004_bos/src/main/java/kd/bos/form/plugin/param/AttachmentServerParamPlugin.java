/*
 * Main server-side attachment parameter form. Five clickable fields each open a modal sub-form
 * through showAttahConfigFrom, which passes the field's current stored value as custom parameters.
 * closedCallBack dispatches on the action id, which equals the sub-form id, and writes the result
 * back. Forbidden types are stored as a comma-joined string and the other settings as JSON maps.
 * Upload and download limits each use two fields, a readable summary and the JSON content.
 */
package kd.bos.form.plugin.param;

import java.util.Collections;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.control.Control;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 服务器端参数配置插件
 * 
 * 
 */
public class AttachmentServerParamPlugin extends AbstractFormPlugin {

    /**
     * 字段key：上传文件大小限制
     */
    private static final String FIELD_MAXUPLOADSIZE = "maxuploadsize";

    /**
     * 字段key：禁用文件
     */
    private static final String FIELD_FORBIDFILETYPE = "forbidfiletype";

    /**
     * 表单key：服务器端禁用文件类型配置
     */
    private static final String FORM_FORBIDFILETYPE = "bos_forbidfiletype";

    /**
     * 字段key：预览配置
     */
    private static final String FIELD_PREVIEWCONFIG = "previewconfig";

    /**
     * 表单key：预览配置
     */
    private static final String FORM_PREVIEWCONFIG = "bos_attach_previewconfig";

    /**
     * 字段key：服务商参数
     */
    private static final String FIELD_MANAGERSERVICE = "managerservice";

    /**
     * 表单key：服务商参数
     */
    private static final String FORM_MANAGERSERVICE = "bos_attach_managerservice";

    /**
     * 字段key：上传限制
     */
    private static final String FIELD_UPLOADLIMIT = "uploadlimit";

    /**
     * 字段key：上传限制内容
     */
    private static final String FIELD_UPLOADLIMIT_CONTENT = "uploadlimitcontent";

    /**
     * 表单key：上传限制
     */
    private static final String FORM_UPLOADLIMIT = "bos_attach_uploadlimit";

    /**
     * 字段key：下载限制
     */
    private static final String FIELD_DOWNLOADLIMIT = "downloadlimit";

    /**
     * 字段key：下载限制内容
     */
    private static final String FIELD_DOWNLOADLIMIT_CONTENT = "downloadlimitcontent";

    /**
     * 表单key：下载限制
     */
    private static final String FORM_DOWNLOADLIMIT = "bos_attach_downloadlimit";

    /**
     * 注册监听器
     *
     * @param e
     */

    @Override
    public void registerListener(EventObject e) {

        this.addClickListeners(FIELD_FORBIDFILETYPE, FIELD_PREVIEWCONFIG, FIELD_MANAGERSERVICE, FIELD_UPLOADLIMIT,
            FIELD_DOWNLOADLIMIT);
    }

    /**
     * 初始化默认参数值。如果未设置具体业务参数，则进行初始化
     *
     * @param e
     */

    @Override
    public void afterCreateNewData(EventObject e) {
        // A stored size of 0 is taken to mean the size was never set.
        int maxSize = (Integer) this.getModel().getValue(FIELD_MAXUPLOADSIZE);
        if (maxSize == 0) {
            int kb = FileServiceFactory.getAttachmentFileService().getMaxUploadSize();
            // The file service value is divided by 1024 twice with integer division. For example,
            // 10485760 becomes 10, and 1048575 becomes 0.
            Integer mb = kb / 1024 / 1024;
            this.getModel().setValue(FIELD_MAXUPLOADSIZE, mb);
        }
    }

    /**
     * 字段值改变事件
     * 
     * @param e
     */
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        ChangeData[] changesets = e.getChangeSet();

        // Clearing a limit's summary field also clears its JSON content, so the two fields cannot
        // disagree. Only the first change-set entry is inspected.
        if (FIELD_UPLOADLIMIT.equals(fieldName) && StringUtils.isBlank(changesets[0].getNewValue())) {
            this.getModel().setValue(FIELD_UPLOADLIMIT_CONTENT, null);
        } else if (FIELD_DOWNLOADLIMIT.equals(fieldName) && StringUtils.isBlank(changesets[0].getNewValue())) {
            this.getModel().setValue(FIELD_DOWNLOADLIMIT_CONTENT, null);
        }
    }

    /**
     * 按钮要点击事件
     *
     * @param evt
     *            事件包含被点击控件信息
     */
    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        if (FIELD_FORBIDFILETYPE.equals(c.getKey())) {
            showAttahConfigFrom(FORM_FORBIDFILETYPE, FIELD_FORBIDFILETYPE);
        } else if (FIELD_PREVIEWCONFIG.equals(c.getKey())) {
            showAttahConfigFrom(FORM_PREVIEWCONFIG, FIELD_PREVIEWCONFIG);
        } else if (FIELD_MANAGERSERVICE.equals(c.getKey())) {
            showAttahConfigFrom(FORM_MANAGERSERVICE, FIELD_MANAGERSERVICE);
        } else if (FIELD_UPLOADLIMIT.equals(c.getKey())) {
            // For the limits, the JSON content field is passed, not the summary field. The
            // sub-form therefore receives the raw numbers it loads by key.
            showAttahConfigFrom(FORM_UPLOADLIMIT, FIELD_UPLOADLIMIT_CONTENT);
        } else if (FIELD_DOWNLOADLIMIT.equals(c.getKey())) {
            showAttahConfigFrom(FORM_DOWNLOADLIMIT, FIELD_DOWNLOADLIMIT_CONTENT);
        }
    }

    /**
     *
     * 子界面回调事件，根据返回的值给文本框设置赋值
     *
     * @param e
     */

    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // A null return leaves the stored value untouched, for example when the sub-form closes
        // without OK. An empty string is still stored.
        if (FORM_FORBIDFILETYPE.equals(e.getActionId()) && null != e.getReturnData()) {
            String forbidfiletype = (String) e.getReturnData();
            this.getModel().setValue(FIELD_FORBIDFILETYPE, forbidfiletype);
        } else if (FORM_PREVIEWCONFIG.equals(e.getActionId())) {
            if (e.getReturnData() != null) {
                this.getModel().setValue(FIELD_PREVIEWCONFIG, SerializationUtils.toJsonString(e.getReturnData()));
            }

        } else if (FORM_MANAGERSERVICE.equals(e.getActionId())) {
            // An empty map clears the stored value to an empty string. A non-empty map is saved as
            // JSON.
            Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
            if (returnData != null) {
                this.getModel().setValue(FIELD_MANAGERSERVICE,
                    returnData.size() == 0 ? "" : SerializationUtils.toJsonString(e.getReturnData()));
            }
        } else if (FORM_UPLOADLIMIT.equals(e.getActionId())) {
            setUserConfig(e, FIELD_UPLOADLIMIT, FIELD_UPLOADLIMIT_CONTENT);
        } else if (FORM_DOWNLOADLIMIT.equals(e.getActionId())) {
            setUserConfig(e, FIELD_DOWNLOADLIMIT, FIELD_DOWNLOADLIMIT_CONTENT);
        }

    }

    /**
     * 以模态方式打开参数配置子界面
     * 
     * @param formId
     *            表单key
     * @param fieldKey
     *            字段key
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    private void showAttahConfigFrom(String formId, String fieldKey) {
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.getOpenStyle().setShowType(ShowType.Modal);

        // 已保存的参数传给子界面
        if (StringUtils.isNotBlank(this.getModel().getValue(fieldKey))) {
            // The forbidden types are kept as a comma-joined list, not JSON; the sub-form reads them by field key.
            Map<String, Object> params = FIELD_FORBIDFILETYPE.equals(fieldKey)
                ? new HashMap<>(Collections.singletonMap(fieldKey, this.getModel().getValue(fieldKey)))
                : (Map<String, Object>) SerializationUtils.fromJsonString(this.getModel().getValue(fieldKey).toString(),
                    Map.class);
            // When the field is blank, no custom parameters are set. The sub-form then sees none
            // and shows its defaults.
            parameter.setCustomParams(params);
        }
        // The form id doubles as the action id, which is what closedCallBack matches on.
        CloseCallBack callBack = new CloseCallBack(this, formId);
        parameter.setCloseCallBack(callBack);
        this.getView().showForm(parameter);
    }

    /**
     * 设置用户限制配置
     * 
     * @param e
     * @param showFieldKey
     *            用户限制显示字段key
     * @param contentFieldKey
     *            用户限制内容字段key
     */
    private void setUserConfig(ClosedCallBackEvent e, String showFieldKey, String contentFieldKey) {
        @SuppressWarnings("unchecked")
        Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
        if (returnData != null) {
            // The summary is chosen before configTips is removed. A returned empty map therefore
            // sets both fields to an empty string. For example, a map with secondlimit "5", three
            // blank limits and configTips shows the tip, then saves only the four limit keys as
            // JSON.
            this.getModel().setValue(showFieldKey, returnData.size() == 0 ? "" : returnData.get("configTips"));
            // This removes the tip from the returned map itself. It must come after the tip is
            // read and before serialization, or the display text would be saved into the content
            // JSON.
            returnData.remove("configTips");
            this.getModel().setValue(contentFieldKey,
                returnData.size() == 0 ? "" : SerializationUtils.toJsonString(returnData));
        }
    }

}
