package kd.bos.print.core.model.widget.runner;

import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWCurrency;
import kd.bos.print.core.model.widget.PWFooter;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWPicture;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.barcode.PWBarcode;
import kd.bos.print.core.model.widget.grid.datagrid.PWDataGrid;
import kd.bos.print.core.model.widget.grid.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.model.widget.runner.grid.DataGridRunner;
import kd.bos.print.core.model.widget.runner.grid.LayoutGridRunner;

/**
 * One runner instance per concrete widget class is shared by every widget of that class on the
 * same thread, so a runner only ever holds the widget passed in that thread's latest getRunner
 * call; a print job on another thread gets runners of its own.
 */
public class RunnerFactory {
    //按线程缓存runner，以类名为key
    private static ThreadLocal<Map<String, IRunner>> runnerPool = ThreadLocal.withInitial(WeakHashMap::new);

    private static IRunner createRunner(AbstractPrintWidget widget) {
        if (widget instanceof PWPage) {
            return new PageRunner();
        }
        if (widget instanceof PWText) {
            return new TextRunner();
        }
        if (widget instanceof PWPicture) {
            return new PictureRunner();
        }
        if (widget instanceof PWBarcode) {
            return new BarcodeRunner();
        }
        if (widget instanceof PWFooter) {
            return new HeaderFooterRunner();
        }
        if (widget instanceof PWLayoutGrid) {
            return new LayoutGridRunner();
        }
        if (widget instanceof PWDataGrid) {
            return new DataGridRunner();
        }
        if (widget instanceof PWCurrency) {
            return new CurrencyRunner();
        }
        // Only the types listed above have a runner; any other widget class fails here. A subclass
        // gets the runner of the first check it passes.
        throw new RuntimeException("can not find runner " + widget.getClass().getName());
    }


    /**
     * 从缓存中取控件类对应的runner，没有则创建，并绑定当前控件
     */
    public static IRunner getRunner(AbstractPrintWidget widget) {
        String key = widget.getClass().getName();
        // The key is the concrete class name, so each subclass of a listed widget gets its own
        // cache entry.
        if (!runnerPool.get().containsKey(key)) {
            IRunner runner = createRunner(widget);
            runnerPool.get().put(key, runner);
        }
        IRunner runner = runnerPool.get().get(key);
        // Rebinding replaces whatever widget an earlier caller on this thread had bound to this
        // shared runner.
        runner.setWidget(widget);
        return runner;
    }

    /**
     * The key must be a fully qualified widget class name. The result is null until getRunner has
     * run for that class on the current thread.
     */
    public static IRunner getExistRunner(String widgetKey) {
        return runnerPool.get().get(widgetKey);
    }

}
