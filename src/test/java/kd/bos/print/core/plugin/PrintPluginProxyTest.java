/*
 * Tests that PrintPluginProxy, given a description map that names a plug-in class, creates
 * NotePlugin and lets it act during layout. The plug-in records the load and output events it
 * sees, adds a note field to every loaded row, hides one widget, replaces another's value and font
 * colour, and shades one grid row. The test lays out three text widgets and a one-column entry
 * grid over two rows. It then checks the recorded events, the printed texts and the colours of the
 * label painters.
 */
package kd.bos.print.core.plugin;

import static kd.bos.print.core.execute.PrintEngineFixture.BILL;
import static kd.bos.print.core.execute.PrintEngineFixture.row;
import static kd.bos.print.core.execute.PrintEngineFixture.text;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;

import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.execute.PrintEngineFixture;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.grid.AbstractRow;
import kd.bos.print.core.model.designer.grid.datagrid.DataGrid;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.widget.StyleKey;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputGridEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;

/**
 * A class plug-in named in the template hooks the data and the widgets' output.
 */
class PrintPluginProxyTest {
    /**
     * Static because the proxy builds the plug-in from its class name, so the test only reaches
     * what it recorded through this list. It is cleared before the layout.
     */
    static final List<String> EVENTS = Collections.synchronizedList(new ArrayList<>());

    public static class NotePlugin extends AbstractPrintPlugin {
        @Override
        public void beforeLoadData(BeforeLoadDataEvent evt) {
            EVENTS.add("beforeLoadData " + evt.getDataSource().getDsName());
        }

        @Override
        public void afterLoadData(AfterLoadDataEvent evt) {
            EVENTS.add("afterLoadData " + evt.getDataSource().getDsName());
            // Every loaded row gets a note field, so the note widget prints 插件备注 although the
            // supplied rows have no such field.
            for (DataRowSet r : evt.getDataRowSets()) {
                r.add("note", new TextField("插件备注"));
            }
        }

        @Override
        public void beforeOutputWidget(BeforeOutputWidgetEvent evt) {
            EVENTS.add("beforeOutputWidget " + evt.getWidgetKey());
            // Matching is by widget key: secret is hidden, and name gets a new value and a red
            // font.
            if ("secret".equals(evt.getWidgetKey())) {
                evt.setHidden(true);
            } else if ("name".equals(evt.getWidgetKey())) {
                evt.setOutputValue(new TextField("李四"));
                evt.setStyle(StyleKey.FONT_COLOR, "#ff0000");
            }
        }

        @Override
        public void afterOutputWidget(AfterOutputWidgetEvent evt) {
            if (evt instanceof AfterOutputGridEvent) {
                ((AfterOutputGridEvent) evt).setRowStyle(StyleKey.BACKGROUND, "#00ff00", 1);
            }
        }
    }

    @Test
    void pluginChangesRowsAndWidgets() {
        ReportModel model = PrintEngineFixture.model(1900, 2770);
        PrintEngineFixture.page(model).addChild(text("note", 0, 0, 900, 80, BILL, "note"));
        PrintEngineFixture.page(model).addChild(text("name", 0, 100, 900, 80, BILL, "name"));
        PrintEngineFixture.page(model).addChild(text("secret", 0, 200, 900, 80, "", "机密"));
        DataGrid grid = new DataGrid();
        grid.setId("lines");
        grid.setYLom(300);
        grid.setDatasource(BILL + ".entry");
        grid.addColumn().setWidthLom(600);
        AbstractRow detail = grid.addRow(2);
        detail.setHeightLom(80);
        detail.getCell(0).setDatasource(BILL + ".entry");
        detail.getCell(0).setBindField("name");
        PrintEngineFixture.page(model).addChild(grid);

        Map<String, Object> plugin = new HashMap<>();
        // The proxy reads a list of such maps; this one names the plug-in class to create.
        plugin.put("Type", 0);
        plugin.put("ClassName", NotePlugin.class.getName());
        EVENTS.clear();
        List<DataRowSet> rows = Arrays.asList(row("name", new TextField("张三")), row("name", new TextField("王五")));
        PrintEngineFixture.Result result = PrintEngineFixture.layout(model, PrintEngineFixture.data(BILL, rows),
                new PrintPluginProxy(Collections.singletonList(plugin)));

        // containsAll only checks that these events occurred, not their order or count.
        assertTrue(EVENTS.containsAll(Arrays.asList("beforeLoadData bill", "afterLoadData bill",
                "beforeOutputWidget name", "beforeOutputWidget secret")), EVENTS.toString());
        List<String> texts = result.texts(0);
        // In order: the added note, the name widget's replaced value, then the grid's two rows,
        // which keep their own names. The secret text is absent.
        assertEquals(Arrays.asList("插件备注", "李四", "张三", "王五"), texts);
        assertFalse(texts.contains("机密"));
        List<LabelCell> labels = new ArrayList<>();
        labels(result.pages.get(0), labels);
        // #ff0000 set through the style key comes back as Color.RED on the name widget's label.
        assertEquals(Color.RED, labels.get(1).getStyle().getFontColor());
        assertEquals(Color.GREEN, labels.get(3).getBackGround());
        assertEquals(null, labels.get(2).getBackGround());
    }

    private static void labels(IPainter p, List<LabelCell> out) {
        // Walks nested canvases depth first, so labels keep the order their painters were added.
        if (p instanceof LabelCell) {
            out.add((LabelCell) p);
        } else if (p instanceof Canvas) {
            for (IPainter c : ((Canvas) p).getAllPainter()) {
                labels(c, out);
            }
        }
    }
}
