/*
 * Handles print preview by opening a modal progress form called "bos_printing". The form receives
 * a parameter map describing what to render. doPreview picks the data source from the view type: a
 * report's row count, the primary keys selected in a query list, the print jobs of an ordinary
 * list or of a bill with primary keys, or the default template for a dynamic form.
 * showProgressForm serialises any jobs, split into old-style and new-style groups. It also uses
 * isNewTpl to mark the default template as new or old. createDataProvider builds a print data
 * provider from the print metadata's enabled plugins, its integration format and its entity types.
 */
package kd.bos.form.operate.printop;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.bill.IBillView;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.QueryEntityType;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.list.BillList;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.Plugin;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.form.FormView;
import kd.bos.mvc.list.ListModel;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.PrintJob;
import kd.bos.print.validation.FieldScanner;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.print.dataprovider.PrintDataProviderFactory;

/**
 * <p>
 * 定义单据打印预览操作。
 * </p>
 **/
public class PrintPreview extends AbstractPrint {
    private static final Log log = LogFactory.getLog(PrintPreview.class);

    @Override
    protected boolean beforeInvokeOperation(OperationResult opResult) {

        // printTypes is set before any early return so the shared base state is always in preview
        // mode.
        printTypes = PrintTypes.Preview;

        // Dynamic forms return true directly and skip the base class checks.
        if (isDynamicForm()) {
            return true;
        }


        return super.beforeInvokeOperation(opResult);
    }

    @Override
    protected OperationResult invokeOperation() {

        OperationResult result = new OperationResult();

        // When showSelectPrintForm is set, an empty result is returned and the selection form
        // handles the rest.
        if (showSelectPrintForm) {
            return result;
        }
        result = doPreview();

        return result;
    }

    /**
     * 打开打印进度界面，并传入打印参数
     */
    private void showProgressForm(List<PrintJob> printjobs, String printdataprovidertype, String pkids, int selectRows) {

        FormShowParameter showParameter = new FormShowParameter();
        showParameter.setFormId("bos_printing");
        showParameter.getOpenStyle().setShowType(ShowType.Modal);
        showParameter.getCustomParams().put("ServiceAppId", getView().getFormShowParameter().getServiceAppId());
        showParameter.getCustomParams().put("entityname", getView().getFormShowParameter().getFormConfig().getCaption().toString());
        //打印预览后，不改变主语系，只修改本次请求内的语系
        String printLangStr = (String) getPrintSetting().get("printlang");
        if (StringUtils.isBlank(printLangStr)) {
            printLangStr = RequestContext.get().getLang().toString();
        }

        Map param = new HashMap();
        param.put("lang", printLangStr);
        param.put("printdataprovidertype", printdataprovidertype);
        param.put("pageid", getView().getPageId());
        param.put("formid", getFormId());
        param.put("defaulttemplateid", getDefaultTemplateId().toString());
        param.put("pkids", pkids);

        if (printjobs != null && !printjobs.isEmpty()) {
            // Each group is serialised to JSON only when it is non-empty, so the map may hold
            // either key, both keys or neither.
            Map<String, List<PrintJob>> classifyPrintJob = classifyPrintJob(printjobs);
            List<PrintJob> oldPrintJobs = classifyPrintJob.get("oldPrintJobs");
            if (!oldPrintJobs.isEmpty()) {
                param.put("oldPrintJobs", SerializationUtils.toJsonString(oldPrintJobs));
            }

            List<PrintJob> newPrintJobs = classifyPrintJob.get("newPrintJobs");
            if (!newPrintJobs.isEmpty()) {
                param.put("newPrintJobs", SerializationUtils.toJsonString(newPrintJobs));
            }
        }

        String defaultTempId = getDefaultTemplateId().toString();
        // isNewTpl decides whether the default template is stored under newDefaultTplId or under
        // oldDefaultTplId.
        if (isNewTpl(defaultTempId)) {
            param.put("newDefaultTplId", defaultTempId);
        } else {
            param.put("oldDefaultTplId", defaultTempId);
        }

        showParameter.getCustomParams().put("printParam", param);


        // 为了进度条，需要将选择行的记录数传到后台
        showParameter.getCustomParams().put("selectrows", selectRows);

        //隐藏标题
        showParameter.setShowTitle(Boolean.FALSE);

        getView().showForm(showParameter);
    }

    /**
     * <pre>
     * 功能描述: 处理打印预览功能。
     * </pre>
     */
    private OperationResult doPreview() {
        OperationResult result = new OperationResult();

        try {

            if (getView() instanceof IReportView) {

                // The session's registered view for this page is used, not getView(), because its
                // report model is read directly.
                ReportView rptFormView = (ReportView) SessionManager.getCurrent().getView(getView().getPageId());

                ReportListModel listModel = (ReportListModel) rptFormView.getReportList().getReportModel();

                int rowCount = listModel.getRowCount();
                if (rowCount > 0) {
                    showProgressForm(null, "report", "", rowCount);
                } else {
                    getView().showTipNotification(ResManager.loadKDString("没有需要打印的数据。",
                            "PrintPreview_0", "bos-form-business", new Object[0]));
                }
            } else if (getView() instanceof IListView) {
                FormView formView = (FormView) SessionManager.getCurrent().getView(getView().getPageId());

                ListView listformView = (ListView) formView;

                ListModel listModel = (ListModel) listformView.getListModel();

                MainEntityType entityType = (MainEntityType) listModel.getDataEntityType();

                boolean isQueryEntity = entityType instanceof QueryEntityType;

                // For query entities, print jobs are not built. The first value of each row in the
                // grid's "selDatas" state is taken as that row's primary key. For example, rows
                // [[101,"a"],[102,"b"]] yield the pkids JSON [101,102].
                if (isQueryEntity) {
                    BillList billList = (BillList) getView().getControl("billlistap");
                    List list = (List) billList.getEntryState().get("selDatas");
                    Object[] pkArray = new Object[list.size()];
                    for (int i = 0, size = list.size(); i < size; ++i) {
                        List selectPkList = (ArrayList) list.get(i);
                        pkArray[i] = selectPkList.get(0);
                    }
                    List<Object> pkIds = Arrays.asList(pkArray);

                    showProgressForm(null, "querylist", SerializationUtils.toJsonString(pkIds), list.size());
                } else {

                    List<PrintJob> printJobs = getPrintJobs();
                    showProgressForm(printJobs, "", "", ((IListView) getView()).getSelectedRows().size());

                }

            } else if (getPKIds() != null && !getPKIds().isEmpty()) {
                List<PrintJob> printJobs = getPrintJobs();
                showProgressForm(printJobs, "", "", getPKIds().size());
            } else // 有默认模板时按动态表单预览，否则提示设置模板
            if (StringUtils.isNotBlank(getDefaultTemplateId().toString())) {
                showProgressForm(null, "dynamic", "", 0);
            } else {
                getView().showErrorNotification("没有设置打印模板，请在【打印】->【设置】中进行设置。");

            }
        } catch (Exception e) {
            result.setSuccess(false);
            log.error("打印预览报错: ", e);

            // Business exceptions are shown as a notification that uses their message as the
            // default text. Any other exception is rethrown as a KDException wrapping its cause.
            if (e instanceof KDBizException) {
                getView().showErrorNotification(ResManager.loadKDString(e.getMessage(),
                        "ManagePrintInfoListEdit_18", "bos-form-business", new Object[0]));
            } else {
                throw new KDException(e.getCause(), BosErrorCode.bOS, new Object[] {
                        "打印预览失败" });
            }
        }
        return result;
    }


    private boolean isNewTpl(String tpl) {
        // The template is looked up by PRINTTPLID in bos_manageprinttpl. Only a row whose type is
        // "B" counts as new, and a missing row counts as old.
        QFilter[] filters = new QFilter[1];
        filters[0] = new QFilter("PRINTTPLID", "=", tpl);
        DynamicObject dynamicObject = BusinessDataServiceHelper.loadSingleFromCache("bos_manageprinttpl", "id,type,printtplid_id", filters);
        if (dynamicObject == null) return false;
        String type = dynamicObject.getString("type");
        if ("B".equals(type)) return true;
        return false;
    }

    private static String fetchGroupKey(PrintJob pj) {
        // The key combines template and printer ids, so template 12 with printer 7 gives "12#7".
        return pj.getTemplateId() + "#" + pj.getPrinterId();
    }

    /**
     * Builds a parameter that opens bos_printpreview in a new main tab, with the given PDF URL as
     * its "src".
     */
    private FormShowParameter buildParameter(String pdfUrl) {
        FormShowParameter para = new FormShowParameter();
        para.setFormId("bos_printpreview");
        para.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        para.setCustomParam("src", pdfUrl);
        return para;
    }

    /**
     * <p>
     * 功能描述: 根据业务实体和模板信息生成数据提供者。
     * </p>
     */
    public IPrintDataProvider createDataProvider(String type, String pageId, MainEntityType entityType, PrintMetadata printMeta) {

        List<Map<String, Object>> pluginMap = new ArrayList();

        // Only enabled plugins are collected, and their presence alone decides whether custom
        // fields are scanned. If none are enabled, the custom fields map stays null.
        for (Plugin p : printMeta.getRootAp().getPlugins()) {
            if (p.isEnabled()) {
                Map<String, Object> mp = new HashMap(1);
                mp.put("type", p.getType());
                mp.put("className", p.getClassName());
                pluginMap.add(mp);
            }
        }

        PrintServicePluginProxy proxy = null;
        Map<String, Set<String>> customFields = null;

        if (!pluginMap.isEmpty()) {
            FieldScanner fieldScanner = new FieldScanner(printMeta);
            customFields = fieldScanner.scanCustomFields();
        }

        String inteValue = printMeta.getRootAp().getInteFormat();

        Long intePkid = 0L;

        // The integration format is JSON whose "id" string is parsed as a Long, and the id
        // defaults to 0 when no format is set.
        if (inteValue != null) {
            Map<String, Object> inteFormat = (Map<String, Object>) SerializationUtils.fromJsonString(inteValue,
                    Map.class);
            intePkid = Long.valueOf((String) inteFormat.get("id"));
        }

        Map<String, DynamicObjectType> allEntities = new HashMap();
        // Print metadata types are added second, so they replace entity types that have the same
        // key.
        allEntities.putAll(entityType.getAllEntities());
        allEntities.putAll(printMeta.getDynamicObjectTypes());

        IPrintDataProvider provider = PrintDataProviderFactory.createProvider(type);

        provider.setInteFormatId(intePkid);
        provider.setPageId(pageId);
        provider.setMainEntityType(entityType);
        provider.setCustomFieldsMap(customFields);
        provider.setCustomDynamicObjectTypes(allEntities);

        return provider;
    }

    /**
     * <pre>
     *  是否是动态表单（有单据视图）,true-动态表单，可以根据单据模板动态加载，false-标准表单
     * </pre>
     */
    private boolean isDynamicForm() {
        // Only a view that is none of list, report, mobile or bill view counts as dynamic.
        boolean isDynamicForm = false;
        // 列表
        if (getView() instanceof IListView) {
            isDynamicForm = false;
        }

        // 报表
        else if (getView() instanceof IReportView) {
            isDynamicForm = false;
        }

        // 移动端
        else if (getView() instanceof IMobileView) {
            isDynamicForm = false;
        }

        // 标准表单
        else if (getView() instanceof IBillView) {
            isDynamicForm = false;
        } else {
            // 动态加载form，有单据视图
            isDynamicForm = true;
        }

        return isDynamicForm;
    }
}
