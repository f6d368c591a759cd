/*
 * Runs a script print for the single bill shown in a form or mobile form. It collects the bill's
 * key, finds a template, and asks the print service to create a script print job, reporting the
 * outcome through view notifications and the returned result. List and report views are turned
 * away before any data is read. A template id given through the setter is used as is; otherwise
 * one is resolved from the entity and keys and kept in the field, so later runs on the same
 * instance reuse it.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;

import kd.bos.bill.MobileBillShowParameter;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.IMobileView;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.list.ListView;
import kd.bos.report.IReportView;
import kd.bos.servicehelper.PrintServiceHelper;
import kd.bos.servicehelper.print.PrintPriorityHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * 脚本打印 **/
public class ScriptPrint extends DefaultDynamicFormOperate {

    private static Log log = LogFactory.getLog(ScriptPrint.class);
    /**
     * This is the template chosen for the job. Once resolved in invokeOperation it stays set.
     */
    private Object templatePkId;
    private static final String PACKAGE_NAME_KEY = "bos-form-business";
    
    public void setTemplatePkId(Object templatePkId) {
        this.templatePkId = templatePkId;
    }

    public boolean needSelectData() {
        return true;
    }
    
    @Override
    protected OperationResult invokeOperation() {
        // The parent operation runs first, and its result is the one that is updated and returned
        // below.
        OperationResult result = super.invokeOperation();
        if((getView() instanceof IListView) || (getView() instanceof IReportView)) {
            getView().showErrorNotification(ResManager.loadKDString("脚本打印暂不支持列表。",
                    "ScriptPrint_0", PACKAGE_NAME_KEY, new Object[0]));
            // The result is returned as the parent left it; its success flag is not changed here.
            return result;
        }
        
        List<Object> pkIds = getPKIds();
        String entityTypeId = this.getEntityTypeId();
        // The list is empty when the view is a mobile list, or when getPKIds collected no key for
        // the shown bill.
        if(pkIds.isEmpty()) {
            getView().showErrorNotification(ResManager.loadKDString("打印单据内容为空。",
                    "ScriptPrint_1", PACKAGE_NAME_KEY, new Object[0]));
            result.setSuccess(false);
            return result;
        }
        /**
         * 脚本打印只有在配置了模板的情况下才会急速打印，否则会提示没有配置打印模板
         */
        if(ObjectUtils.isEmpty(templatePkId)) {
            // 获取模板
            templatePkId = PrintPriorityHelper.getTemplateId(entityTypeId, pkIds, entityTypeId);
        }
        boolean isSplitEntry = false;
        if(ObjectUtils.isEmpty(templatePkId)) {
            getView().showErrorNotification(ResManager.loadKDString("请在【脚本打印方案】中配置模板或检查是否禁用。",
                    "ScriptPrint_2", PACKAGE_NAME_KEY, new Object[0]));
            result.setSuccess(false);
            return result;
        } 
        String msg = "";
        Object bipPkId = getView().getModel().getDataEntity().getPkValue();
        boolean success = false;
        try {
            // The job is created for the model's own key rather than the collected list, and
            // isSplitEntry is always false here.
            success = PrintServiceHelper.createScriptPrintJob(entityTypeId, bipPkId, templatePkId, "", false, isSplitEntry); 
        } catch (Exception e) {
            // The exception text is kept so the user sees it below. A null or blank message falls
            // back to the generic failure text.
            msg=e.getMessage();
            log.error(e);
        }
        if(success) {
            result.setSuccess(true);
            result.setShowMessage(true);
            result.setMessage("打印成功。");
            getView().showSuccessNotification(
                    ResManager.loadKDString("创建打印任务成功。", "ScriptPrint_3", PACKAGE_NAME_KEY, new Object[0]));
        } else {
            result.setSuccess(false);
            if(StringUtils.isNotBlank(msg)) {
                getView().showErrorNotification(msg);
            } else {
                getView().showErrorNotification(
                        ResManager.loadKDString("打印失败, 请查看日志。", "ScriptPrint_4", PACKAGE_NAME_KEY, new Object[0]));
            }
            
        }
        
        return result;
    }
    

    private String getEntityTypeId() {
        // The form configuration's entity id is the default. Mobile views read it from their
        // MobileBillShowParameter, and list views read it from the list itself.
        String entityTypeId = getView().getFormShowParameter().getFormConfig().getEntityTypeId();

        if (getView() instanceof IMobileView) {
            MobileBillShowParameter mobileParam =
                (MobileBillShowParameter)getView().getFormShowParameter();
            entityTypeId = mobileParam.getFormConfig().getEntityTypeId();
        } else if (getView() instanceof IListView) {
            entityTypeId = ((ListView)getView()).getEntityTypeId();
        }
        return entityTypeId;
    }
    private List<Object> getPKIds() {
        List<Object> pkids = new ArrayList<>();
        if ((getView()) instanceof IMobileView) {
            // Mobile list views yield no keys.
            if (getView() instanceof IMobileListView) {
                return pkids;
            }
            Object pkValue = getView().getModel().getDataEntity().getPkValue();
            PKFieldProp pkProp = (PKFieldProp)getView().getModel().getDataEntityType().getPrimaryKey();
            // A key is collected only when the primary key's value comparator returns false for
            // it.
            if (!pkProp.getValueComparator().compareValue(pkValue)) {
                pkids.add(pkValue);
            }
        } else if (getView() instanceof IListView) {
            ListSelectedRowCollection listSelectedRowCollection = ((IListView)getView()).getSelectedRows();
            if (!listSelectedRowCollection.isEmpty()) {
                // Selected rows can repeat a key, so the contains check keeps each key once, in
                // first-seen order.
                for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
                    Object pkv = listSelectedRowValue.getPrimaryKeyValue();
                    if (!pkids.contains(pkv)) {
                        pkids.add(pkv);
                    }
                }
            }
        } else {
            Object pkValue = getView().getModel().getDataEntity().getPkValue();
            // Unlike the mobile branch, a null key is skipped before the comparator is asked.
            if(pkValue !=null) {
                PKFieldProp pkProp = (PKFieldProp)getView().getModel().getDataEntityType().getPrimaryKey();
                if (!pkProp.getValueComparator().compareValue(pkValue)) {
                    pkids.add(pkValue);
                }
            }
        }
        return pkids;
    }

}
