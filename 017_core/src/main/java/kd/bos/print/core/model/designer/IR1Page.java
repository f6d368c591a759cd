package kd.bos.print.core.model.designer;

import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;

/**
 * A designed page: its objects, footer height and extra properties (the print info "pi").
 */
public interface IR1Page extends IReportObject, IContainer {
    int getFooterHeight();

    void setFooterHeight(int footerHeight);

    void setExtendProperty(String key, Object value);

    Object getExtendProperty(String key);
}
