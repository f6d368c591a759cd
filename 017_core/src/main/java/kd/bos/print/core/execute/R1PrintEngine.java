/*
 * Runs a report model's design pages into output pages and hands them out by page index. execute
 * imports each design page as a PWPage and runs its runner into a RelativeContext that collects
 * the produced pages and widgets. It then adds the widgets meant for every page and queues the
 * pages. exportPage turns queued pages into painters stored in outputPages and tells the listener
 * as each one is done. Page numbers and the page total go through the helper's delay variable
 * provider, so pageTotal is known only after every design page has run.
 */
package kd.bos.print.core.execute;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IR1PrintEngineListener;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.execute.exporter.R1PrintW2VExporter;
import kd.bos.print.core.execute.helper.ExecuteHelper;
import kd.bos.print.core.execute.importer.R1PrintD2WImporter;
import kd.bos.print.core.model.designer.IR1Page;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.PrintAtPage;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RelativeContext;
import kd.bos.service.InteTimeZone;

public class R1PrintEngine {
    private static final String BOS_PRINT_CORE = "bos-print-core";
    private static final Log log = LogFactory.getLog(R1PrintEngine.class);
    private RuntimeModel runtimeModel;
    private IR1PrintEngineListener listener;
    /**
     * exportPage fills this with add at each page's index, which needs indexes to arrive in order
     * without gaps, because ArrayList.add throws when the index is past the current size.
     */
    private ArrayList outputPages;
    /**
     * Pages that have run but are not yet exported; exportPage removes them from the front once
     * they are exported.
     */
    private ArrayList executedPages;
    private IWidgetExecuteHelper executeHelper;

    public R1PrintEngine(RuntimeModel runtimeModel, IR1PrintEngineListener listener) {
        this.outputPages = new ArrayList();
        this.executedPages = new ArrayList();
        this.runtimeModel = runtimeModel;
        this.listener = listener;
        this.executeHelper = new ExecuteHelper(runtimeModel);
    }

    /**
     * The provider set here is the one that execute and exportPage fill with pageTotal and
     * pageNumber.
     */
    public void setDelayVarProvider(DelayVarProvider dpv) {
        ((ExecuteHelper) this.executeHelper).setDelayVarProvider(dpv);
    }

    private RuntimeModel getRuntimeModel() {
        return this.runtimeModel;
    }

    private ReportModel getModel() {
        return this.runtimeModel.getReportModel();
    }

    /**
     * Each page can be taken only once: its slot is set to null, so a second call for the same
     * index returns null. An index that has not been exported yet throws from ArrayList.get.
     */
    public Page getOutputPage(int index) {
        if (this.outputPages != null) {
            Page page = (Page) this.outputPages.get(index);
            this.outputPages.set(index, null);
            return page;
        } else {
            return null;
        }
    }


    /**
     * One importer, built from the model's plugin proxy and pk id, translates every design page in
     * order; if building it fails, the error becomes an R1PrintException.
     */
    private List<PWPage> importPage() throws R1PrintException {
        R1PrintD2WImporter d2w = null;
        try {
            d2w = new R1PrintD2WImporter(this.getRuntimeModel().getPluginProxy(), this.getRuntimeModel().getPkId());
        } catch (Exception e) {
            throw new R1PrintException(e);
        }

        java.util.List<IR1Page> designPages = this.getModel().getPages();
        java.util.List<PWPage> pwPages = new ArrayList(10);
        Iterator designPageIterator = designPages.iterator();

        while (designPageIterator.hasNext()) {
            IR1Page designPage = (IR1Page) designPageIterator.next();
            IPrintWidget widget = d2w.translate(designPage);
            PWPage pwp = (PWPage) widget;
            pwp.setFooterHeight(designPage.getFooterHeight());
            pwPages.add(pwp);
        }
        return pwPages;
    }

    public void execute(int pageWidth, int pageHeight) throws R1PrintException {
        this.listener.beginOutput();
        List<PWPage> pwPages = this.importPage();
        int pageNum = 0;
        Iterator pageIterator = pwPages.iterator();

        while (pageIterator.hasNext()) {
            PWPage page = (PWPage) pageIterator.next();
            // Each design page is sized to the given area before it runs. Its copy with no
            // children is the blank page that the runner's context fills.
            page.getRectangle().setSize(pageWidth, pageHeight);
            PWPage emptyPage = (PWPage) page.copy();
            emptyPage.setChildren(new ArrayList());
            // pageNum carries across design pages. If the first design page yields 3 pages, the
            // context for the second starts at 3, and a second page yielding 2 more leaves pageNum
            // at 5.
            RelativeContext relativeContext = new RelativeContext(emptyPage, pageNum);
            IRunner runner = page.getRunner();
            runner.setRelativeContext(relativeContext);
            runner.execute(this.executeHelper);
            Map<Integer, PWPage> pagePool = relativeContext.getPagePool();
            Map<String, java.util.List<AbstractPrintWidget>> widgetPool = relativeContext.getWidgetPool();
            Iterator entryIterator = pagePool.entrySet().iterator();

            while (entryIterator.hasNext()) {
                Entry<Integer, PWPage> entry = (Entry) entryIterator.next();
                ++pageNum;
                PWPage pwPage = entry.getValue();
                // Widgets that the runner filed under PrintAtPage.All are added to every produced
                // page before it is queued.
                this.addWidgetToPage(pwPage, (java.util.List) widgetPool.get(PrintAtPage.All.getCode()));
                this.executedPages.add(pwPage);
            }

            // After each design page, queued pages are exported up to the first unsure one, so
            // pages reach the listener before the whole report is done.
            this.exportPage(true);
            relativeContext.release();
        }

        // Set only after every design page has run; in the example above, 5 produced pages give a
        // pageTotal of 5.
        this.executeHelper.getDelayVarProvider().fillValue("pageTotal", new IntegerField(pageNum));
        // Pages still unsure once every design page is done are exported as they are; the output
        // ends once, after the last design page.
        this.exportPage(false);
        this.listener.endOutput();
    }

    /**
     * A null list adds nothing.
     */
    private void addWidgetToPage(PWPage pwPage, java.util.List<AbstractPrintWidget> widgets) {
        if (widgets != null) {
            Iterator widgetIterator = widgets.iterator();

            while (widgetIterator.hasNext()) {
                AbstractPrintWidget widget = (AbstractPrintWidget) widgetIterator.next();
                this.addWidgetToPage(pwPage, widget);
            }

        }
    }

    /**
     * The widget's page index is set on the shared instance each time. Text widgets bound to the
     * System data source are copied and their bound formula is run per page, so each page shows
     * its own value. A footer with children is copied the same way: its system texts are copied
     * and evaluated, and its other children are shared. Any other widget, including a footer
     * without children, is added as the same instance to every page.
     */
    private void addWidgetToPage(PWPage pwPage, AbstractPrintWidget widget) {
        if (widget != null) {
            widget.setPageIndex(pwPage.getPageIndex());
            if (widget instanceof PWText) {
                PWText pwText = (PWText) widget;
                String datasource = pwText.getDatasource();
                if (StringUtil.equals(datasource, "$DsKey=[System]")) {
                    // The copy is taken after setPageIndex, so it starts from a widget already
                    // marked with this page. A null formula result leaves the copy's output text
                    // as it was copied.
                    PWText copy = (PWText) pwText.copy();
                    Object formulaResult = runFormula(executeHelper, copy, copy.getBindField());
                    if (formulaResult != null) {
                        copy.setOutputText(formulaResult.toString());
                    }
                    pwPage.addChild(copy);
                    return;
                }
            } else if (widget instanceof PWFooter) {
                PWFooter pwFooter = (PWFooter) widget;
                List<AbstractPrintWidget> children = pwFooter.getChildren();
                if (children == null || children.isEmpty()) {
                    pwPage.addChild(widget);
                    return;
                }
                PWFooter copyFooter = (PWFooter) pwFooter.copy();
                java.util.List outPutChildren = new ArrayList();
                Iterator childIterator = children.iterator();
                while (childIterator.hasNext()) {
                    AbstractPrintWidget child = (AbstractPrintWidget) childIterator.next();
                    child.setPageIndex(pwPage.getPageIndex());
                    if (child instanceof PWText) {
                        PWText pwText = (PWText) child;
                        String datasource = pwText.getDatasource();
                        if (StringUtil.equals(datasource, "$DsKey=[System]")) {
                            PWText copy = (PWText) pwText.copy();
                            Object formulaResult = runFormula(executeHelper, copy, copy.getBindField());
                            if (formulaResult != null) {
                                copy.setOutputText(formulaResult.toString());
                            }
                            outPutChildren.add(copy);
                            continue;
                        }
                    }
                    outPutChildren.add(child);
                }
                copyFooter.setChildren(outPutChildren);
                pwPage.addChild(copyFooter);
                return;
            }
            pwPage.addChild(widget);
        }
    }

    /**
     * Queued pages are exported in order. pageNumber is filled with the page index plus one before
     * the unsure check. With checkUnsure, the first unsure page stops the loop: a queue of p0, p1
     * (unsure), p2 exports only p0, and p1 and p2 stay queued for the next call. With checkUnsure
     * false, every queued page is exported.
     */
    private void exportPage(boolean checkUnsure) throws R1PrintException {
        int index = 0;

        for (int c = this.executedPages.size(); index < c; ++index) {
            PWPage page = (PWPage) this.executedPages.get(index);
            this.executeHelper.getDelayVarProvider().fillValue("pageNumber", new IntegerField(page.getPageIndex() + 1));
            if (checkUnsure && page.isUnsure()) {
                break;
            }

            R1PrintW2VExporter w2v = null;
            try {
                w2v = new R1PrintW2VExporter();
            } catch (ExportException e) {
                throw new R1PrintException(e);
            }

            IPainter viewPage = w2v.translate(page);
            this.outputPages.add(page.getPageIndex(), viewPage);
            this.listener.endPageOutput(page.getId(), page.getPageIndex());
        }

        // Removes from the front exactly the pages that were exported; index counts them.
        for (int i = 0; i < index; i++) {
            this.executedPages.remove(0);
        }
    }

    /**
     * A target starting with = or $ has that first character removed and is run as a formula, so
     * "=pageNumber" runs "pageNumber". A Date result comes back as a string formatted in the
     * system time zone, and other results are returned unchanged. A null target, or any other
     * target, gives null.
     */
    public static Object runFormula(IWidgetExecuteHelper helper, IPrintWidget widget, String target) {
        if (target != null) {
            if (target.startsWith("=") || target.startsWith("$")) {
                Object result = helper.runFormula(widget, target.substring(1));
                if (result instanceof Date) {
                    InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
                    return sysTz.format((Date) result);
                } else {
                    return result;
                }
            }
        }

        return null;
    }

    @Deprecated
    public void forceStop() {
    }

    @Deprecated
    public void setPagesOfForceStop(int n) {
    }

    /**
     * Marks each element that is a print widget through the helper; other elements are skipped.
     */
    public static void markOutputId(IWidgetExecuteHelper helper, java.util.List outputs) {
        int i = 0;

        for (int c = outputs.size(); i < c; ++i) {
            Object obj = outputs.get(i);
            if (obj instanceof IPrintWidget) {
                helper.markOutputId((IPrintWidget) obj);
            }
        }

    }
}
