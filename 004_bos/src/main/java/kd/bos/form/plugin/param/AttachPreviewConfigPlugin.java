/*
 * Dialog for preview conversion settings: a type flag and, when the type is "1", a set of gateway
 * fields inside the configflex panel. afterCreateNewData loads the flag and fields from the
 * parent's custom parameters. propertyChanged shows or hides the panel whenever the type changes.
 * The OK button runs checkMustInput, then returns a map keyed by dotted configuration names. The
 * parent serializes that map into its previewconfig field.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.datamodel.events.ChangeData;
import kd.bos.entity.datamodel.events.IDataModelChangeListener;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预览转换参数设置插件
 * 
 * <pre>
 * 包含对应按钮操作
 * </pre>
 * 
 * 
 */
public class AttachPreviewConfigPlugin extends AbstractFormPlugin implements IDataModelChangeListener {

    /**
     * 字段key：转换方式
     */
    private static final String PREVIEWTYPE = "previewtype";

    /**
     * 字段key：云之家配置区域
     */
    private static final String CONFIGFLEX = "configflex";

    /**
     * 注册监听器
     *
     * @param e
     */

    @Override
    public void registerListener(EventObject e) {

        this.addClickListeners("btnok");
    }

    /**
     * 查询参数，将参数配置填入页面
     *
     * @param e
     */

    @Override
    public void afterCreateNewData(EventObject e) {
        // Null means no configuration has been saved yet. The dialog starts with type "0" and the
        // panel hidden, and the remaining fields are not loaded.
        Map<String, Object> data = this.getView().getFormShowParameter().getCustomParams();
        if (data == null) {
            this.getModel().setValue(PREVIEWTYPE, "0");
            this.getView().setVisible(false, CONFIGFLEX);
            return;
        }
        Object previewType = data.get("previewtype");
        // A missing or blank type falls back to "0", so the type field always gets a value.
        this.getModel().setValue(PREVIEWTYPE, StringUtils.isNotBlank(previewType) ? previewType.toString() : "0");
        this.getView().setVisible("1".equals(previewType) ? true : false, CONFIGFLEX);
        // Each model field is read from a differently named map key. This mapping must stay
        // identical to the one in click, or saved values would not load back into the same fields.
        this.getModel().setValue("url", data.get("yunHome.serverUrl"));
        this.getModel().setValue("clientid", data.get("yunHome.apiGateway.clientId"));
        this.getModel().setValue("clientsecret", data.get("yunHome.apiGateway.clientSecret"));
        this.getModel().setValue("tid", data.get("yunHome.apiGateway.tid"));
        this.getModel().setValue("uid", data.get("yunHome.apiGateway.uid"));
        this.getModel().setValue("tidsecret", data.get("yunHome.apiGateway.tidSecret"));
    }

    /**
     * 确定按钮
     *
     * @param evt
     */
    @Override
    public void click(EventObject evt) {

        if (!(evt.getSource() instanceof Button)) {
            return;
        }
        Button btn = (Button) evt.getSource();
        if ("btnok".equals(btn.getKey())) {// 点击的确定按钮
            // On a validation failure the dialog stays open and nothing is returned to the parent.
            if (!checkMustInput()) {
                return;
            }

            // All seven keys are written whatever the type. Gateway values entered earlier are
            // therefore kept even when the type is not "1".
            Map<String, Object> config = new HashMap<>();
            config.put("previewtype", this.getModel().getValue(PREVIEWTYPE));
            config.put("yunHome.serverUrl", this.getModel().getValue("url"));
            config.put("yunHome.apiGateway.clientId", this.getModel().getValue("clientid"));
            config.put("yunHome.apiGateway.clientSecret", this.getModel().getValue("clientsecret"));
            config.put("yunHome.apiGateway.tid", this.getModel().getValue("tid"));
            config.put("yunHome.apiGateway.uid", this.getModel().getValue("uid"));
            config.put("yunHome.apiGateway.tidSecret", this.getModel().getValue("tidsecret"));

            // 返回参数到父页面
            this.getView().returnDataToParent(config);// 确定保存至相应的参数字段，供页面保存
            this.getView().close();
        } else {
            // For any other button key, the parameters received on open are handed back unchanged,
            // so the parent keeps what it had. This branch does not close the view.
            this.getView().returnDataToParent(this.getView().getFormShowParameter().getCustomParams());// 退出不保存
        }
    }

    /**
     * 必填字段校验
     * 
     * @return true：通过校验，false：校验不通过
     */
    private boolean checkMustInput() {
        // Only type "1" needs the gateway fields; any other type passes at once.
        if (!"1".equals(this.getModel().getValue(PREVIEWTYPE))) {
            return true;
        }

        String url = (String) this.getModel().getValue("url");
        String clientid = (String) this.getModel().getValue("clientid");
        String clientsecret = (String) this.getModel().getValue("clientsecret");
        String tid = (String) this.getModel().getValue("tid");
        String uid = (String) this.getModel().getValue("uid");
        String tidsecret = (String) this.getModel().getValue("tidsecret");

        // Checks run in a fixed order and stop at the first blank field. Only one error shows at a
        // time, and the request address is checked last even though it is read first.
        if (StringUtils.isBlank(clientid)) {
            this.getView().showErrorNotification("应用ID不能为空。");
            return false;
        }
        if (StringUtils.isBlank(clientsecret)) {
            this.getView().showErrorNotification("客户端秘钥不能为空。");
            return false;
        }
        if (StringUtils.isBlank(tid)) {
            this.getView().showErrorNotification("企业(组织)ID不能为空。");
            return false;
        }
        if (StringUtils.isBlank(uid)) {
            this.getView().showErrorNotification("用户ID不能为空。");
            return false;
        }
        if (StringUtils.isBlank(tidsecret)) {
            this.getView().showErrorNotification("企业(组织)安全码不能为空。");
            return false;
        }
        if (StringUtils.isBlank(url)) {
            this.getView().showErrorNotification("请求地址不能为空。");
            return false;
        }
        return true;
    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String fieldName = e.getProperty().getName();
        if (PREVIEWTYPE.equalsIgnoreCase(fieldName)) {
            // 切换是否使用云之家
            for (ChangeData data : e.getChangeSet()) {
                // Appending "" turns a null new value into "null", which hides the panel. When the
                // change set has several entries, the last one decides visibility.
                if ("1".equals(data.getNewValue() + "")) {
                    this.getView().setVisible(true, CONFIGFLEX);
                } else {
                    this.getView().setVisible(false, CONFIGFLEX);
                }

            }
        }
    }

}
