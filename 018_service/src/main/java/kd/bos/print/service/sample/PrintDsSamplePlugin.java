/*
 * Sample print plugin that shows each hook. Before loading it narrows reference data sources by
 * status, and after loading it adds a fixed name to rows of "testdatasource". loadCustomData turns
 * the rows of an open report page into DataRowSets. Widget hooks override the value and style of
 * chosen text widgets and shade alternate detail rows of "DataGrid". Two private helpers show the
 * same report loading and a generated ten-row data set.
 */
package kd.bos.print.service.sample;

import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.MainEntityType;
import kd.bos.form.IFormView;
import kd.bos.mvc.SessionManager;
import kd.bos.mvc.report.ReportListModel;
import kd.bos.mvc.report.ReportView;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.datasource.CustomDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.model.widget.grid.AbstractPWGrid;
import kd.bos.print.core.model.widget.grid.AbstractPWGridRow;
import kd.bos.print.core.model.widget.grid.datagrid.PWDetailRow;
import kd.bos.print.core.plugin.AbstractPrintPlugin;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputGridEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.print.service.dataprovider.PrintDataHelper;

public class PrintDsSamplePlugin extends AbstractPrintPlugin {
    public void beforeLoadData(BeforeLoadDataEvent evt) {
        PrtDataSource dataSource = evt.getDataSource();
        // Only reference data sources are narrowed; status = "C" is joined with "and" onto the
        // filter object the data source hands out, which is not reassigned.
        if (dataSource instanceof RefDataSource) {
            RefDataSource refDataSource = (RefDataSource)dataSource;
            QFilter qFilter = new QFilter("status", "=", "C");
            QFilter refQFilter = refDataSource.getQFilter();
            refQFilter.and(qFilter);
        }

    }

    public void afterLoadData(AfterLoadDataEvent evt) {
        PrtDataSource dataSource = evt.getDataSource();
        if ("testdatasource".equals(dataSource.getDsName())) {
            List<DataRowSet> dataRowSets = evt.getDataRowSets();

            // Every row of that source gets the same "name" text field, added alongside the loaded
            // fields.
            for (DataRowSet row : dataRowSets) {
                row.add("name", new TextField("李四"));
            }
        }

    }

    public void loadCustomData(CustomDataLoadEvent evt) {
        CustomDataSource dataSource = evt.getDataSource();
        List<String> queryField = dataSource.getQueryField();
        List<DataRowSet> customDataRows = evt.getCustomDataRows();
        String pageId = dataSource.getPageId();
        // The page id picks a view from the current session; when it is not a ReportView, no rows
        // are added and the custom data set stays empty.
        IFormView rptFormView = SessionManager.getCurrent().getView(pageId);
        if (rptFormView instanceof ReportView) {
            ReportView rptView = (ReportView)rptFormView;
            ReportListModel listModel = (ReportListModel)rptView.getReportList().getReportModel();
            // Requests rows 0 to getRowCount(), so every report row is printed, not one page of
            // them.
            DynamicObjectCollection rows = listModel.getRowData(0, listModel.getRowCount());
            PrintDataHelper dataHelper = new PrintDataHelper();
            DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
            // The row type is cast to MainEntityType, so a report whose rows have another type
            // throws ClassCastException here.
            dataHelper.init((MainEntityType)dynamicObjectType);

            for (DynamicObject obj : rows) {
                // Only the fields listed by the data source's query fields go into each row.
                DataRowSet dataRowSet = dataHelper.toDataRowSet(obj, queryField);
                customDataRows.add(dataRowSet);
            }
        }

    }

    public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
        String widgetKey = evt.getWidgetKey();
        // Widget keys are matched exactly and case-sensitively; unmatched keys keep their designed
        // value and style.
        if ("Text".equals(widgetKey)) {
            evt.setOutputValue(new TextField("插件修改显示值"));
            evt.setStyle(StyleKey.FONT_COLOR, "#fb2323");
            evt.setStyle(StyleKey.FONT_SIZE, 18);
            evt.setStyle(StyleKey.FONT_BOLD, Boolean.TRUE);
            evt.setStyle(StyleKey.FONT_ITALIC, Boolean.TRUE);
            evt.setStyle(StyleKey.FONT_UNDERLINE, Boolean.TRUE);
            evt.setStyle(StyleKey.FONT_STRIKETHROUGH, Boolean.TRUE);
            evt.setStyle(StyleKey.BACKGROUND, "#708090");
            evt.setStyle(StyleKey.HORIZONTAL_ALIGN, "center");
            evt.setStyle(StyleKey.VERTICAL_ALIGN, "top");
            evt.setStyle(StyleKey.TEXT_WRAP, Boolean.TRUE);
            evt.setStyle(StyleKey.TEXT_SHRINK, Boolean.TRUE);
            evt.setStyle(StyleKey.LINE_SPACE, 10);
            evt.setStyle(StyleKey.WORD_SPACE, 5);
            evt.setStyle(StyleKey.PADDING, 10);
        } else if ("Text1".equals(widgetKey)) {
            // Replaces the value with a check mark drawn in the same red as above.
            evt.setOutputValue(new TextField("√"));
            evt.setStyle(StyleKey.FONT_COLOR, "#fb2323");
        } else if ("Image".equals(widgetKey)) {
            ;
        }

    }

    public void afterOutputWidget(AfterOutputWidgetEvent evt) {
        String widgetKey = evt.getWidgetKey();
        if ("DataGrid".equals(widgetKey)) {
            // Assumes the "DataGrid" event is always an AfterOutputGridEvent; any other subtype
            // throws ClassCastException.
            AfterOutputGridEvent gridEvent = (AfterOutputGridEvent)evt;
            AbstractPWGrid widget = ((AfterOutputGridEvent)evt).getWidget();
            List<AbstractPWGridRow> outputRows = widget.getOutputRows();
            // Counts detail rows only, so header or total rows do not shift the alternation.
            int rowFlat = 0;

            // shade every second detail row
            for(int i = 0; i < outputRows.size(); ++i) {
                AbstractPWGridRow row = outputRows.get(i);
                if (row instanceof PWDetailRow) {
                    // For output rows header, detail, detail, detail, the counts are 0, 1, 2, so
                    // only output index 2 is shaded.
                    if (rowFlat % 2 != 0) {
                        gridEvent.setRowStyle(StyleKey.BACKGROUND, "#ff3b72", i);
                    }

                    ++rowFlat;
                }
            }
        }

    }

    /**
     * Fills the custom rows from an open report page exactly as loadCustomData does.
     */
    private void loadReportData(CustomDataLoadEvent evt) {
        CustomDataSource dataSource = evt.getDataSource();
        List<String> queryField = dataSource.getQueryField();
        List<DataRowSet> customDataRows = evt.getCustomDataRows();
        IFormView rptFormView = SessionManager.getCurrent().getView(dataSource.getPageId());
        if (rptFormView instanceof ReportView) {
            ReportView rptView = (ReportView)rptFormView;
            ReportListModel listModel = (ReportListModel)rptView.getReportList().getReportModel();
            DynamicObjectCollection rows = listModel.getRowData(0, listModel.getRowCount());
            PrintDataHelper dataHelper = new PrintDataHelper();
            DynamicObjectType dynamicObjectType = rows.getDynamicObjectType();
            dataHelper.init((MainEntityType)dynamicObjectType);

            for (DynamicObject obj : rows) {
                DataRowSet dataRowSet = dataHelper.toDataRowSet(obj, queryField);
                customDataRows.add(dataRowSet);
            }
        }

    }

    /**
     * Builds ten rows, numbered 0 to 9, and each field gets the row number, a localized label from
     * bos-print-service key CustomDsPlugin_0 and the field name. Row 3, field "qty" gives "3" +
     * label + "qty".
     */
    private void loadCsData(CustomDataLoadEvent evt) {
        PrtDataSource dataSource = evt.getDataSource();
        List<DataRowSet> customDataRows = evt.getCustomDataRows();
        List<String> queryField = dataSource.getQueryField();
        int j = 0;

        for(int len = 10; j < len; ++j) {
            DataRowSet dataRowSet = new DataRowSet();
            int i = 0;

            for(int size = queryField.size(); i < size; ++i) {
                String field = queryField.get(i);
                dataRowSet.add(field, new TextField("" + j + ResManager.loadKDString("插件数据:", "CustomDsPlugin_0", "bos-print-service", new Object[0]) + field));
            }

            customDataRows.add(dataRowSet);
        }

    }
}
