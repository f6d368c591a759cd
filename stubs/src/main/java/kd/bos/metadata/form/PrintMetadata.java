// Stand-in for the platform's metadata of an old-style print template: a bos_formmeta row of model type
// "PrintModel" (number, name, app and the developer it belongs to).
package kd.bos.metadata.form;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;

public class PrintMetadata extends FormMetadata {
    private final String key;
    private final LocaleString name;
    private final String isv;
    private final String bizappId;

    public PrintMetadata(DynamicObject row) {
        super(row.getString("id"), null);
        this.key = row.getString("number");
        this.name = row.getLocaleString("name");
        this.isv = row.getString("isv");
        this.bizappId = row.getString("bizappid");
    }

    public String getKey() {
        return key;
    }

    public LocaleString getName() {
        return name;
    }

    public String getIsv() {
        return isv == null ? "" : isv;
    }

    @Override
    public String getBizappId() {
        return bizappId;
    }
}
