/*
 * Shows an early-warning level's XML in a dialog for viewing or editing and, on confirm, hands the
 * edited XML back to the opener. The opener builds the dialog parameters with show, which carries
 * the XML and a read-only flag as custom parameters. afterCreateNewData loads them into the form,
 * and click checks the text by parsing it before returning it.
 */
package kd.bos.designer.earlywarn.warn;

import java.util.EventObject;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.metadata.earlywarn.warn.EarlyWarnTemplate;

/**
 * 预警对象层级的 XML 查看与编辑窗口，确定时把编辑后的 XML 返回给打开者
 */
public class EarlyWarnXmlEditPlugin extends AbstractDialogPlugin {

    private static final String FORM_NUMBER = "warn_earlywarn_xml";
    private static final String FIELD_XML = "xml";
    private static final String PARAM_READ_ONLY = "readOnly";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        getModel().setValue(FIELD_XML, getView().getFormShowParameter().getCustomParam(FIELD_XML));
        // Loading the passed XML is not a user edit, so the change flag is reset.
        getModel().setDataChanged(false);
        if (isReadOnly()) {
            getView().setEnable(Boolean.FALSE, FIELD_XML);
            getView().setVisible(Boolean.FALSE, BTN_OK);
        }
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        // In read-only mode no check is made and nothing is returned.
        if (isReadOnly()) {
            getView().close();
            return;
        }
        String xml = StringKit.toSafeString(getModel().getValue(FIELD_XML)).trim();
        if (StringKit.isBlank(xml)) {
            getView().showTipNotification(ResManager.loadKDString("请输入XML。", "EarlyWarnXmlEditPlugin_0", BOS_EARLYWARN));
            return;
        }
        try {
            // The parse is only a check: its result is dropped, and an IllegalArgumentException
            // marks the XML as invalid.
            new EarlyWarnTemplate().getMetadata(xml, null);
        } catch (IllegalArgumentException ex) {
            getView().showTipNotification(ResManager.loadKDString("XML格式不正确：", "EarlyWarnXmlEditPlugin_1", BOS_EARLYWARN)
                    + ex.getMessage());
            return;
        }
        // The trimmed text, not the raw field value, goes back to the opener.
        getView().returnDataToParent(xml);
        getView().close();
    }

    private boolean isReadOnly() {
        // A missing or non-Boolean parameter counts as editable.
        return Boolean.TRUE.equals(getView().getFormShowParameter().getCustomParam(PARAM_READ_ONLY));
    }

    public static FormShowParameter show(String xml, boolean readOnly, CloseCallBack callBack) {
        FormShowParameter param = showParameter(FORM_NUMBER, callBack);
        param.setCustomParam(FIELD_XML, xml);
        param.setCustomParam(PARAM_READ_ONLY, readOnly);
        return param;
    }
}
