// Stand-in for the platform's base of a dynamic form's operations (everything lives in FormOperate here).
package kd.bos.form.operate;

public class DefaultDynamicFormOperate extends FormOperate {
}
