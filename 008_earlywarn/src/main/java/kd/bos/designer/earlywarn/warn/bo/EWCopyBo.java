/*
 * Immutable result of the dialog that copies an early-warning object: the new number, the
 * localized name and the business application id, all set once in the constructor and only read
 * afterwards.
 */
package kd.bos.designer.earlywarn.warn.bo;

import kd.bos.dataentity.entity.LocaleString;

/**
 * 复制预警对象弹窗的返回：新编码、名称及所属应用
 */
public class EWCopyBo {

    private final String number;
    private final LocaleString name;
    private final String bizAppId;

    public EWCopyBo(String number, LocaleString name, String bizAppId) {
        this.number = number;
        this.name = name;
        this.bizAppId = bizAppId;
    }

    public String getNumber() {
        return number;
    }

    public LocaleString getName() {
        return name;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    @Override
    public String toString() {
        return number + "/" + name + "/" + bizAppId;
    }
}
