// Stand-in for the platform's form operation: its key.
package kd.bos.form.operate;

public class AbstractOperate {
    private String operateKey;

    public AbstractOperate(String operateKey) {
        this.operateKey = operateKey;
    }

    protected void setOperateKey(String operateKey) {
        this.operateKey = operateKey;
    }

    public String getOperateKey() {
        return operateKey;
    }

    public kd.bos.dataentity.entity.LocaleString getOperateName() {
        return new kd.bos.dataentity.entity.LocaleString(operateKey);
    }
}
