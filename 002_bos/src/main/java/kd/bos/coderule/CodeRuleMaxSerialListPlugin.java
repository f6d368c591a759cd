/*
 * Adjusts the list of code rule maximum serial rows. Before packaging, it blanks sort item values
 * that hold nothing but "_split_" separators. A delete snapshots the selected rows into the page
 * cache in beforeDoOperation; only after a successful delete does afterDoOperation read that
 * snapshot back, log each row and clean its signer state, so the two hooks must run in that order.
 * "reset_maxserial" opens a modal sort item picker whose result feeds MaxserialApi.createUnique. A
 * custom data provider recomputes each displayed max serial from the rule's signer.
 */
package kd.bos.coderule;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.coderule.adaptor.CodeRuleSigner;
import kd.bos.coderule.adaptor.CodeRuleSignerFactory;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.domain.MaxserialApi;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.coderule.newedit.ShowFormUtil;
import kd.bos.coderule.service.cache.CodeRuleCache;
import kd.bos.coderule.util.AppLogUtil;
import kd.bos.coderule.util.CodeRuleFastUtil;
import kd.bos.coderule.util.CommonUtil;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.datamodel.events.BeforePackageDataEvent;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeCreateListDataProviderArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.ClosedCallBackEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.ListShowParameter;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.mvc.list.ListDataProvider;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.util.DynamicObjectSerializeUtil;

import org.apache.commons.collections4.CollectionUtils;

public class CodeRuleMaxSerialListPlugin extends AbstractListPlugin {

    /**
     * Property keys on the bos_coderule_maxserial rows shown by this list and by the delete
     * snapshot.
     */
    private final static String SORTITEMVALUE = "sortitemvalue";
    private final static String CODERULEID = "coderuleid";
    private static final String MAXSERIAL = "maxserial";

    /**
     * A row whose sort item value is blank once every "_split_" token is removed, such as
     * "_split__split_", is shown as an empty string; the other rows keep their stored text.
     */
    @Override
    public void beforePackageData(BeforePackageDataEvent e) {
        DynamicObjectCollection pageData = e.getPageData();
        for (DynamicObject dynamicObject : pageData) {
            String sortitemvalue = dynamicObject.getString(SORTITEMVALUE);
            if (StringUtils.isBlank(sortitemvalue.replaceAll("_split_", ""))) {
                dynamicObject.set(SORTITEMVALUE, "");
            }
        }

    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs e) {
        if (e.getSource() instanceof AbstractOperate) {
            AbstractOperate op = (AbstractOperate) e.getSource();
            String operateKey = op.getOperateKey();
            // The delete must be captured before it runs, because afterDoOperation can no longer
            // load the deleted rows from the database.
            if ("delete".equals(operateKey)) {
                //获得当前选中行的主键参数
                Object[] primaryKeyValues = e.getListSelectedData().getPrimaryKeyValues();
                List<DynamicObject> dynamicObjects = new ArrayList<>(primaryKeyValues.length);
                for (Object primaryKeyValue : primaryKeyValues) {
                    String id = String.valueOf(primaryKeyValue);
                    // One query per selected key, fetching only the three fields that
                    // afterDoOperation reads back from the snapshot.
                    DynamicObject[] dynamicObjectArr = BusinessDataServiceHelper.load("bos_coderule_maxserial", "coderuleid, sortitemvalue, maxserial", new QFilter("id", "=", id).toArray());
                    if (dynamicObjectArr == null || dynamicObjectArr.length <= 0) {
                        // A selected key that finds no row is left out; the other rows are still
                        // snapshotted into the page cache for this delete.
                        continue;
                    }
                    DynamicObject dynamicObject = dynamicObjectArr[0];
                    dynamicObjects.add(dynamicObject);
                }
                // The cache key is shared with afterDoOperation, which deserializes with the
                // bos_coderule_maxserial entity type.
                getPageCache().put("CODERULE_PRIMARYKEYVALUES", DynamicObjectSerializeUtil.serialize(dynamicObjects.toArray(), this.getModel().getDataEntityType()));
            }
            // The modal is opened with empty parameters; its result comes back in closedCallBack
            // under the action id "selectSortitem".
            if ("reset_maxserial".equals(operateKey)) {
                Map<String, Object> params = new HashMap<>();
                CloseCallBack closeCallBack = new CloseCallBack(this, "selectSortitem");
                new ShowFormUtil(this, this.getModel()).showForm("bos_coderule_sortitem", params, closeCallBack, ShowType.Modal);
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs e) {
        super.afterDoOperation(e);
        String operateKey = e.getOperateKey();
        OperationResult operationResult = e.getOperationResult();
        // Nothing is logged or cleaned when the delete fails or returns no result, so signer state
        // stays in step with rows that still exist.
        if (operationResult != null && operationResult.isSuccess() && "delete".equals(operateKey)) {
            String dynamicsStr = this.getPageCache().get("CODERULE_PRIMARYKEYVALUES");
            Object[] dynamicObjects = DynamicObjectSerializeUtil.deserialize(dynamicsStr, EntityMetadataCache.getDataEntityType("bos_coderule_maxserial"));
            for (Object dynamicObj : dynamicObjects) {
                DynamicObject dynamicObject = (DynamicObject) dynamicObj;
                DynamicObject codeRuleObj = dynamicObject.getDynamicObject(CODERULEID);
                String coderuleid = codeRuleObj.getPkValue() + "";
                // The converted sort item is used only for the log text; the signer clean below
                // receives the raw stored value.
                String sortitemvalue = CommonUtil.convertSortItem(dynamicObject.getString(SORTITEMVALUE));
                AppLogUtil.insertAppLog(dynamicObject, coderuleid, CommonUtil.getDynamicObjProperties(codeRuleObj, "name").toString(),
                        ResManager.loadKDString("最大号表删除", "CodeRuleMaxSerialListPlugin_0", "bos-coderule-formplugin"),
                        AppLogUtil.noDisplayEmptySortItem(sortitemvalue, dynamicObject.getString(MAXSERIAL)));

                // A signer is created for each row's rule id, and its state for that rule and sort
                // item value is cleaned, so a deleted row does not leave serial state behind.
                CodeRuleSigner codeRuleSigner = CodeRuleSignerFactory.newInstance(coderuleid);
                codeRuleSigner.clean(coderuleid, dynamicObject.getString("sortitemvalue"));
            }
        }
    }


    @Override
    public void closedCallBack(ClosedCallBackEvent e) {
        // The returned selection is used only when the list filter is exactly one QFilter on
        // coderuleid, that is, when the list is showing a single rule. Otherwise there is no rule
        // id to pass, and nothing happens.
        if ("selectSortitem".equals(e.getActionId())) {
            Map<String, Object> returnData = (Map<String, Object>) e.getReturnData();
            if (returnData != null) {
                ListShowParameter showParameter = (ListShowParameter) this.getView().getFormShowParameter();
                List<QFilter> qFilters = showParameter.getListFilterParameter().getQFilters();
                if (CollectionUtils.isNotEmpty(qFilters) && qFilters.size() == 1 && qFilters.get(0).getProperty().equals(CODERULEID)) {
                    Object coderuleId = qFilters.get(0).getValue();
                    // A missing "sortitem" entry becomes an empty string rather than null.
                    String sortitemvalue = returnData.get("sortitem") == null ? "" : returnData.get("sortitem").toString();
                    MaxserialApi.createUnique(coderuleId.toString(), sortitemvalue);
                }
            }
        }
    }

    @Override
    public void beforeCreateListDataProvider(BeforeCreateListDataProviderArgs args) {
        args.setListDataProvider(new MyListDataProvider());
    }

    /**
     * Keeps the stored rows but replaces each maxserial with the value read from the rule's
     * signer, so the list shows the live counter.
     */
    private static class MyListDataProvider extends ListDataProvider {
        @Override
        public DynamicObjectCollection getData(int start, int limit) {
            DynamicObjectCollection rows = super.getData(start, limit);
            if (rows.isEmpty()) {
                return rows;
            }
            // 只处理最大号表
            if (!rows.get(0).getDataEntityType().getProperties().containsKey(MAXSERIAL)) {
                return rows;
            }
            // 收集编码规则ID
            @SuppressWarnings("unchecked")
            List<String> codeRuleIds = rows.stream().filter(row -> row.get(CODERULEID) != null).map(row -> (String) ((DynamicObject) row.get(CODERULEID)).getPkValue()).collect(Collectors.toList());
            // Rows without a rule are filtered out. All remaining ids go to the cache in one call,
            // which returns a map keyed by rule id that the loop below reads.
            String[] codeRuleIdArr = new String[codeRuleIds.size()];
            codeRuleIds.toArray(codeRuleIdArr);
            // 获取编码规则信息
            Map<String, CodeRuleInfo> codeRuleInfoMap = CodeRuleCache.reloadCodeRuleByIds(codeRuleIdArr);
            for (DynamicObject row : rows) {
                if (row.get(CODERULEID) == null) {
                    continue;
                }
                DynamicObject coderuleObj = (DynamicObject) row.get(CODERULEID);
                String coderuleid = (String) coderuleObj.getPkValue();
                CodeRuleInfo codeRuleInfo = codeRuleInfoMap.get(coderuleid);
                Object sortitemObj = row.get(SORTITEMVALUE);
                // A row whose rule has no sequence entry keeps its stored maxserial unchanged.
                CodeRuleEntryInfo codeRuleEntryInfo = getCodeRuleEntryInfo(codeRuleInfo);
                if (codeRuleEntryInfo == null) {
                    continue;
                }
                CodeRuleSigner codeRuleSigner = CodeRuleSignerFactory.newInstance((String) ((DynamicObject) row.get(CODERULEID)).getPkValue());
                long num = codeRuleSigner.signerNumber(codeRuleInfo, codeRuleEntryInfo, sortitemObj + "", true);
                // 减去步长再显示，最小为0
                num = num - codeRuleEntryInfo.getStep();
                // For example, a signer number of 5 with step 1 shows 4; a signer number of 0 with
                // step 1 gives -1, which is shown as 0.
                row.set(MAXSERIAL, num < 0 ? 0 : num);
                // For fast rules, the row's rule object is replaced with a clone that carries a
                // fast tag from CodeRuleFastUtil, leaving the cached rule object itself unchanged.
                if(codeRuleInfo.isFast()){
                    row.set(CODERULEID,CodeRuleFastUtil.getCloneAndAddFastTag(coderuleObj));
                }
            }
            return rows;
        }

        /**
         * The loop does not stop at the first match, so a later sequence entry overrides an
         * earlier one. The result is null when no entry's attribute type maps to TYPE_SEQ.
         */
        private CodeRuleEntryInfo getCodeRuleEntryInfo(CodeRuleInfo codeRuleInfo) {
            CodeRuleEntryInfo codeRuleEntryInfo = null;
            // 获取编码规则中最后一个流水号分录
            for (CodeRuleEntryInfo codeRuleEntry : codeRuleInfo.getRuleEntry()) {
                if (CodeRuleEntryTypeEnum.TYPE_SEQ == CodeRuleEntryTypeEnum.getEnums(codeRuleEntry.getAttributeType())) {
                    codeRuleEntryInfo = codeRuleEntry;
                }
            }
            return codeRuleEntryInfo;
        }
    }
}
