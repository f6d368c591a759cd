/*
 * Defines the contract for signers that issue serial numbers for a code rule, keyed by rule and
 * sort item value. Its methods cover issuing one number or a batch, listing break numbers, raising
 * or resetting the maximum number, changing the step, clearing state and growing a rule.
 */
package kd.bos.coderule.adaptor;

import java.util.List;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;

/**
 * 编码规则流水号签发器
 */
public interface CodeRuleSigner {

    long signerNumber(CodeRuleInfo codeRuleInfo, CodeRuleEntryInfo codeRuleEntry, String sortItem, boolean isReadNumber);

    void signerNumbers(CodeRuleInfo codeRuleInfo, CodeRuleEntryInfo codeRuleEntry, String sortItem, String[] serialNumbers, int start);

    List<Integer> getBreakNums(CodeRuleInfo codeRuleInfo, String sortItem, int intermitNum, boolean isReadNumber);

    boolean updateMaxNumber(String ruleId, String sortItem, long maxNumber);

    boolean updateMaxNumber(CodeRuleInfo codeRuleInfo, String sortItem, long maxNumber);

    void reset(String codeRuleId, String sortItem, long initNumber);

    void updateStep(String codeRuleId, String sortItem, int step);

    void clean(String codeRuleId, String sortItem);

    boolean isUseDB();

    void growup(String codeRuleId);
}
