/*
 * Opens the modal sub-forms that edit the current row's format and field attribute, passing in the
 * row's current values. Each form uses an action id that PageChangePlugin.changeByShowForm matches
 * when it closes.
 */
package kd.bos.coderule.newedit;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.plugin.AbstractFormPlugin;

/**
 * 编码规则编辑界面: 当前卡片的格式与取值属性表单
 */
public class PageShowEntryPlugin extends ShowFormUtil {

    public PageShowEntryPlugin(AbstractFormPlugin plugin, IDataModel model) {
        super(plugin, model);
    }

    public void showFormByFormat() {
        // The row is read when the form opens. On close the current row is read again, so the
        // result goes to whichever row is current at that point.
        int row = getModel().getEntryCurrentRowIndex(PageChangePlugin.ENTRY);
        Map<String, Object> params = new HashMap<>();
        params.put("attributetype", getModel().getValue("attributetype", row));
        params.put("format", getModel().getValue("format", row));
        showForm("bos_coderule_format", params, new CloseCallBack(getPlugin(), "format"), ShowType.Modal);
    }

    public void showFormByValueatribute() {
        int row = getModel().getEntryCurrentRowIndex(PageChangePlugin.ENTRY);
        DynamicObject bizobject = (DynamicObject) getModel().getValue("bizobjectid");
        Map<String, Object> params = new HashMap<>();
        // With no business object, null is sent and the sub-form gets no entity number.
        params.put("bizobject", bizobject == null ? null : bizobject.getString("number"));
        params.put("valueatribute", getModel().getValue("valueatribute", row));
        showForm("bos_coderule_valueatribute", params, new CloseCallBack(getPlugin(), "valueatribute"), ShowType.Modal);
    }
}
