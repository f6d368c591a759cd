// Stand-in for the platform's report column base: its caption.
package kd.bos.entity.report;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.IBaseColumn;

public abstract class AbstractReportColumn implements IBaseColumn {
    private LocaleString caption;

    public LocaleString getCaption() {
        return caption;
    }

    public void setCaption(LocaleString caption) {
        this.caption = caption;
    }
}
