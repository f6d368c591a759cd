/*
 * Base class for modal early-warning dialogs: registerListener adds the click listener for the OK
 * button so subclasses handle it in click, and showParameter builds a modal FormShowParameter
 * carrying the caller's close callback.
 */
package kd.bos.designer.earlywarn.kit;

import java.util.EventObject;

import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 预警与监控方案的对话框：确定按钮（btnok）的点击交给 click，由打开者以模态窗口打开
 */
public abstract class AbstractDialogPlugin extends AbstractFormPlugin {

    protected static final String BTN_OK = "btnok";
    protected static final String BOS_EARLYWARN = "bos-designer-plugin";

    @Override
    public void registerListener(EventObject e) {
        super.registerListener(e);
        addClickListeners(BTN_OK);
    }

    /**
     * Subclasses add their custom parameters to the returned object before the caller shows it.
     */
    protected static FormShowParameter showParameter(String formId, CloseCallBack callBack) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(ShowType.Modal);
        param.setCloseCallBack(callBack);
        return param;
    }
}
