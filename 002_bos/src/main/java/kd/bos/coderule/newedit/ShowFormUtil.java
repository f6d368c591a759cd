package kd.bos.coderule.newedit;

import java.util.Map;

import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码规则界面打开子表单
 */
public class ShowFormUtil {

    private final AbstractFormPlugin plugin;
    private final IDataModel model;

    public ShowFormUtil(AbstractFormPlugin plugin, IDataModel model) {
        this.plugin = plugin;
        this.model = model;
    }

    public void showForm(String formId, Map<String, Object> params, CloseCallBack closeCallBack, ShowType showType) {
        FormShowParameter param = new FormShowParameter();
        param.setFormId(formId);
        param.getOpenStyle().setShowType(showType);
        if (params != null) {
            param.setCustomParams(params);
        }
        if (closeCallBack != null) {
            param.setCloseCallBack(closeCallBack);
        }
        plugin.getView().showForm(param);
    }

    protected IDataModel getModel() {
        return model;
    }
}
