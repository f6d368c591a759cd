/*
 * Gives signers a shared way to fetch break numbers, built on the abstract getBreakNumber, and
 * leaves the rest of CodeRuleSigner to subclasses.
 */
package kd.bos.coderule.adaptor;

import java.util.ArrayList;
import java.util.List;

import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 签发器基类: 断号表 T_CR_IntermitNO 中的断号优先取用
 */
public abstract class AbstractCodeRuleSigner implements CodeRuleSigner {

    protected Log logger = LogFactory.getLog(getClass());

    /**
     * 取规则与依据下最小的断号; isReadNumber 为 true 时只查看不占用, 没有断号时为空
     */
    protected abstract String getBreakNumber(CodeRuleInfo codeRuleInfo, String sortItem, boolean isReadNumber);

    /**
     * 按从小到大取断号, 至多 intermitNum 个(-1 取全部); 不是只读时取到的断号从断号表删除
     */
    @Override
    public List<Integer> getBreakNums(CodeRuleInfo codeRuleInfo, String sortItem, int intermitNum, boolean isReadNumber) {
        List<Integer> breakNums = new ArrayList<>();
        if (intermitNum == 0) {
            return breakNums;
        }
        if (isReadNumber) {
            String sql = "SELECT FSerial FROM T_CR_IntermitNO WHERE FCodeRuleID = ? and FSortItemValue = ? order by FSerial";
            // A blank sort item is looked up under the literal "_split_" value rather than as an
            // empty string.
            Object[] params = {codeRuleInfo.getId(), StringUtils.isBlank(sortItem) ? "_split_" : sortItem};
            DB.query(DBRoute.basedata, sql, params, rs -> {
                // This read path only queries, in ascending serial order, and stops at the limit.
                // A negative intermitNum, such as -1, reads every row.
                while (rs.next() && (intermitNum < 0 || breakNums.size() < intermitNum)) {
                    breakNums.add(rs.getInt(1));
                }
                return null;
            });
            return breakNums;
        }
        // This claiming path calls getBreakNumber repeatedly until the limit is reached or a blank
        // comes back. Each result is trimmed and parsed, so a non-numeric value throws
        // NumberFormatException.
        while (intermitNum < 0 || breakNums.size() < intermitNum) {
            String breakNumber = getBreakNumber(codeRuleInfo, sortItem, false);
            if (StringUtils.isBlank(breakNumber)) {
                break;
            }
            breakNums.add(Integer.valueOf(breakNumber.trim()));
        }
        return breakNums;
    }
}
