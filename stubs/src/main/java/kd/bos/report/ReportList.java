// Stand-in for the platform's report list control: the rows a report form shows, and its columns: the report's
// fields, those a "columnGroups" entry of its metadata names ({"key": {"name": "Caption", "columns": [...]}}) under
// the group's caption.
package kd.bos.report;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.report.AbstractReportColumn;
import kd.bos.entity.report.DecimalReportColumn;
import kd.bos.entity.report.ReportColumn;
import kd.bos.entity.report.ReportColumnGroup;
import kd.bos.host.Meta;
import kd.bos.mvc.report.ReportListModel;

public class ReportList {
    private final ReportListModel reportModel;

    public ReportList(ReportListModel reportModel) {
        this.reportModel = reportModel;
    }

    public ReportListModel getReportModel() {
        return reportModel;
    }

    public List<AbstractReportColumn> getColumns() {
        DynamicObjectType type = reportModel.getRowData(0, 0).getDynamicObjectType();
        JSONObject meta = Meta.get(type.getName());
        JSONObject groups = meta == null || meta.getJSONObject("columnGroups") == null ? new JSONObject()
            : meta.getJSONObject("columnGroups");
        List<AbstractReportColumn> columns = new ArrayList<>();
        Map<String, ReportColumnGroup> made = new HashMap<>();
        for (IDataEntityProperty p : type.getProperties()) {
            if (p.getAlias() == null || "id".equals(p.getName())) {
                continue;
            }
            ReportColumn c = p instanceof DecimalProp ? new DecimalReportColumn() : new ReportColumn();
            c.setFieldKey(p.getName());
            c.setFieldProperty(p);
            c.setCaption(p.getDisplayName());
            String group = null;
            for (String g : groups.keySet()) {
                group = groups.getJSONObject(g).getJSONArray("columns").contains(p.getName()) ? g : group;
            }
            if (group == null) {
                columns.add(c);
                continue;
            }
            if (!made.containsKey(group)) {
                ReportColumnGroup g = new ReportColumnGroup();
                g.setCaption(new LocaleString(groups.getJSONObject(group).getString("name")));
                made.put(group, g);
                columns.add(g);
            }
            made.get(group).getChildren().add(c);
        }
        return columns;
    }
}
