/*
 * Opens a form from the code rule list with the show type and status the caller picks.
 */
package kd.bos.coderule.util;

import java.util.Map;

import kd.bos.bill.OperationStatus;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;

/**
 * 编码规则列表打开表单
 */
public class TreeListUtil {

    /**
     * Unlike CodeRuleUtils.showForm, no caption is set and the show type is not fixed to modal. A
     * null params, status or closeCallBack is simply not applied.
     */
    public static void showForm(IFormView view, String formId, Map<String, Object> params, CloseCallBack closeCallBack,
                                ShowType showType, OperationStatus status) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        if (params != null) {
            param.setCustomParams(params);
        }
        if (status != null) {
            param.setStatus(status);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        view.showForm(param);
    }
}
