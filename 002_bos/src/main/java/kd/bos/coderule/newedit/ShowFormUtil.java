/*
 * Base for the page helpers that open sub-forms. It holds the form plugin and data model they act
 * on, and opens forms through TreeListUtil against the plugin's view.
 */
package kd.bos.coderule.newedit;

import java.util.Map;

import kd.bos.coderule.util.TreeListUtil;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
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
        // No operation status is passed here, unlike the org form, which asks for view status.
        TreeListUtil.showForm(plugin.getView(), formId, params, closeCallBack, showType, null);
    }

    protected AbstractFormPlugin getPlugin() {
        return plugin;
    }

    protected IDataModel getModel() {
        return model;
    }
}
