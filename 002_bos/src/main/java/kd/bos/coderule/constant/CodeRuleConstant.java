/*
 * An empty constant interface that declares no members.
 */
package kd.bos.coderule.constant;

public interface CodeRuleConstant {
}
