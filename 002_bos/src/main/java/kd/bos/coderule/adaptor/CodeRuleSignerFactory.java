/*
 * Both methods return a new FastCodeRuleSigner; codeRuleId plays no part in the choice.
 */
package kd.bos.coderule.adaptor;

/**
 * 签发器工厂: 签发器在字段里保存每次调用的状态, 所以每次给一个新的
 */
public class CodeRuleSignerFactory {

    public static CodeRuleSigner newInstance(String codeRuleId) {
        return new FastCodeRuleSigner();
    }

    public static CodeRuleSigner newInstanceFast() {
        return new FastCodeRuleSigner();
    }
}
