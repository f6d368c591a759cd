// Stand-in for the platform's form operation: its key and options (e.g. "orioperationkey" of a save-and-new).
package kd.bos.form.operate;

import kd.bos.dataentity.OperateOption;

public class FormOperate extends AbstractOperate {
    private final OperateOption option = OperateOption.create();

    public FormOperate(String operateKey) {
        super(operateKey);
    }

    public OperateOption getOption() {
        return option;
    }
}
