/*
 * Tracks widgets whose vertical placement depends on the widgets above them across pages.
 * recordPosition stores each widget's design rectangle and, on later calls, its laid-out y range
 * and page. scanRelative uses these records to place a widget below the nearest horizontally
 * overlapping one, moving it to the next page if it would pass the page height. cacheOutPutWidget
 * files finished widgets into per-page copies of an empty page under a page limit, and addWidget
 * groups widgets by key. release drops the position records, so position-reading methods cannot
 * run after it.
 */
package kd.bos.print.core.model.widget.runner;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.exception.PrintException;
import kd.bos.print.core.model.widget.AbstractPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PrintAtPage;

public class RelativeContext {
    /**
     * First page index; smaller page indexes are raised to it when caching or first recording.
     */
    private int startPage;
    /**
     * Pages keyed by index in ascending order, each a copy of emptyPage.
     */
    private Map<Integer, PWPage> pagePools = new TreeMap<>(Comparator.naturalOrder());
    /**
     * Widgets grouped by key, such as the every-page code; created lazily by getWidgetPool.
     */
    private Map<String, List<AbstractPrintWidget>> widgetPool;
    /**
     * Position records in recording order; positionMap maps a widget id to its index here, so both
     * must change together.
     */
    private List<RelativePosition> positions = new ArrayList<>();
    private Map<String, Integer> positionMap = new HashMap<>();
    /**
     * Template copied for every new page; its rectangle height also sets the page height that
     * scanRelative checks against.
     */
    private PWPage emptyPage;
    private int headerHeight;
    private int footerHeight;
    /**
     * Read from the execute context at construction, so that context must be set up before this
     * object is built.
     */
    private int pageLimit;

    public RelativeContext(PWPage emptyPage, int startPage) {
        this.emptyPage = emptyPage;
        this.startPage = startPage;
        pageLimit = ExecuteContext.get().getPageLimit();
    }

    /**
     * Adds the start page on demand, so the returned map is never empty even if no widget was
     * cached.
     */
    public Map<Integer, PWPage> getPagePool() {
        if (!pagePools.containsKey(startPage)) {
            pagePools.put(startPage, (PWPage) emptyPage.copy());
        }
        return pagePools;
    }

    public void release() {
        positions = null;
        positionMap = null;
    }

    /**
     * 收集所有打印到同一页的打印项
     *
     * @param widget
     */
    public void cacheOutPutWidget(AbstractPrintWidget widget) {
        int pageIndex = widget.getPageIndex();
        // A widget with a page index below the start page is filed on the start page.
        if (pageIndex < startPage) {
            pageIndex = startPage;
        }
        PWPage pwPage = pagePools.get(pageIndex);
        if (pwPage == null) {
            pwPage = (PWPage) emptyPage.copy();
            pwPage.setPageIndex(pageIndex);
            pagePools.put(pageIndex, pwPage);
            // The check follows the insertion: with a limit of 50, the 51st distinct page throws,
            // and the triggering widget is not added.
            if (pagePools.size() > pageLimit) {
                throw new PrintException("2", String.format("Pdf输出页超出限制：%s页", pageLimit));
            }
        }
        pwPage.getChildren().add(widget);
    }

    /**
     * 根据元素的排版调整元素的位置
     * 拿当前元素与其他元素进行比较，判断x方向上是否有重叠，如果有，再调整y方向的位置
     *
     * @param widget
     */
    public void scanRelative(AbstractPrintWidget widget) {
        RelativePosition rePosition = null;
        // 当前widget的位置和尺寸
        Rectangle rectangle = widget.getRectangle();
        double x1 = rectangle.getX();
        double x2 = x1 + rectangle.getWidth();
        double y1 = rectangle.getY();

        // 遍历位置池，进行检查
        for (RelativePosition curPosition : positions) {
            double dX1 = curPosition.getdX1();
            double dX2 = curPosition.getdX2();

            // 跳过：同一对象、x方向不交叉两种情况
            if (StringUtils.equals(widget.getId(), curPosition.getId())) {
                continue;
            }
            // Overlap is strict, so a widget ending exactly where another starts (x2 == dX1) does
            // not count.
            if (x2 > dX1 && x1 < dX2) {
                // 找到一个和自己最接近的对象
                if (rePosition == null) {
                    // Prefers the record on the highest page, and on a tie the one whose laid-out
                    // bottom rY2 is lowest on the page.
                    rePosition = curPosition;
                } else if (curPosition.getPageIndex() > rePosition.getPageIndex()) {
                    // 与当前列表中的大，替换
                    rePosition = curPosition;
                } else if (curPosition.getPageIndex() == rePosition.getPageIndex()) {
                    // 页索引相同的情况
                    if (curPosition.getrY2() > rePosition.getrY2()) {
                        rePosition = curPosition;
                    }
                }
            }
        }

        // 找不到x方向相交的对象，说明y无需调整
        if (rePosition == null) {
            // With nothing above it horizontally, the widget keeps its y and goes on the start
            // page.
            widget.setPageIndex(startPage);
            return;
        }
        // Keeps the design gap. With dY2=100, y1=120 and rY2=300, the widget was designed 20 below
        // the other, so curY1 becomes 320.
        double relativeY = y1 - rePosition.getdY2();
        double curY1 = relativeY + rePosition.getrY2();

        // A widget designed above the other's bottom is offset from its top instead: y1=90, dY1=50
        // and rY1=250 give 290.
        if (relativeY < 0) {
            relativeY = y1 - rePosition.getdY1();
            curY1 = relativeY + rePosition.getrY1();
        }

        // 结束点= 起始点+高度
        // 页面高度作为判断结束点的依据
        double curY2 = curY1 + widget.getRectangle().getHeight();
        double pageHeight = emptyPage.getRectangle().getHeight();
        // On overflow, the widget moves to the page after the reference widget and starts at the
        // header height, keeping its x.
        if (curY2 > pageHeight) {
            widget.setPageIndex(rePosition.getPageIndex() + 1);
            rectangle.setRect(x1, getHeaderHeight(), rectangle.getWidth(), rectangle.getHeight());
            widget.setRectangle(rectangle);
        } else {
            widget.setPageIndex(rePosition.getPageIndex());
            rectangle.setRect(x1, curY1, rectangle.getWidth(), rectangle.getHeight());
            widget.setRectangle(rectangle);
        }
    }

    /**
     * 从每页打印的打印项中计算表格的起始Y坐标，找不到时返回-1
     *
     * @param outputGrid
     */
    public int scanYFromEveryPagePool(AbstractPrintWidget outputGrid) {
        Map<String, List<AbstractPrintWidget>> widgetPool = getWidgetPool();
        List<AbstractPrintWidget> everyPagePrintWidgets = widgetPool.get(PrintAtPage.All.getCode());
        if (null == everyPagePrintWidgets || everyPagePrintWidgets.isEmpty()) {
            return -1;
        }
        RelativePosition rePosition = null;
        // outputGrid must already have been recorded, since its id is looked up here and used as a
        // list index.
        Integer integer = positionMap.get(outputGrid.getId());
        RelativePosition targetPosition = positions.get(integer);
        double x1 = targetPosition.dX1;
        double x2 = targetPosition.dX2;
        double y1 = targetPosition.dY1;
        // 遍历位置池，进行检查
        for (RelativePosition curPosition : positions) {
            double dX1 = curPosition.getdX1();
            double dX2 = curPosition.getdX2();

            // 跳过：非每页打印、x方向不交叉两种情况
            if (curPosition.getAtPage() != PrintAtPage.All) {
                continue;
            }
            // Only every-page records remain here, so the one with the lowest design bottom dY2
            // among those overlapping in x is kept.
            if (x2 > dX1 && x1 < dX2) {
                // 找到一个和自己最接近的对象
                if (rePosition == null) {
                    rePosition = curPosition;
                } else {
                    // 这里只有每页打印的打印项，可以看做都在同一页，找Y坐标最大的即可
                    if (curPosition.getdY2() > rePosition.getdY2()) {
                        rePosition = curPosition;
                    }
                }
            }
        }

        // 找不到x方向相交的对象，说明y无需调整
        if (rePosition == null) {
            return -1;
        }
        RelativePosition position = positions.get(integer);
        double relativeY = y1 - rePosition.getdY2();
        // Adding rePosition.getdY2() cancels the earlier subtraction, so the result is the grid's
        // design top cast to int: y1=150.0 gives 150. A result of -1 means no overlap.
        return (int) (relativeY + rePosition.getdY2());
    }

    /**
     * 收集一次相对位置的元素属性
     *
     * @param widget
     */
    public void recordPosition(AbstractPrintWidget widget) {
        // 取出id、pageIndex用于查找和设置
        String widgetId = widget.getId();
        int widgetPageIndex = widget.getPageIndex();
        // 取出尺寸信息用于定位
        Rectangle rectangle = widget.getRectangle();
        // The first time an id is seen, a record is created before the page is clamped, so it
        // keeps the widget's original page index while its rY1 and rY2 start at 0.
        if (!positionMap.containsKey(widgetId)) {
            RelativePosition position = new RelativePosition(widget);
            if (widget.getPageIndex() < startPage) {
                widget.setPageIndex(startPage);
            }
            positionMap.put(widgetId, positions.size());
            positions.add(position);
        } else {
            RelativePosition position = positions.get(positionMap.get(widgetId));
            int positionIndex = position.getPageIndex();
            // A later call updates the record only when the widget has moved to a higher page, or
            // when both are on page 0. A repeat on the same later page keeps the first laid-out
            // position.
            if (widgetPageIndex > positionIndex || (widgetPageIndex == 0 && positionIndex == 0)) {
                if (widget.getPrintAtPage() == PrintAtPage.All) {
                    // 如果是每页打印，则使用初始化的位置，而非计算值
                    position.setrY1(position.getdY1());
                    position.setrY2(position.getdY2());
                    // 位置的页码使用打印项的页码
                    position.setPageIndex(widgetPageIndex);
                } else {
                    // 与当前列表相比，当页码大的时候，更新
                    double height = rectangle.getHeight();
                    double y = rectangle.getY();
                    position.setrY1(y);
                    position.setrY2(y + height);
                    position.setPageIndex(widgetPageIndex);
                }
            }
        }
    }

    public Map<String, List<AbstractPrintWidget>> getWidgetPool() {
        if (widgetPool == null) {
            widgetPool = new HashMap<>();
        }
        return widgetPool;
    }

    public void addWidget(String key, AbstractPrintWidget widget) {
        Map<String, List<AbstractPrintWidget>> widgetPool = getWidgetPool();
        // Duplicates are kept: a widget added twice under one key appears twice in its list.
        if (widgetPool.containsKey(key)) {
            widgetPool.get(key).add(widget);
        } else {
            List list = new ArrayList<>();
            list.add(widget);
            widgetPool.put(key, list);
        }
    }

    public int getHeaderHeight() {
        return headerHeight;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public int getFooterHeight() {
        return footerHeight;
    }

    public void setFooterHeight(int footerHeight) {
        this.footerHeight = footerHeight;
    }

    /**
     * 一个相对位置的属性
     */
    private static class RelativePosition {
        private String id;
        private int pageIndex;
        private double dX1;// x轴起始点
        private double dX2;// x轴结束点（对x方向重叠判断）
        private double dY1;// y轴起始点
        private double dY2;// y轴结束点
        private double rY1;// 实际排版的y起始点
        private double rY2;// 实际排版的y结束点
        private PrintAtPage atPage;

        RelativePosition(AbstractPrintWidget widget) {
            id = widget.getId();
            pageIndex = widget.getPageIndex();
            Rectangle rectangle = widget.getRectangle();
            // 横坐标计算
            dX1 = rectangle.getX();
            dX2 = dX1 + rectangle.getWidth();
            // 纵坐标
            dY1 = rectangle.getY();
            dY2 = dY1 + rectangle.getHeight();
            atPage = widget.getPrintAtPage();
        }

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }

        public int getPageIndex() {
            return pageIndex;
        }

        public void setPageIndex(int pageIndex) {
            this.pageIndex = pageIndex;
        }

        public double getdX1() {
            return dX1;
        }

        public void setdX1(double dX1) {
            this.dX1 = dX1;
        }

        public double getdX2() {
            return dX2;
        }

        public void setdX2(double dX2) {
            this.dX2 = dX2;
        }

        public double getdY1() {
            return dY1;
        }

        public void setdY1(double dY1) {
            this.dY1 = dY1;
        }

        public double getdY2() {
            return dY2;
        }

        public void setdY2(double dY2) {
            this.dY2 = dY2;
        }

        public double getrY1() {
            return rY1;
        }

        public void setrY1(double rY1) {
            this.rY1 = rY1;
        }

        public double getrY2() {
            return rY2;
        }

        public void setrY2(double rY2) {
            this.rY2 = rY2;
        }

        public PrintAtPage getAtPage() {
            return atPage;
        }

        public void setAtPage(PrintAtPage atPage) {
            this.atPage = atPage;
        }
    }

    public int getStartPage() {
        return startPage;
    }
}
