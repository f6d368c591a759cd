/*
 * Holds the settings that print widgets share (identity, geometry, style, scripts, fill and print
 * flags, page placement and output value) together with what a run attaches: an execute context
 * created on first use and an execute helper. copy makes a run's output object by reflection, and
 * execute, the old engine's run, goes pre-script, copy, hooks, children, post-script in that
 * order. Data helpers for a data source are picked by priority from the helper and the context,
 * setProperty turns plug-in style keys into a new style, and recursionChildrenFill passes a
 * container's growth down to the children that fill it.
 */
package kd.bos.print.core.model.widget;

import java.awt.Color;
import java.awt.Rectangle;

import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.BlankRowDataHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataHelperWrapper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.runner.IRunner;
import kd.bos.print.core.model.widget.runner.RunnerFactory;

/**
 * Base of every print widget. A copy is a new widget of the same class with the same settings and
 * geometry, but with its own rectangle, style access, context and no children.
 */
public abstract class AbstractPrintWidget implements IPrintWidget {
    private String id;
    private String key;
    private String type;
    private Rectangle rectangle = new Rectangle();
    private Style style;
    private String preScript;
    private String script;
    private boolean hFill;
    private boolean vFill;
    private boolean printable = true;
    private boolean hide;
    private PrintAtPage printAtPage = PrintAtPage.Nature;
    /**
     * Zero-based; getPageNumber adds 1.
     */
    private int pageIndex;
    /**
     * A Boolean the setter may set to null; isCanvasWidget reads null as false.
     */
    private Boolean canvasWidget = Boolean.FALSE;
    private int containerWidth;
    private int containerHeight;
    private int maxHeightToAdjust;
    private Field outputValue;
    private ExtPropertyMap extProps;
    private StyleAccess styleAccess;

    /**
     * Created lazily by getContext; execute hands this same context to the output, so widget and
     * output share it.
     */
    protected ExecuteContext _executeContext;
    /**
     * Copied to every copy, so copies can run scripts through the same helper.
     */
    protected IWidgetExecuteHelper _executeHelper;
    private String lastScript;
    private String mainDs;

    @Override
    public IPrintWidget copy() {
        AbstractPrintWidget w;
        try {
            // Needs a no-argument constructor the reflection can reach; without one the copy fails
            // with IllegalStateException wrapping the cause.
            w = getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can not copy " + getClass().getName(), e);
        }
        w.id = id;
        w.key = key;
        w.type = type;
        // A new Rectangle, so moving or resizing the copy leaves the original in place; style,
        // output value and the other objects below are shared references.
        w.rectangle = rectangle == null ? null : new Rectangle(rectangle);
        w.style = style;
        w.preScript = preScript;
        w.script = script;
        w.hFill = hFill;
        w.vFill = vFill;
        w.printable = printable;
        w.hide = hide;
        w.printAtPage = printAtPage;
        w.pageIndex = pageIndex;
        w.canvasWidget = canvasWidget;
        w.containerWidth = containerWidth;
        w.containerHeight = containerHeight;
        w.maxHeightToAdjust = maxHeightToAdjust;
        w.outputValue = outputValue;
        // Extension properties go into the copy's own map entry by entry, and that map is created
        // only when the original has one.
        if (extProps != null) {
            w.getExtProps().putAll(extProps);
        }
        // Context, style access, last script and main data source are not copied; the copy builds
        // its own context and style access on first use.
        w._executeHelper = _executeHelper;
        return w;
    }

    @Override
    public IRunner getRunner() {
        return RunnerFactory.getRunner(this);
    }

    @Override
    public ExecuteContext getContext() {
        if (_executeContext == null) {
            _executeContext = new ExecuteContext();
        }
        return _executeContext;
    }

    /**
     * The old engine's hook for producing a widget's output; the runners do this work now.
     */
    protected void executing(IWidgetExecuteHelper helper, IPrintWidget outputWidget) throws R1PrintException {
    }

    /**
     * Hook between copying and executing; empty here.
     */
    protected void doBeforeExecuteChildren(IPrintWidget output) {
    }

    /**
     * The old engine's run of a widget: a copy is the output, filled by {@link #executing} and, for a
     * container, by the runs of its children; the widget's scripts run before and after.
     */
    @Override
    public IPrintWidget execute(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper)
            throws R1PrintException {
        // The pre-script runs on the widget itself before the copy exists, so what it changes is
        // carried into the output.
        helper.runScript(this, com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.ScriptType_Pre);
        AbstractPrintWidget output = (AbstractPrintWidget) copy();
        // the output shares the run's state (its page, its data) with the widget it comes from
        output._executeContext = getContext();
        PWPage owner = getContext().getOwner();
        // The output takes the index of the page being filled; a page itself keeps its own index.
        if (owner != null && !(this instanceof PWPage)) {
            output.setPageIndex(owner.getPageIndex());
        }
        doBeforeExecuteChildren(output);
        executing(helper, output);
        // Children run only for containers and only while the context allows output of children;
        // they fill the output container, not this one.
        if (this instanceof IPrintWidgetContainer && getContext().isCanOutputChildren()) {
            helper.executChildren((IPrintWidgetContainer) this, (IPrintWidgetContainer) output);
        }
        // The post-script runs on the output after its children are filled; the output is then
        // marked with its id.
        helper.runScript(output, com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.ScriptType_Post);
        helper.markOutputId(output);
        return output;
    }

    /**
     * The old engine's hook that fills the output copy.
     */
    protected void executing(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper,
            IPrintWidget outputWidget) throws R1PrintException {
    }

    /**
     * The old engine's data helper for a data source.
     */
    protected com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper getDataHelper(
            com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper helper, String ds) {
        // The context's old-style helper for this data source wins; otherwise the run's default
        // helper is used.
        com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper own = getContext().getOldDataHelper(ds);
        return own != null ? own : helper.getDataHelper();
    }

    @Override
    public String getLastScript() {
        return lastScript;
    }

    @Override
    public void setLastScript(String lastScript) {
        this.lastScript = lastScript;
    }

    public String getMainDs() {
        return mainDs;
    }

    @Override
    public void setMainDs(String mainDs) {
        this.mainDs = mainDs;
    }

    /**
     * Stretches the children that fill this container along with it: those filling its width get
     * the extra width, those filling its height the extra height, and so on down.
     */
    public void recursionChildrenFill(boolean horizontal, int deltaWidth, boolean vertical, int deltaHeight) {
        // Widgets that are not containers, or have no children, are left as they are.
        if (!(this instanceof IPrintWidgetContainer) || !((IPrintWidgetContainer) this).hasChildren()) {
            return;
        }
        for (Object o : ((IPrintWidgetContainer) this).getChildren()) {
            // Children that are not AbstractPrintWidgets are skipped.
            if (o instanceof AbstractPrintWidget) {
                AbstractPrintWidget child = (AbstractPrintWidget) o;
                // A child grows only in a direction both requested and set in its own fill flag;
                // the recursion passes these narrowed flags, so a grandchild grows a way only when
                // each widget above it on the path did. Example: a container 20 wider stretches
                // its width-filling child from 100 to 120, and that child's width-filling children
                // by 20 too.
                boolean h = horizontal && child.isHFill();
                boolean v = vertical && child.isVFill();
                if (h) {
                    child.getRectangle().width += deltaWidth;
                }
                if (v) {
                    child.getRectangle().height += deltaHeight;
                }
                if (h || v) {
                    child.recursionChildrenFill(h, deltaWidth, v, deltaHeight);
                }
            }
        }
    }

    /**
     * Where the old engine put the widget: the path of its output parents.
     */
    public javax.swing.tree.TreePath getOutputedParent() {
        return getContext().getOutputedParent();
    }

    /**
     * The data helper for a data source: the blank-row helper, then the context's own helper, then
     * the overdone row during pagination, else the default one.
     */
    protected IWidgetExecuteHelper.IDataHelper getDataHelper(IWidgetExecuteHelper helper, String ds) {
        // The order matters: a blank-row helper wins even over the context's own helper.
        IWidgetExecuteHelper.IDataHelper dataHelper = helper.getDataHelper();
        if (dataHelper instanceof BlankRowDataHelper) {
            return dataHelper;
        }
        IWidgetExecuteHelper.IDataHelper ctxDataHelper = getContext().getDataHelper(ds);
        if (ctxDataHelper != null) {
            return ctxDataHelper;
        }
        // During pagination a data source with overdone data gets a wrapper for it.
        if (helper.getDataContext().isOverdoData(ds)) {
            return new DataHelperWrapper(helper, ds);
        }
        return dataHelper;
    }

    public int getPageNumber() {
        // The index is zero-based, so page index 0 prints as page 1.
        return getPageIndex() + 1;
    }

    /**
     * Known only when every page is laid out, so it prints as the delayed variable.
     */
    public Object getPageTotal() {
        return DelayVarProvider.makeVarSign(DelayVarProvider.KEY_PageTotal);
    }

    /**
     * The long-page flag makes no difference here, nor in getPageTotal below.
     */
    public int getPageNumber(boolean isLongPageMode) {
        return getPageNumber();
    }

    public Object getPageTotal(boolean isLongPageMode) {
        return getPageTotal();
    }

    /**
     * Applies a plug-in's style property (see {@link StyleKey}); colours are "#rrggbb".
     */
    public void setProperty(String key, Object value) {
        StyleKey styleKey = StyleKey.from(key);
        // Keys that are not style keys are kept as extension properties instead.
        if (styleKey == null) {
            getExtProps().put(key, value);
            return;
        }
        // Attributes start from the current style, or from empty ones when the widget has no style
        // of its own; the widget then gets a new style built from them.
        StyleAttributes sa = style == null ? Styles.getEmptySA() : style.getNewAttribute();
        switch (styleKey) {
            case FONT_COLOR:
                sa.setFontColor(toColor(value));
                break;
            case BACKGROUND:
                sa.setBackground(toColor(value));
                break;
            case FONT_SIZE:
                // Numeric keys need a Number value; another type throws ClassCastException.
                sa.setFontSize(((Number) value).intValue());
                break;
            case FONT_BOLD:
                sa.setBold(Boolean.TRUE.equals(value));
                break;
            case FONT_ITALIC:
                sa.setItalic(Boolean.TRUE.equals(value));
                break;
            case FONT_UNDERLINE:
                sa.setUnderline(Boolean.TRUE.equals(value));
                break;
            case FONT_STRIKETHROUGH:
                sa.setStrikeThrough(Boolean.TRUE.equals(value));
                break;
            case HORIZONTAL_ALIGN:
                // The name is upper-cased first, e.g. "right" gives RIGHT; a name that is no
                // constant throws IllegalArgumentException.
                sa.setHorizontalAlign(Styles.HorizontalAlignment.valueOf(value.toString().toUpperCase()));
                break;
            case VERTICAL_ALIGN:
                String v = value.toString().toUpperCase();
                // "center" is taken as MIDDLE, e.g. "Center" becomes "CENTER" and then MIDDLE;
                // other names such as "top" map directly.
                sa.setVerticalAlign(Styles.VerticalAlignment.valueOf("CENTER".equals(v) ? "MIDDLE" : v));
                break;
            case TEXT_WRAP:
                sa.setWrapText(Boolean.TRUE.equals(value));
                break;
            case TEXT_SHRINK:
                sa.setTextShrink(Boolean.TRUE.equals(value));
                break;
            case LINE_SPACE:
                sa.setLinespacing(((Number) value).floatValue());
                break;
            case WORD_SPACE:
                sa.setWordspacing(((Number) value).floatValue());
                break;
            default:
                // Any other style key sets a padding, the same on all four sides, e.g. 3 gives
                // Rect(3, 3, 3, 3).
                int p = ((Number) value).intValue();
                sa.setPadding(new Rect(p, p, p, p));
        }
        setStyle(Styles.getStyle(sa));
    }

    private static Color toColor(Object value) {
        // A Color is used as it is; anything else is parsed from its string form.
        return value instanceof Color ? (Color) value : StyleAccess.string2color(value.toString());
    }

    @Override
    public String getId() {
        return id;
    }

    @Override
    public void setId(String id) {
        this.id = id;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setType(String type) {
        this.type = type;
    }

    @Override
    public Rectangle getRectangle() {
        return rectangle;
    }

    @Override
    public void setRectangle(Rectangle rectangle) {
        this.rectangle = rectangle;
    }

    /**
     * Never null: a widget without a style of its own prints with the default style.
     */
    @Override
    public Style getStyle() {
        return style != null ? style : Styles.getDefaultStyle();
    }

    /**
     * May be null, unlike getStyle, so callers in this package can tell whether the widget has a
     * style of its own.
     */
    Style getOwnStyle() {
        return style;
    }

    @Override
    public void setStyle(Style style) {
        this.style = style;
    }

    public StyleAccess getStyleAccess() {
        // Created on first use and bound to this widget; copies build their own.
        if (styleAccess == null) {
            styleAccess = new StyleAccess(this);
        }
        return styleAccess;
    }

    @Override
    public String getPreScript() {
        return preScript;
    }

    @Override
    public void setPreScript(String preScript) {
        this.preScript = preScript;
    }

    @Override
    public String getScript() {
        return script;
    }

    @Override
    public void setScript(String script) {
        this.script = script;
    }

    public boolean isHFill() {
        return hFill;
    }

    @Override
    public void setHFill(boolean hFill) {
        this.hFill = hFill;
    }

    public boolean isVFill() {
        return vFill;
    }

    @Override
    public void setVFill(boolean vFill) {
        this.vFill = vFill;
    }

    /**
     * A hidden widget is not printed.
     */
    @Override
    public boolean isPrintable() {
        return printable && !hide;
    }

    @Override
    public void setPrintable(boolean printable) {
        this.printable = printable;
    }

    public boolean isHide() {
        return hide;
    }

    public void setHide(boolean hide) {
        this.hide = hide;
    }

    public PrintAtPage getPrintAtPage() {
        return printAtPage;
    }

    public void setPrintAtPage(PrintAtPage printAtPage) {
        this.printAtPage = printAtPage;
    }

    public int getPageIndex() {
        return pageIndex;
    }

    public void setPageIndex(int pageIndex) {
        this.pageIndex = pageIndex;
    }

    public boolean isCanvasWidget() {
        // Null counts as false.
        return Boolean.TRUE.equals(canvasWidget);
    }

    public void setCanvasWidget(Boolean canvasWidget) {
        this.canvasWidget = canvasWidget;
    }

    public int getContainerWidth() {
        return containerWidth;
    }

    @Override
    public void setContainerWidth(int containerWidth) {
        this.containerWidth = containerWidth;
    }

    public int getContainerHeight() {
        return containerHeight;
    }

    @Override
    public void setContainerHeight(int containerHeight) {
        this.containerHeight = containerHeight;
    }

    @Override
    public int getMaxHeightToAdjust() {
        return maxHeightToAdjust;
    }

    @Override
    public void setMaxHeightToAdjust(int maxHeightToAdjust) {
        this.maxHeightToAdjust = maxHeightToAdjust;
    }

    public Field getOutputValue() {
        return outputValue;
    }

    public void setOutputValue(Field outputValue) {
        this.outputValue = outputValue;
    }

    /**
     * The old engine sets values as variants.
     */
    public void setOutputValue(kd.bos.print.core.ctrl.common.variant.Variant value) {
        // A null variant clears the output value; otherwise the variant's value is wrapped as an
        // ObjectField.
        setOutputValue(value == null ? (Field) null : new kd.bos.print.core.data.field.ObjectField(value.getValue()));
    }

    public ExtPropertyMap getExtProps() {
        // Created on first use, so this never returns null.
        if (extProps == null) {
            extProps = new ExtPropertyMap();
        }
        return extProps;
    }
}
