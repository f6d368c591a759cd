/*
 * Runs a mobile print-setting dialog opened for one entity form, whose number arrives as the
 * custom parameter entityid. On creation it restores the user's saved template, print service and
 * printer from the user config key "<entityid>_printsetting". It then fills any of the three that
 * has exactly one candidate. F7 pickers open centred and are cancelled with a notice when there is
 * nothing to choose, and the printer picker needs a service first. OK writes the choices back
 * under the same key and asks the parent view to run its print operation.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.bill.MobileFormPosition;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.form.control.Control;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.events.BeforeF7SelectEvent;
import kd.bos.form.field.events.BeforeF7SelectListener;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.list.ListFilterParameter;
import kd.bos.list.MobileListShowParameter;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class MobilePrintSettingPlugin extends AbstractFormPlugin implements ClickListener, BeforeF7SelectListener
{
  private static final String BOS_FORM_BUSINESS = "bos-form-business";
  private static final String TEMPLATE = "template";
  private static final String DEFAULTPRINTER = "defaultprinter";
  private static final String ENTITYID = "entityid";
  private static final String PRINTSERVICEID = "printserviceid";
  private static final String SERVICEID = "serviceid";

  @Override
  public void initialize()
  {
    super.initialize();
    // Each picker is optional on the form, so a listener is attached only to a control that
    // exists.
    BasedataEdit templateBsd = (BasedataEdit)getView().getControl("template");
    if (templateBsd != null) {
      templateBsd.addBeforeF7SelectListener(this);
    }
    BasedataEdit printerBsd = (BasedataEdit)getView().getControl("defaultprinter");
    if (printerBsd != null) {
      printerBsd.addBeforeF7SelectListener(this);
    }

    BasedataEdit serviceBsd = (BasedataEdit)getView().getControl("printserviceid");
    if (serviceBsd != null) {
      serviceBsd.addBeforeF7SelectListener(this);
    }
    addClickListeners(new String[] { "btnok", "btncancel" });
  }

  @Override
  public void afterCreateNewData(EventObject e)
  {
    super.afterCreateNewData(e);

    String entityFormId = (String)getView().getFormShowParameter().getCustomParam("entityid");
    String userId = RequestContext.get().getUserId();
    // For an entityid of abc the key is abc_printsetting, the same key saveSetting writes.
    String key = entityFormId + "_printsetting";
    // Long.parseLong requires the request's user ID to be numeric.
    String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
    // With no saved setting, the fields start empty apart from the single-candidate fills below.
    if (StringUtils.isNotBlank(settingData)) {
      initSetting(settingData);
    }

    // These fills run after initSetting, so where only one template, service or printer exists it
    // replaces any saved choice.
    DynamicObject[] printTpls = getPrintTpls();
    if (printTpls.length == 1) {
      getModel().setValue("template", printTpls[0].get("printtplid"));
    }
    DynamicObject[] printServices = getPrintServices();
    if (printServices.length == 1) {
      getModel().setValue("printserviceid", printServices[0].get("id"));
    }

    DynamicObject[] printPrinter = getPrintPrinter();
    if (printPrinter.length == 1) {
      getModel().setValue("defaultprinter", printPrinter[0].get("id"));
    }

    // The template filter needs the form's metadata ID, so the form number is converted first; the
    // picker then lists only PrintModel templates of this form.
    String entityId = MetadataDao.getIdByNumber(entityFormId, MetaCategory.Form);
    BasedataEdit template = (BasedataEdit)getControl("template");
    QFilter filter1 = new QFilter("modeltype", "=", "PrintModel");
    QFilter filter2 = new QFilter("entityid", "=", entityId);
    template.setQFilter(filter1.and(filter2));
  }

  @Override
  public void click(EventObject evt) {
    Control control = (Control)evt.getSource();
    String controlKey = control.getKey();
    // Neither case returns early: both reach the flag reset and close below, so cancel simply
    // closes without saving.
    switch (controlKey)
    {
    case "btncancel":
      break;
    case "btnok":
      // The setting is saved before the parent view's print operation is invoked.
      saveSetting();

      getView().getParentView().invokeOperation("print");
      getView().sendFormAction(getView().getParentView());
    }

    getModel().setDataChanged(false);
    getView().close();
  }

  public void beforeF7Select(BeforeF7SelectEvent evt)
  {
    // The cast assumes a mobile list show parameter; every picker opened here is placed in the
    // middle of the screen.
    MobileListShowParameter para = (MobileListShowParameter)evt.getFormShowParameter();
    para.setPosition(MobileFormPosition.Middle);
    // The printer list is limited to the chosen service; without a service the picker is cancelled
    // with a prompt.
    if (para.getBillFormId().equalsIgnoreCase("bos_cloudprinter")) {
      Object serviceObj = getModel().getValue("printserviceid");
      if (serviceObj != null) {
        List filters = new ArrayList();
        QFilter filter = new QFilter("serviceid", "=", ((DynamicObject)serviceObj).getPkValue());
        filters.add(filter);
        ListFilterParameter listFilterParameter = new ListFilterParameter(filters, null);
        para.setListFilterParameter(listFilterParameter);

        // The count covers every enabled printer, not only those of the selected service; exactly
        // one or none cancels the picker.
        DynamicObject[] printPrinter = getPrintPrinter();
        if (printPrinter.length == 1) {
          getView().showSuccessNotification(
            ResManager.loadKDString("当前只有一个打印机", "MobilePrintSettingPlugin_0", "bos-form-business", new Object[0]));
          evt.setCancel(true);
        }
        if (printPrinter.length == 0) {
          getView().showErrorNotification(
            ResManager.loadKDString("当前无打印机", "MobilePrintSettingPlugin_1", "bos-form-business", new Object[0]));
          evt.setCancel(true);
        }
      } else {
        getView().showSuccessNotification(
          ResManager.loadKDString("请先选择打印服务。", "MobilePrintSettingPlugin_2", "bos-form-business", new Object[0]));
        evt.setCancel(true);
      }
    }

    if (para.getBillFormId().equalsIgnoreCase("bos_cloudprintservice")) {
      // The same rule applies to services: exactly one enabled service, or none, cancels the
      // picker with a notice.
      DynamicObject[] printServices = getPrintServices();
      if (printServices.length == 1) {
        getView().showSuccessNotification(
          ResManager.loadKDString("当前只有一个打印服务", "MobilePrintSettingPlugin_3", "bos-form-business", new Object[0]));
        evt.setCancel(true);
      }
      if (printServices.length == 0) {
        getView().showErrorNotification(
          ResManager.loadKDString("当前无打印服务", "MobilePrintSettingPlugin_4", "bos-form-business", new Object[0]));
        evt.setCancel(true);
      }
    }

    if (para.getBillFormId().equalsIgnoreCase("bos_printtemplate")) {
      // Templates are counted per entity form through getPrintTpls, and one or none likewise
      // cancels the picker.
      DynamicObject[] printTpls = getPrintTpls();
      if (printTpls.length == 1) {
        getView().showSuccessNotification(
          ResManager.loadKDString("当前单据只有一个打印模板", "MobilePrintSettingPlugin_5", "bos-form-business", new Object[0]));
        evt.setCancel(true);
      }
      if (printTpls.length == 0) {
        getView().showErrorNotification(
          ResManager.loadKDString("当前单据无打印模板", "MobilePrintSettingPlugin_6", "bos-form-business", new Object[0]));
        evt.setCancel(true);
      }
    }
  }

  /**
   * Keys missing from the saved JSON yield null, which clears the matching field rather than
   * keeping its current value.
   */
  private void initSetting(String settingData) {
    Map jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
    Object templateId = jsonData.get("templateid");
    Object printerId = jsonData.get("printerid");
    Object serviceId = jsonData.get("serviceid");

    getModel().setValue("template", templateId);
    getModel().setValue("defaultprinter", printerId);
    getModel().setValue("printserviceid", serviceId);
  }

  private void saveSetting() {
    String jsonData = buildJsonData();

    String entityFormId = (String)getView().getFormShowParameter().getCustomParam("entityid");
    String userId = RequestContext.get().getUserId();
    String key = entityFormId + "_printsetting";
    UserConfigServiceHelper.setSetting(Long.parseLong(userId), key, jsonData);
  }

  private String buildJsonData() {
    // LinkedHashMap keeps the order templateid, printerid, serviceid. Empty fields are omitted, so
    // a later initSetting sets them to null; with only a template chosen, the JSON holds just
    // templateid.
    Map data = new LinkedHashMap();
    Object printerObj = getModel().getValue("defaultprinter");
    Object templateObj = getModel().getValue("template");
    Object serviceObj = getModel().getValue("printserviceid");
    if (templateObj != null) {
      data.put("templateid", ((DynamicObject)templateObj).getPkValue());
    }
    if (printerObj != null) {
      data.put("printerid", ((DynamicObject)printerObj).getPkValue());
    }
    if (serviceObj != null) {
      data.put("serviceid", ((DynamicObject)serviceObj).getPkValue());
    }
    return SerializationUtils.toJsonString(data);
  }

  private DynamicObject[] getPrintTpls() {
    String entityFormId = (String)getView().getFormShowParameter().getCustomParam("entityid");
    // Loads only the PRINTTPLID column of bas_manageprinttpl rows whose BILLFORMID equals the form
    // number; afterCreateNewData reads it as printtplid.
    return BusinessDataServiceHelper.load("bas_manageprinttpl", "PRINTTPLID", new QFilter[] { new QFilter("BILLFORMID", "=", entityFormId) });
  }

  private DynamicObject[] getPrintServices() {
    // Returns every enabled cloud print service with only FNumber requested; callers use the array
    // length and the row id.
    return BusinessDataServiceHelper.load(
      "bos_cloudprintservice", 
      "FNumber", 
      new QFilter[] { new QFilter("Enable", "=", "1") });
  }

  private DynamicObject[] getPrintPrinter()
  {
    // Runs the same query as getPrintServices, but against bos_cloudprinter and with no filter on
    // service.
    return BusinessDataServiceHelper.load(
      "bos_cloudprinter", 
      "FNumber", 
      new QFilter[] { new QFilter("Enable", "=", "1") });
  }
}
