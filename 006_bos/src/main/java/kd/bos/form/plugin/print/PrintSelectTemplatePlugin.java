/*
 * Backs a dialog, shown before printing, in which the user picks a print template. On creation it
 * fills a template combo from the form's managed print templates, drops any ids passed in as
 * hidden, preselects the default template, and restores the printer and language saved for this
 * user and form. On confirm, the chosen template id is checked against its management record and
 * given to exactly one of two print paths, the older PrintJob one or the one built from job maps.
 * Both paths then run in that order, and each also merges in jobs passed through the show
 * parameter before producing a preview or download URL. Any other button runs both paths with no
 * template, so only the passed-in jobs print. The dialog closes on success, and on failure the
 * error is shown in the parent view.
 */
package kd.bos.form.plugin.print;

import java.util.ArrayList;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.control.Button;
import kd.bos.form.control.Label;
import kd.bos.form.control.events.ClickListener;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.ComboItem;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.login.service.DispatchServiceHelper;
import kd.bos.metadata.dao.MetaCategory;
import kd.bos.metadata.dao.MetadataDao;
import kd.bos.metadata.form.FormMetadata;
import kd.bos.mservice.form.FormService;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.service.ServiceFactory;
import kd.bos.service.lookup.ServiceLookup;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

/**
 * Implements ClickListener to handle the two buttons registered in initialize; all working state
 * comes from the show parameter's custom params and the model fields declared below.
 */
public class PrintSelectTemplatePlugin extends AbstractFormPlugin implements ClickListener {

    /**
     * Key of the template combo field, filled by initDefaultCombo and read back in click.
     */
    private static final String SELECT_TEMPLATE = "selecttemplate";
    private static final String FORMID = "formid";
    private static final String BOS_FORM_BUSINESS = "bos-form-business";
    private static final Log log = LogFactory.getLog(PrintSelectTemplatePlugin.class);
    /**
     * Key of the printer field; its value must be a DynamicObject when the print type is "print".
     */
    private static final String SELECT_PRINTER = "selectprinter";

    @Override
    public void initialize() {
        super.initialize();
        // click treats every key other than btnconfilm as cancel.
        this.addClickListeners(new String[]{"btnconfilm", "btncancel"});
    }

    @Override
    public void afterCreateNewData(EventObject e) {
        super.afterCreateNewData(e);
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        String text = (String) this.getView().getFormShowParameter().getCustomParam("text");
        // Without formid there is nothing to look templates up by, so the combo stays empty and no
        // saved settings are applied.
        if (StringUtils.isBlank(formId)) {
            this.getView().showMessage(ResManager.loadKDString("单据标识为空。", "PrintSelectTemplatePlugin_0", BOS_FORM_BUSINESS, new Object[0]));
            return;
        }

        Label label = getControl("labelap");
        label.setText(text);

        // A null text hides both the image and the label, while any non-null text, even an empty
        // one, shows the image.
        if (text != null) {
            this.getView().setVisible(true, new String[]{"imageap"});
        } else {
            this.getView().setVisible(false, new String[]{"imageap"});
            this.getView().setVisible(false, new String[]{"labelap"});
        }
        this.initDefaultCombo();

        //设置打印语言和默认打印机
        String userId = RequestContext.get().getUserId();
        String key = formId + "_printsetting";
        // Settings live per user under formId + "_printsetting", so formid "abc" reads key
        // "abc_printsetting"; parseLong requires a numeric user id.
        String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
        if (StringUtils.isNotBlank(settingData)) {
            Map<String, Object> jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
            String curLang = (String) jsonData.get("printlang");
            // A missing printlang falls back to the request language before being cached;
            // getPrintLang reads the setting again rather than this cache.
            if (null == curLang) {
                curLang = RequestContext.get().getLang().toString();
            }
            this.getPageCache().put("CACHE_LANG", curLang);
            Object printerId = jsonData.get("printerid");
            // If the setting has no printerid, the printer field is set to null.
            this.getModel().setValue("selectprinter", printerId);
        }
    }

    @Override
    public void click(EventObject evt) {
        super.click(evt);
        Button btn = (Button) evt.getSource();
        if ("btnconfilm".equals(btn.getKey())) {
            // The combo value may be null if nothing was selected, which doPrint treats like
            // cancel for the template-specific job.
            String templateId = (String) this.getModel().getValue(SELECT_TEMPLATE);
            this.doPrint(templateId);
        } else {
            this.doPrint(null);
        }
    }

    /**
     * Builds the combo from getTemplates, skipping ids in the invisibleFilterTemplateId JSON list,
     * then selects the default template if one is found.
     */
    private void initDefaultCombo() {
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        String invisibleFilterTemplateId = (String) this.getView().getFormShowParameter()
                .getCustomParam("invisibleFilterTemplateId");
        boolean isShowAll = true;// 是否全部展示
        List<String> invisibleFilterTemplateIdList = new ArrayList<>();
        if (StringUtils.isNotBlank(invisibleFilterTemplateId)) {
            // An empty JSON list leaves isShowAll true, so every template is listed.
            invisibleFilterTemplateIdList = SerializationUtils.fromJsonStringToList(invisibleFilterTemplateId,
                    String.class);// 过滤之前的打印模板
            if (!invisibleFilterTemplateIdList.isEmpty()) {
                isShowAll = false;// 只要过滤之前的打印模板集合不为空，就认为是不全部展示
            }
        }
        Map<String, String> templates = this.getTemplates(formId);
        if (!templates.isEmpty()) {
            ComboEdit defaultCombo = (ComboEdit) this.getView().getControl(SELECT_TEMPLATE);
            List<ComboItem> comboItems = new ArrayList<>(10);
            // templates is a LinkedHashMap, so combo order follows the order the rows were loaded
            // in.
            for (Map.Entry<String, String> entry : templates.entrySet()) {
                ComboItem item = new ComboItem();
                // 全部展示或如果过滤之前的打印模板集合中，没有该打印模板id，则添加到打印模板下拉
                if (isShowAll) {
                    item.setValue(entry.getKey());
                    item.setCaption(new LocaleString(entry.getValue()));
                    comboItems.add(item);
                } else {
                    // Example: templates t1, t2, t3 with hidden list ["t2"] give combo items t1
                    // and t3.
                    if (!invisibleFilterTemplateIdList.contains(entry.getKey())) {
                        item.setValue(entry.getKey());
                        item.setCaption(new LocaleString(entry.getValue()));
                        comboItems.add(item);
                    }
                }
            }
            defaultCombo.setComboItems(comboItems);

            // 设置默认模板
            String defaulttpId = this.getDefaulttplInManangeTool(formId);

            if (StringUtils.isNotBlank(defaulttpId)) {
                // The default id is set without checking it against the combo items just built.
                this.getModel().setValue(SELECT_TEMPLATE, defaulttpId);
            }
        }

    }

    // 获取默认打印模板
    private String getDefaulttplInManangeTool(String formId) {
        String tplId = null;
        QFilter qFilters[] = new QFilter[2];
        qFilters[0] = new QFilter("billformid", "=", formId);
        qFilters[1] = new QFilter("isdefault", "=", Boolean.TRUE);
        Map<Object, DynamicObject> cacheDatas = BusinessDataServiceHelper.loadFromCache("bas_manageprinttpl", "printtplid.id", qFilters);
        if (!cacheDatas.isEmpty()) {
            // With several defaults, the one returned depends on the map's iteration order.
            for (Map.Entry<Object, DynamicObject> cacheData : cacheDatas.entrySet()) {
                DynamicObject manageToolObj = cacheData.getValue();
                DynamicObject printtplObj = (DynamicObject) manageToolObj.get("printtplid");
                if (printtplObj != null) {
                    tplId = (String) printtplObj.getPkValue();
                    break;
                }
            }
        }
        return tplId;
    }

    /**
     * Resolves formId to its form metadata and then to its entity's number, because templates are
     * keyed by that number; returns template id to display name in load order.
     */
    private Map<String, String> getTemplates(String formId) {
        String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
        String id = MetadataDao.getIdByNumber(formId, MetaCategory.Form);
        FormMetadata fm = (FormMetadata) MetadataDao.readMeta(id, MetaCategory.Form);
        String oriFormId = MetadataDao.getNumberById(fm.getEntityId());
        Map<String, String> templateMap = new LinkedHashMap<>(16);

        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_manageprinttpl",
                "number, name, enable,type,printtplid",
                new QFilter[]{new QFilter("billformid", "=",
                        oriFormId)});
        for (DynamicObject obj : dynamicObjects) {
            DynamicObject printtpObj = obj.getDynamicObject("printtplid");
            Object tplId = obj.get("printtplid_id");
            String enable = obj.getString("enable");

            // Only an enable value of "0" excludes a row; any other value, null included, keeps
            // it.
            if (!"0".equals(enable)) {
                // Type "B" templates, which doPrint routes to the newer service, take their name
                // from the referenced template and are left out for printexportexcel, since only
                // the older path builds Excel output.
                if ((printtpObj != null) && "B".equals(printtpObj
                        .get("type"))) {
                    if (!"printexportexcel".equals(type)) {
                        templateMap.put(tplId.toString(), printtpObj.getLocaleString("name").getLocaleValue());
                    }
                } else {
                    // Other templates take their name from the bos_formmeta record whose id equals
                    // the template id, and are skipped if there is none.
                    QFilter qFilter = new QFilter("id", "=", tplId);
                    DynamicObject formMeta = BusinessDataServiceHelper
                            .loadSingleFromCache("bos_formmeta", "id,number,name,bizappid,basedatafield,modifierid",
                                    new QFilter[]{qFilter});
                    if (formMeta != null) {
                        templateMap.put(tplId.toString(), formMeta.getLocaleString("name").getLocaleValue());
                    }
                }
            }

        }
        return templateMap;
    }

    /**
     * Describes the bos_printpreview form opened in a new main tab with reservedSpace on and the
     * generated URL passed as src.
     */
    private FormShowParameter buildParameter(String pdfUrl) {
        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        Map<String, String> reservedSpace = new HashMap<>();
        reservedSpace.put("reservedSpace", "true");
        para.getOpenStyle().setCustParam(reservedSpace);
        para.setCustomParam("src", pdfUrl);
        return para;
    }

    private void doPrint(String tplId) {
        // Example: a type "B" id gives doOldPreview(null) and doNewPreview(id); a null id gives
        // both paths null, so only passed-in jobs print.
        boolean isNewTpl = isNewTpl(tplId);

        try {
            // 打印新老模板都需要执行
            this.doOldPreview(isNewTpl ? null : tplId);
            log.info("旧模版打印成功。");

            this.doNewPreview(isNewTpl ? tplId : null);
            log.info("新模版打印成功。");
            this.getView().close();
        } catch (Exception e) {
            // The error goes to the parent view because this dialog is closed right after;
            // sendFormAction delivers that parent's queued actions.
            log.error(e);
            IFormView parentView = this.getView()
                    .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            String err = e.getMessage();
            parentView.showErrMessage(err, "");
            this.getView().sendFormAction(parentView);
            this.getView().close();
        }

    }

    /**
     * Starts from the oldPrintJobs JSON list and appends one job for pkids and the template when
     * both are non-null.
     */
    private List<PrintJob> buildOldPrintJobs(String tplId) {
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
        Object type = this.getView().getFormShowParameter().getCustomParam("type");
        Object printJobs = this.getView().getFormShowParameter().getCustomParam("oldPrintJobs");
        String jobName = (String) this.getView().getFormShowParameter().getCustomParam("jobname");
        List<PrintJob> jobs = new ArrayList<>();
        if (!ObjectUtils.isEmpty(printJobs)) {
            jobs = SerializationUtils.fromJsonStringToList((String) printJobs, PrintJob.class);
        }

        if (pkids != null && tplId != null) {

            // A template id that maps to no metadata number raises a business error, which doPrint
            // catches and shows in the parent.
            Object templateFormId = MetadataDao.getNumberById(tplId);
            if (StringUtils.isBlank(templateFormId)) {
                throw new KDBizException(ResManager.loadKDString("请选择打印模板。", "PrintSelectTemplatePlugin_1", "bos-form-business"));
            }

            PrintJob jb = new PrintJob(this.getView().getPageId(), formId);

            // pkids must arrive as a List for this cast to hold.
            jb.setBillIds((List) pkids);
            jb.setName(jobName);

            jb.setTemplateId(tplId);

            jobs.add(jb);
        }

        // For "print", every job, passed-in ones included, gets the printer chosen in the dialog.
        if (type.equals("print")) {
            //设置打印机
            Object printer = this.getModel().getValue(SELECT_PRINTER);
            DynamicObject printerObj = (DynamicObject) printer;
            Object printerId = printerObj.getPkValue();
            for (PrintJob jb : jobs) {
                jb.setPrinterId(printerId);
            }
        }
        return jobs;
    }

    // 进行老版本模板预览
    private void doOldPreview(String tplId) {
        List<PrintJob> jobs = this.buildOldPrintJobs(tplId);
        if (jobs != null && !jobs.isEmpty()) {
            String type = (String) this.getView().getFormShowParameter().getCustomParam("type");
            String pdfUrl = null;
            if ("printexportexcel".equals(type)) {
                pdfUrl = PrintServiceHelper.createXlsUrl(jobs);
                this.getView().download(pdfUrl);
            } else {
                pdfUrl = PrintServiceHelper.createPdfUrl(jobs);
                FormShowParameter parm = this.buildParameter(pdfUrl);
                IFormView parentView = this.getView()
                        .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
                parentView.showForm(parm);
                // Without this, the showForm queued on the parent view would not be delivered from
                // this request.
                this.getView().sendFormAction(parentView);
            }
            return;
        }

    }

    /**
     * Converts each passed-in PrintJob into a map with the keys the print service's createPdfUrl
     * expects, and appends a map for pkids and the template when both are non-null.
     */
    private List<Map> buildNewPrintJobs(String tplId) {
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        Object pkids = this.getView().getFormShowParameter().getCustomParam("pkids");
        Object printJobs = this.getView().getFormShowParameter().getCustomParam("newPrintJobs");
        List<Map> newJObs = new ArrayList<>();

        if (!ObjectUtils.isEmpty(printJobs)) {
            List<PrintJob> jobs = SerializationUtils.fromJsonStringToList((String) printJobs, PrintJob.class);
            for (PrintJob job : jobs) {
                Map map = new HashMap<>();
                map.put("pkIds", job.getBillIds());
                map.put("formId", job.getFormId());
                map.put("pageId", job.getPageId());
                map.put("tplId", job.getTemplateId());
                map.put("printType", "billForm");
                map.put("workFlowParams", job.getWorkFlowParams()); // 设置工作流参数
                newJObs.add(map);
            }
        }

        if (pkids != null && tplId != null) {

            Map map = new HashMap<>();
            map.put("pkIds", pkids);
            map.put("formId", formId);
            map.put("tplId", tplId);
            map.put("printType", "billForm");
            // The appended job uses the parent page id, while passed-in jobs keep their own page
            // id.
            map.put("pageId", this.getView().getFormShowParameter().getParentPageId());
            newJObs.add(map);

        }
        return newJObs;
    }

    /**
     * Sends the job maps with the print language to the print service and opens the returned PDF
     * URL in the parent, or does nothing when there are no jobs.
     */
    private void doNewPreview(String tplId) {
        List<Map> newJobs = this.buildNewPrintJobs(tplId);
        if (newJobs != null && !newJobs.isEmpty()) {
            String lang = getPrintLang();

            String appId = "svc-print";
            // When lookup resolves svc-print to another app id, the call goes to the app owning
            // the first job's form.
            if (!StringUtils.equals(appId, ServiceLookup.getServiceAppId(appId))) {
                String formId = (String) newJobs.get(0).get("formId");
                FormService formServiceImpl = ServiceFactory.getService(FormService.class);
                appId = formServiceImpl.getAppId(formId);
            }
            String pdfUrl = (String) DispatchServiceHelper.invokeBOSServiceByAppId(appId, "BosPrintBusinessService",
                    "createPdfUrl", new Object[]{newJobs, lang});

            FormShowParameter parm = this.buildParameter(pdfUrl);
            IFormView parentView = this.getView()
                    .getViewNoPlugin(this.getView().getFormShowParameter().getParentPageId());
            parentView.showForm(parm);
            this.getView().sendFormAction(parentView);
            return;
        }
    }

    // 是否是新模版
    private boolean isNewTpl(String tplId) {
        if (tplId == null) {
            return false;
        } else {
            DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache(
                    "bos_manageprinttpl", "id,type,printtplid_id",
                    new QFilter[]{new QFilter("PRINTTPLID", "=", tplId)});
            if (dynamicObject == null) {
                return false;
            } else {
                String type = dynamicObject.getString("type");
                return "B".equals(type);
            }
        }
    }

    /**
     * Uses the saved printlang when the user's setting for this form has one, else the request
     * language; the setting is read fresh on each call.
     */
    private String getPrintLang() {
        String userId = RequestContext.get().getUserId();
        String formId = (String) this.getView().getFormShowParameter().getCustomParam(FORMID);
        String key = formId + "_printsetting";
        // 取当前用户语言
        String curLang = RequestContext.get().getLang().toString();
        String settingData = UserConfigServiceHelper.getSetting(Long.parseLong(userId), key);
        if (StringUtils.isNotBlank(settingData)) {
            Map<String, Object> jsonData = SerializationUtils.fromJsonString(settingData, Map.class);
            String printlang = (String) jsonData.get("printlang");
            if (printlang != null) {
                curLang = printlang;
            }
        }
        return curLang;
    }

}
