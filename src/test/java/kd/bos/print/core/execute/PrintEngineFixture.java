/*
 * Builds print report models in code, fills them from in-memory rows and runs them either through
 * R1PrintPageProvider to get laid-out painter pages or through the printer control to get PDF
 * bytes. A test makes a model with model(), adds objects made by text() or mergedLayoutGrid() to
 * page(model), and builds its rows with row() and data(). Both layout() and pdf() first call
 * context(), which installs a new ExecuteContext holding the shared font service from fonts().
 * Each then wraps the model with runtime(), whose RowsProvider hands out rows by data source name.
 * layout() returns a Result whose texts collect() gathers by walking the painter tree.
 */
package kd.bos.print.core.execute;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.form2.ui.NotePrinter;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintDataManager;
import kd.bos.print.core.data.DataRowSet;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.datasource.DsType;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.designer.TextObject;
import kd.bos.print.core.model.designer.grid.MergeBlock;
import kd.bos.print.core.model.designer.grid.layoutgrid.LayoutGrid;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.core.service.PrtFont;

/**
 * Builds report models in code, lays them out through R1PrintPageProvider as the print service
 * does, and reads the painter pages back as text.
 */
public final class PrintEngineFixture {
    /**
     * Name of the main data source and the form id set in runtime(); its entry source is this name
     * plus ".entry", which is why entry grids in the tests bind to BILL + ".entry".
     */
    public static final String BILL = "bill";

    /**
     * Holds only static helpers, so it is never instantiated.
     */
    private PrintEngineFixture() {
    }

    /** A model with one page of the given printable size (lom). */
    public static ReportModel model(int width, int height) {
        // The page's "pi" extend property is set to this same R1PrintInfo object, so flags a test
        // later sets through model.getR1PrintInfo() (economize paper, page space) are seen on the
        // page as well.
        ReportModel model = new ReportModel(new R1PrintDataManager());
        R1PrintInfo info = new R1PrintInfo();
        info.setPaperWidth(width);
        info.setPaperHeight(height);
        model.setR1PrintInfo(info);
        R1PrintPage page = new R1PrintPage();
        page.setId("page");
        page.setWidthLom(width);
        page.setHeightLom(height);
        page.setExtendProperty("pi", info);
        model.addPage(page);
        return model;
    }

    public static R1PrintPage page(ReportModel model) {
        // Index 0 is the page model() added; pages a test adds later with addPage come after it,
        // so this always returns the first design page.
        return (R1PrintPage) model.getPages().get(0);
    }

    /**
     * The id doubles as the key. The ds and bindField arguments are stored as given: the tests
     * pass "" or null for a fixed text that prints its bind field literally, and "$DsKey=[System]"
     * with a bind field starting "=" for page-number formulas.
     */
    public static TextObject text(String id, int x, int y, int w, int h, String ds, String bindField) {
        TextObject t = new TextObject();
        t.setId(id);
        t.setKey(id);
        t.setXLom(x);
        t.setYLom(y);
        t.setWidthLom(w);
        t.setHeightLom(h);
        t.setDatasource(ds);
        t.setBindField(bindField);
        return t;
    }

    /**
     * A 3 x 3 layout grid of fixed texts c00 .. c22, columns of the widths given, rows of 80 lom;
     * the merge "across" spans the first row's first two cells, "down" the last column's last two.
     */
    public static LayoutGrid mergedLayoutGrid(int... widths) {
        LayoutGrid grid = new LayoutGrid();
        grid.setId("head");
        // The grid width is the sum of the column widths, e.g. (300, 300, 300) gives 900; the
        // height of 240 matches three rows of 80.
        grid.setWidthLom(java.util.Arrays.stream(widths).sum());
        grid.setHeightLom(240);
        for (int w : widths) {
            grid.addColumn().setWidthLom(w);
        }
        for (int i = 0; i < 3; i++) {
            grid.addRow(1).setHeightLom(80);
            for (int j = 0; j < 3; j++) {
                // Cells have no data source, so each prints its bind field "c" + row + column
                // literally; c12 is row 1, column 2.
                grid.getCell(i, j).setBindField("c" + i + j);
            }
        }
        // The arguments read as first column, last column, first row, last row: "across" covers
        // columns 0–1 of row 0 and "down" covers column 2 of rows 1–2, matching the colspan on c00
        // and the rowspan on c12 that the HTML test expects.
        grid.getMergeBlocks().put("across", MergeBlock.create(0, 1, 0, 0));
        grid.getMergeBlocks().put("down", MergeBlock.create(2, 2, 1, 2));
        return grid;
    }

    /**
     * Arguments alternate field name and Field, e.g. row("seq", new IntegerField(1), "qty",
     * qtyField) adds two fields. An odd count fails with ArrayIndexOutOfBoundsException on the
     * last name, and a misplaced type fails with ClassCastException.
     */
    public static DataRowSet row(Object... keyValues) {
        DataRowSet row = new DataRowSet();
        for (int i = 0; i < keyValues.length; i += 2) {
            row.add((String) keyValues[i], (Field) keyValues[i + 1]);
        }
        return row;
    }

    /** The laid-out pages and the variant parser that fills page totals. */
    public static final class Result {
        public final List<Page> pages = new ArrayList<>();
        /**
         * Set by layout() only after every page has been fetched; it must be in place before
         * texts() or allTexts() is called, or collect() would parse with a null info.
         */
        public PainterInfo info;

        public List<String> texts(int pageIndex) {
            List<String> out = new ArrayList<>();
            // Every page uses the same PainterInfo, so a formula such as the page total resolves
            // to one value on all pages.
            collect(pages.get(pageIndex), info, out);
            return out;
        }

        /**
         * Texts run page by page in order. The tests use this to check that each entry row is
         * printed exactly once across page breaks.
         */
        public List<String> allTexts() {
            List<String> out = new ArrayList<>();
            for (Page p : pages) {
                collect(p, info, out);
            }
            return out;
        }
    }

    /**
     * Depth first: a LabelCell contributes its parsed text, and a Canvas contributes its
     * children's texts in getAllPainter order. A painter that is both adds its own text before its
     * children's, and any other painter contributes nothing.
     */
    public static void collect(IPainter painter, PainterInfo info, List<String> out) {
        if (painter instanceof LabelCell) {
            out.add(((LabelCell) painter).getParserText(info));
        }
        if (painter instanceof Canvas) {
            for (IPainter child : ((Canvas) painter).getAllPainter()) {
                collect(child, info, out);
            }
        }
    }

    /**
     * Lays the model out with the rows per data source; "bill" is the main source and
     * "bill.entry" its entry, read from the same rows as the print service merges them.
     */
    public static Result layout(ReportModel model, Map<String, List<DataRowSet>> data, PrintPluginProxy plugins) {
        // Installs a new context on every call, so a plugin proxy or service registered in an
        // earlier call is not carried over; plugins may be null.
        context(fonts(), plugins);
        RuntimeModel rm = runtime(model, data, plugins);

        R1PrintPageProvider pages = new R1PrintPageProvider();
        R1PrintInfo info = model.getR1PrintInfo();
        // Pages are generated for the printable area of the print info, which need not equal the
        // paper width and height given to model().
        pages.generate(rm, info.getPrintableAreaSize().width, info.getPrintableAreaSize().height);
        Result result = new Result();
        // Pages are pulled by index until get returns null. The next index is the count collected
        // so far, so two pages mean get(0), get(1), then get(2) returns null and the loop stops.
        for (Page p = pages.get(0, null); p != null; p = pages.get(result.pages.size(), null)) {
            result.pages.add(p);
        }
        // Built from the provider's delay variable provider only after all pages exist, which is
        // how totals such as "1/2" know the final page count.
        result.info = new PainterInfo(pages.getDelayVarProvider());
        return result;
    }

    static void context(IFontService fontService, PrintPluginProxy plugins) {
        ExecuteContext ctx = new ExecuteContext();
        // A page limit of 8000 and the zh_CN language are fixed for every test; only the given
        // font service is registered, so tests that need other services register them afterwards
        // on this context's proxy.
        ctx.setPageLimit(8000);
        ctx.setLang("zh_CN");
        PrintServiceProxy services = new PrintServiceProxy();
        services.register(fontService);
        ctx.setServiceProxy(services);
        ctx.setPluginProxy(plugins);
        ExecuteContext.set(ctx);
    }

    static RuntimeModel runtime(ReportModel model, Map<String, List<DataRowSet>> data, PrintPluginProxy plugins) {
        // Only the main source goes into dsMap; the "bill.entry" source is reached as its child.
        // Both are served by the same RowsProvider.
        MainDataSource main = new MainDataSource(BILL, DsType.MAIN, BILL);
        main.addChildDs(new PrtDataSource(BILL + ".entry", DsType.ENTRY));
        Map<String, PrtDataSource> dsMap = new LinkedHashMap<>();
        dsMap.put(BILL, main);
        // Plugins go both to the provider, so its load events fire, and to the runtime model; null
        // disables both.
        RowsProvider provider = new RowsProvider(data);
        provider.setPluginProxy(plugins);
        RuntimeModel rm = new RuntimeModel(model);
        rm.setFormId(BILL);
        rm.setPluginProxy(plugins);
        rm.hookDataProvider(provider, dsMap);
        return rm;
    }

    /**
     * Prints the models as the print service does (one printer control, a print browser per model,
     * the printer's watermark) with the default print font, and returns the PDF.
     */
    public static byte[] pdf(WaterMark waterMark, Map<String, List<DataRowSet>> data, ReportModel... models) {
        context(fonts(), null);
        NotePrinter notePrinter = new NotePrinter();
        KDPrinter printer = notePrinter.getPrinter();
        // A single printer control takes every model's job, and it is cleared first so only jobs
        // from this call are exported.
        printer.clear();
        for (ReportModel model : models) {
            PrintBrowser browser = new PrintBrowser();
            // Each model gets its own browser with cross print on, and every job lands on the one
            // printer, so the PDF holds their pages one after another; all models read the same
            // data map.
            browser.setCrossPrint(true);
            browser.setPrinterCtrl(printer);
            browser.createPrintJob(runtime(model, data, null));
        }
        // The watermark is set once on the printer after all jobs are added and before the export.
        printer.setWaterMark(waterMark);
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        printer.getIOManager().exportToPdf("demo", os);
        return os.toByteArray();
    }

    /** Rows by data source name, passed through the plug-ins' load events as the print service does. */
    public static final class RowsProvider implements IPrintDataProvider {
        private final Map<String, List<DataRowSet>> data;
        private PrintPluginProxy plugins;

        RowsProvider(Map<String, List<DataRowSet>> data) {
            this.data = data;
        }

        @Override
        public List<DataRowSet> getData(PrtDataSource ds) {
            // Copies the rows so a plugin editing the list does not change the test's map. A
            // source missing from the map, e.g. "bill.entry" when only "bill" is keyed, starts as
            // an empty list.
            List<DataRowSet> rows = new ArrayList<>(data.getOrDefault(ds.getDsName(), Collections.emptyList()));
            if (plugins != null) {
                BeforeLoadDataEvent before = new BeforeLoadDataEvent(ds, rows);
                plugins.fireBeforeLoadData(before);
                // When a before-load handler cancels, its row sets are returned as they are and
                // the after-load event is not fired.
                if (before.isCancleLoadData()) {
                    return before.getDataRowSets();
                }
                AfterLoadDataEvent after = new AfterLoadDataEvent(ds, rows);
                plugins.fireAfterLoadData(after);
                return after.getDataRowSets();
            }
            return rows;
        }

        @Override
        public byte[] getImageByte(String imageKey) {
            // No images are served: every image key resolves to null bytes.
            return null;
        }

        @Override
        public void setPluginProxy(PrintPluginProxy proxy) {
            this.plugins = proxy;
        }
    }

    /**
     * Created once and reused by every layout() and pdf() call in the JVM, so all tests share one
     * temporary font folder.
     */
    private static IFontService fonts;

    /**
     * The print service's default font, "宋体" in simsun.ttc, in a font folder of its own: the
     * engine restores it there from the system's CJK font (fonts-arphic-uming, see .ci/run).
     */
    public static synchronized IFontService fonts() {
        if (fonts == null) {
            try {
                // downloadFont only names a file inside this folder and does not check that it
                // exists; filling it is left to the engine, as the comment above describes.
                Path dir = Files.createTempDirectory("prtfonts");
                PrtFont font = new PrtFont("宋体", "SimSun", "simsun.ttc");
                fonts = new IFontService() {
                    public List<PrtFont> getFonts() {
                        return Collections.singletonList(font);
                    }

                    public PrtFont getDefaultFont() {
                        return font;
                    }

                    // Ignored, so getDefaultFont keeps returning 宋体 whatever a caller sets.
                    public void setDefaultFont(PrtFont prtFont) {
                    }

                    public File downloadFont(PrtFont f) {
                        return dir.resolve(f.getFontFileName()).toFile();
                    }

                    public String getFontFilesDir() {
                        return dir.toString();
                    }
                };
            } catch (IOException e) {
                // A failure to create the temporary folder becomes unchecked, so helpers and tests
                // need no throws clause for it.
                throw new IllegalStateException(e);
            }
        }
        return fonts;
    }

    public static Map<String, List<DataRowSet>> data(String ds, List<DataRowSet> rows) {
        // A mutable map with a single source; a test may put rows for further sources into it
        // before laying out.
        Map<String, List<DataRowSet>> data = new HashMap<>();
        data.put(ds, rows);
        return data;
    }

    /** The texts of the first page of a model laid out over one row of the main source. */
    public static List<String> firstPageTexts(ReportModel model, DataRowSet row) {
        // Lays out without plugins and returns only page 0's texts, even when the model spans more
        // pages.
        return layout(model, data(BILL, Collections.singletonList(row)), null).texts(0);
    }
}
