/*
 * Writes operation log rows for code rules. insertAppLog puts the rule ids at the front of the
 * description, and write stores one bos_log_operation object stamped with the current user and
 * time.
 */
package kd.bos.coderule.util;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

/**
 * 编码规则的操作日志, 写入 bos_log_operation; 描述中带规则id, 列表的“日志”按它查找
 */
public class AppLogUtil {

    public static void insertAppLog(DynamicObject dataEntity, String ids, String name, String opName, String opDesc) {
        // The ids string goes into the localized template as it is, so ids the caller has joined
        // together show together. The result reads template, name, then opDesc, separated by
        // commas.
        String desc = String.format(ResManager.loadKDString("编码规则ID:%s", "CodeRuleTreeListPlugin_8", "bos-coderule"), ids)
                + ", " + name + ", " + opDesc;
        write(opName, desc);
    }

    /**
     * Package-private; CodeRuleUtils.waitLog also writes through here.
     */
    static void write(String opName, String opDesc) {
        DynamicObject log = BusinessDataServiceHelper.newDynamicObject("bos_log_operation");
        log.set("bizobj", "bos_coderule");
        log.set("opname", opName);
        log.set("opdescriptione", opDesc);
        log.set("username", RequestContext.get().getUserName());
        log.set("opdate", new Date());
        SaveServiceHelper.save(new DynamicObject[]{log});
    }

    /**
     * 日志中的最大号描述, 依据为空时不显示依据
     */
    public static String noDisplayEmptySortItem(String sortItem, String maxserial) {
        // A blank sortItem (null, empty or only spaces) drops the sort-item part and leaves only
        // the max number.
        if (StringUtils.isBlank(sortItem)) {
            return String.format(ResManager.loadKDString("最大号:%s", "AppLogUtil_0", "bos-coderule"), maxserial);
        }
        return String.format(ResManager.loadKDString("依据:%1$s, 最大号:%2$s", "AppLogUtil_1", "bos-coderule"), sortItem, maxserial);
    }
}
