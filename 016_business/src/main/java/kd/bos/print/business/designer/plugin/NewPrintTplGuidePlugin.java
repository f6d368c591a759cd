/*
 * isApplyMode picks between two modes, depending only on whether the opener passed "tplId".
 * afterCreateNewData preselects the form and the sample template from the opener's parameters. OK
 * then routes to applySample, which returns only the chosen sample's id, or to newPrintTpl.
 * newPrintTpl checks the inputs, loads the sample's JSON if one was chosen, and passes everything
 * to the inherited createPrintTemplate, whose result goes back to the parent as is.
 */
package kd.bos.print.business.designer.plugin;

import java.util.EventObject;
import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.ILocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.print.business.metedata.bean.LibraryDesignMetadata;
import kd.bos.print.business.metedata.service.LibraryTplService;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * The new-template guide (bos_newtpl_guide). Opened from the template list, it creates a template for the
 * form chosen (blank A4, or from the sample template chosen) and hands back {success, tplId, printV "B"}.
 * Opened from the designer (with the template's "tplId"), it only picks a sample template and hands back
 * {stplId} for the designer to apply.
 */
public class NewPrintTplGuidePlugin extends AbstractNewPrintTplPlugin {

    /**
     * F7 field holding a form record; the record's number is the form id.
     */
    private static final String KEY_BILLFORM = "billform";

    private static final String KEY_STPL = "stpl";

    private static final String PROJECT_NAME = "bos-print-business";

    @Override
    public void afterCreateNewData(EventObject e) {
        String nodeId = (String) getView().getFormShowParameter().getCustomParam("currentNodeId");
        // the list's current node is a form when it is not a cloud, app or the root
        if (StringUtils.isNotBlank(nodeId)
                && QueryServiceHelper.exists("bos_entityobject", new QFilter[] {new QFilter("number", "=", nodeId)})) {
            // The current node is preselected only if a form entity with that number exists.
            getModel().setValue(KEY_BILLFORM, nodeId);
        }
        Object sTplId = getView().getFormShowParameter().getCustomParam("sTplId");
        if (sTplId != null && StringUtils.isNotBlank(sTplId.toString())) {
            // The sample template is set by its id, trimmed.
            getModel().setValue(KEY_STPL, sTplId.toString().trim());
        }
    }

    @Override
    String genTplNumber(String number) {
        // Only trims the number. A number of spaces becomes empty and is rejected by newPrintTpl's
        // blank check, and null passes through to the same check.
        return number == null ? null : number.trim();
    }

    @Override
    public void click(EventObject evt) {
        String key = ((Control) evt.getSource()).getKey();
        if (BTN_CANCEL.equals(key)) {
            getView().close();
        } else if (BTN_OK.equals(key)) {
            if (isApplyMode()) {
                applySample();
            } else {
                newPrintTpl();
            }
        }
    }

    /**
     * Left empty and without a super call, so nothing is added when an F7 list opens.
     */
    @Override
    public void beforeF7Select(BeforeF7SelectEvent event) {
    }

    private boolean isApplyMode() {
        // Only the presence of "tplId" matters; its value is never read here.
        return getView().getFormShowParameter().getCustomParam("tplId") != null;
    }

    private void applySample() {
        DynamicObject sTpl = (DynamicObject) getModel().getValue(KEY_STPL);
        if (sTpl == null) {
            getView().showTipNotification(ResManager.loadKDString("请选择样例模板。", "NewPrintTplGuidePlugin_0", PROJECT_NAME));
            return;
        }
        Map<String, Object> result = new HashMap<>();
        // Only the primary key goes back; the designer applies the sample from it.
        result.put("stplId", sTpl.getPkValue());
        getView().returnDataToParent(result);
        getView().close();
    }

    private void newPrintTpl() {
        String number = genTplNumber((String) getModel().getValue(KEY_NUMBER));
        ILocaleString name = (ILocaleString) getModel().getValue(KEY_NAME);
        DynamicObject billForm = (DynamicObject) getModel().getValue(KEY_BILLFORM);
        // Number, a non-blank name in the current language and a form are all required, while the
        // sample is optional.
        if (StringUtils.isBlank(number) || name == null || StringUtils.isBlank(name.getLocaleValue()) || billForm == null) {
            getView().showTipNotification(ResManager.loadKDString("请填写编码、名称并选择单据。", "NewPrintTplGuidePlugin_1",
                    PROJECT_NAME));
            return;
        }
        Map result;
        try {
            String formId = billForm.getString(KEY_NUMBER);
            // The form's number is turned into the id of its form metadata, which is passed along
            // with the number.
            String entityId = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
            Map<String, Object> sTplData = null;
            DynamicObject sTpl = (DynamicObject) getModel().getValue(KEY_STPL);
            if (sTpl != null) {
                LibraryDesignMetadata sample = new LibraryTplService().getDesignMeta(sTpl.getPkValue().toString());
                // The sample's stored JSON is parsed into a map; without a sample, sTplData stays
                // null.
                sTplData = SerializationUtils.fromJsonString(sample.getData(), Map.class);
            }
            result = createPrintTemplate(number, name, entityId, formId, sTplData);
        } catch (Exception e) {
            getView().showTipNotification(e.getMessage());
            return;
        }
        getView().returnDataToParent(result);
        getView().close();
    }
}
