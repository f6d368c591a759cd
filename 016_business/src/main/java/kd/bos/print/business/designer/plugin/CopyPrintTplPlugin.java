/*
 * Dialog logic for copying a print template. The source template comes from the oriTplId custom
 * parameter or from the user's pick in the oritpl field, and each choice refills the number with a
 * _copy suffix. The OK button loads the source template's stored JSON and hands it to
 * createPrintTemplate. On success the new template info is returned to the opening view and the
 * dialog closes.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.events.PropertyChangedArgs;
import kd.bos.form.FormShowParameter;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.list.ListShowParameter;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.metedata.bean.DesignMetadata;
import kd.bos.print.business.metedata.service.PrintTplService;

public class CopyPrintTplPlugin extends AbstractNewPrintTplPlugin {

    private static final String KEY_ORI_TPL = "oritpl";

    @Override
    public void afterCreateNewData(EventObject e){

        // The opener passes the source template id in custom params; without them the form starts
        // with no source selected.
        Map configinfo = (Map) this.getView().getFormShowParameter().getCustomParams();
        if (configinfo != null) {
            String oriTplId = (String)configinfo.get("oriTplId");
            getModel().setValue(KEY_ORI_TPL, oriTplId);
            setModelValue();
        }

    }

    @Override
    public void propertyChanged(PropertyChangedArgs e) {
        String property = e.getProperty().getName();
        if (KEY_ORI_TPL.equals(property)) {
            setModelValue();
        }
    }

    private void setModelValue() {
        DynamicObject oriTplObj = (DynamicObject) getModel().getValue(KEY_ORI_TPL);
        // Clearing the source field leaves the current number untouched.
        if (ObjectUtils.isEmpty(oriTplObj)) {
            return;
        }
        String number = (String) oriTplObj.get(KEY_NUMBER);
        getModel().setValue(KEY_NUMBER, genTplNumber(number));
    }

    /**
     * 获取模板编码
     * @param number 原编码
     * @return 模板编码
     */
    @Override
    protected String genTplNumber(String number) {
        // For example, a source numbered tpl01 yields tpl01_copy.
        return number + "_copy";

    }

    @Override
    public void click(EventObject evt) {
        Control c = (Control) evt.getSource();
        // Keys are lower-cased before matching, so the lower-case constants match whatever the
        // case of the control key.
        String key = c.getKey().toLowerCase();
        switch (key) {
            case BTN_CANCEL:
                getView().close();
                break;
            case BTN_OK:
                newPrintTpl();
                break;
            default:
                break;
        }
    }

    @Override
    public void beforeF7Select(BeforeF7SelectEvent event){
        FormShowParameter showParameter = event.getFormShowParameter();
        // The filter is only applied when the F7 opens a list.
        if (showParameter instanceof ListShowParameter) {
            ListShowParameter listShowParameter = (ListShowParameter)showParameter;

                //过滤复制的模板必须是标准模板
                QFilter f = new QFilter("type", "=", "B");
                listShowParameter.getListFilterParameter().setFilter(f);

        }
    }

    /**
     * 保存并关闭
     */
    private void newPrintTpl() {
        Map result;
        try {
            ILocaleString name = (ILocaleString) getModel().getValue(KEY_NAME);
            String number = (String) getModel().getValue(KEY_NUMBER);
            DynamicObject oriTplObj = (DynamicObject) getModel().getValue(KEY_ORI_TPL);
            // If no source is selected, the resulting exception is caught below and shown as a
            // tip.
            String oriTplId = oriTplObj.getString("id");
            PrintTplService tplService = new PrintTplService();
            DesignMetadata designMeta = tplService.getDesignMeta(oriTplId);
            String dataTag = designMeta.getData();
            // entityId and formId are read from the source JSON, and the whole parsed map is
            // passed on so that its paper, pages and data sources are copied.
            Map metedata = SerializationUtils.fromJsonString(dataTag, Map.class);
            String entityId = (String) metedata.get("entityId");
            String formId = (String) metedata.get("formId");
            result = createPrintTemplate(number, name, entityId,formId, metedata);
        }catch (Exception e) {
            getView().showTipNotification(e.getMessage());
            return;
        }
        getView().returnDataToParent(result);
        getView().close();
    }


}
