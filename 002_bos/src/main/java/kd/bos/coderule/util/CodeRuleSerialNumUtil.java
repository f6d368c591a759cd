/*
 * Builds the lock key used when taking serial numbers.
 */
package kd.bos.coderule.util;

import kd.bos.coderule.api.CodeRuleInfo;

/**
 * 流水号工具
 */
public class CodeRuleSerialNumUtil {

    /**
     * 规则与依据下取号的锁
     */
    public static String getDLockKey(CodeRuleInfo codeRuleInfo, String sortItem) {
        // Rule id 100 with sortItem "A" gives CODERULE_SERIALNUM_LOCK_100A; a null sortItem gives
        // CODERULE_SERIALNUM_LOCK_100.
        return "CODERULE_SERIALNUM_LOCK_" + codeRuleInfo.getId() + (sortItem == null ? "" : sortItem);
    }
}
