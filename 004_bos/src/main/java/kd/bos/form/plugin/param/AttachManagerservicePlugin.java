/*
 * Dialog for three provider settings. It fills three text fields from the custom parameters the
 * parent form passes in. On the OK button it returns those values to the parent as a map and
 * closes. In this document the parent is AttachmentServerParamPlugin, which stores the returned
 * map as JSON in its managerservice field.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 服务商参数设置插件
 * 
 * <pre>
 * 包含对应按钮操作
 * </pre>
 * 
 * 
 */
public class AttachManagerservicePlugin extends AbstractFormPlugin {

    /**
     * 字段key：服务商资质标识
     */
    private static final String FIELD_FACTORYQUALIFIEDPREFIX = "factoryqualifiedprefix";

    /**
     * 字段key：租户id
     */
    private static final String FIELD_APPID = "appid";

    /**
     * 字段key：服务名称
     */
    private static final String FIELD_SERVICENAME = "servicename";

    /**
     * 空间配置窗口 - 确定按钮
     */
    private static final String BUTTON_OK = "btnok";

    /**
     * 注册监听器
     *
     * @param e
     */

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BUTTON_OK);
    }

    /**
     * 查询参数，将参数配置到页面
     *
     * @param e
     */

    @Override
    public void afterCreateNewData(EventObject e) {
        // The parent passes its saved JSON already turned back into a map. A null or empty map
        // means nothing is saved yet, so the fields stay at their defaults.
        Map<String, Object> data = this.getView().getFormShowParameter().getCustomParams();
        if (data != null && data.size() > 0) {
            this.getModel().setValue("factoryqualifiedprefix", data.get(FIELD_FACTORYQUALIFIEDPREFIX));
            this.getModel().setValue("appid", data.get(FIELD_APPID));
            this.getModel().setValue("servicename", data.get(FIELD_SERVICENAME));
        }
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
        if (BUTTON_OK.equals(btn.getKey())) {// 点击的确定按钮
            Map<String, Object> config = new LinkedHashMap<String, Object>();
            String factoryqualifiedprefix = (String) this.getModel().getValue(FIELD_FACTORYQUALIFIEDPREFIX);
            String appId = (String) this.getModel().getValue(FIELD_APPID);
            String serviceName = (String) this.getModel().getValue(FIELD_SERVICENAME);

            // The three values are joined and tested as one string. If that string is blank, the
            // map stays empty.
            if (!StringUtils.isBlank(factoryqualifiedprefix + appId + serviceName)) {// 字段有值才保存
                config.put(FIELD_FACTORYQUALIFIEDPREFIX, factoryqualifiedprefix);// 返回数据放到map
                config.put(FIELD_APPID, appId);
                config.put(FIELD_SERVICENAME, serviceName);
            }

            // An empty map makes the parent's closedCallBack store an empty string, which clears
            // the saved provider parameter.
            this.getView().returnDataToParent(config);// 保存至单据相应的参数字段，供页面保存
            this.getView().close();
        }
    }
}
