// Stand-in for the platform's group of report columns under one caption.
package kd.bos.entity.report;

import java.util.ArrayList;
import java.util.List;

public class ReportColumnGroup extends AbstractReportColumn {
    private final List<AbstractReportColumn> children = new ArrayList<>();
    private String textAlign = "center";

    public List<AbstractReportColumn> getChildren() {
        return children;
    }

    public String getTextAlign() {
        return textAlign;
    }

    public void setTextAlign(String textAlign) {
        this.textAlign = textAlign;
    }
}
