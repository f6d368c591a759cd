/*
 * Dialog for copying an early warn. The opener passes a suggested number, name and application
 * through show, and afterCreateNewData puts them into the form. click validates the edited values
 * and returns an EWCopyBo to the parent before closing.
 */
package kd.bos.designer.earlywarn.warn;

import java.nio.charset.StandardCharsets;
import java.util.EventObject;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.AbstractDialogPlugin;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.designer.earlywarn.warn.bo.EWCopyBo;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.servicehelper.earlywarn.EarlyWarnMetaServicHelper;

/**
 * 复制预警对象窗口：填写新编码、名称及所属应用，确定时返回 EWCopyBo
 */
public class EarlyWarnCopyPlugin extends AbstractDialogPlugin {

    private static final String FORM_NUMBER = "warn_earlywarn_copy";
    private static final String NUMBER = "number";
    private static final String NAME = "name";
    private static final String BIZ_APP = "biz_app";

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        FormShowParameter param = getView().getFormShowParameter();
        getModel().setValue(NUMBER, param.getCustomParam(NUMBER));
        getModel().setValue(NAME, param.getCustomParam(NAME));
        String bizAppId = param.getCustomParam(BIZ_APP);
        // A blank application id is set as null so the base data field stays empty.
        getModel().setValue(BIZ_APP, StringKit.isBlank(bizAppId) ? null : bizAppId);
    }

    @Override
    public void click(EventObject e) {
        super.click(e);
        String number = StringKit.toSafeString(getModel().getValue(NUMBER)).trim();
        String name = StringKit.toSafeString(getModel().getValue(NAME)).trim();
        // The application field holds a base data object, or null when nothing is chosen.
        DynamicObject app = (DynamicObject) getModel().getValue(BIZ_APP);
        String tip = null;
        // Checks run in order and only the first failure is shown; the number is trimmed before
        // all of them.
        if (StringKit.isBlank(number)) {
            tip = ResManager.loadKDString("请填写业务预警对象编码。", "EarlyWarnCopyPlugin_0", BOS_EARLYWARN);
        } else if (number.getBytes(StandardCharsets.UTF_8).length > 36) {
            tip = ResManager.loadKDString("编码不能超过36字节(UTF-8)。", "EarlyWarnCopyPlugin_1", BOS_EARLYWARN);
        } else if (EarlyWarnMetaServicHelper.exists(number)) {
            tip = ResManager.loadKDString("该编码已经被其他业务对象使用。", "EarlyWarnCopyPlugin_2", BOS_EARLYWARN);
        } else if (StringKit.isBlank(name)) {
            tip = ResManager.loadKDString("请填写业务对象名称。", "EarlyWarnCopyPlugin_3", BOS_EARLYWARN);
        } else if (app == null) {
            tip = ResManager.loadKDString("请选择业务预警所属应用。", "EarlyWarnCopyPlugin_4", BOS_EARLYWARN);
        }
        if (tip != null) {
            getView().showTipNotification(tip);
            return;
        }
        // app is non-null here because the last check returns otherwise; its primary key is passed
        // as text.
        getView().returnDataToParent(new EWCopyBo(number, new LocaleString(name), StringKit.toSafeString(app.getPkValue())));
        getView().close();
    }

    public static FormShowParameter show(String number, String name, String bizAppId, CloseCallBack callBack) {
        FormShowParameter param = showParameter(FORM_NUMBER, callBack);
        param.setCustomParam(NUMBER, number);
        param.setCustomParam(NAME, name);
        param.setCustomParam(BIZ_APP, bizAppId);
        return param;
    }
}
