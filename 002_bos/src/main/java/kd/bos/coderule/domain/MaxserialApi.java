/*
 * Creates the bos_coderule_maxserial record for a rule and sort item pair when it is missing, with
 * a max serial of 0.
 */
package kd.bos.coderule.domain;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 最大号表
 */
public class MaxserialApi {

    /**
     * 规则与依据下没有最大号记录时新增一条, 最大号为0
     */
    public static synchronized void createUnique(String codeRuleId, String sortItem) {
        // A null sort item is matched and stored as the empty string, so null and "" share one
        // record. The method is static and synchronized, so within one JVM the exists check and
        // the save run for one caller at a time.
        QFilter filter = new QFilter("coderuleid", "=", codeRuleId).and(new QFilter("sortitemvalue", "=", sortItem == null ? "" : sortItem));
        if (QueryServiceHelper.exists("bos_coderule_maxserial", filter.toArray())) {
            return;
        }
        DynamicObject maxserial = BusinessDataServiceHelper.newDynamicObject("bos_coderule_maxserial");
        maxserial.set("coderuleid", codeRuleId);
        maxserial.set("sortitemvalue", sortItem == null ? "" : sortItem);
        maxserial.set("maxserial", 0L);
        SaveServiceHelper.save(new DynamicObject[]{maxserial});
    }
}
