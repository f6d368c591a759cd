/*
 * Runs the R1 print engine for a runtime model and turns each page it emits into entries of a
 * shared page list that printing code reads by index. generate builds an R1PrintEngine with an
 * inner EngineListener. The engine's callbacks fetch each finished page and handle it in one of
 * two ways: they append it directly, or, when paper economizing is on and cross printing is off,
 * they trim its blank edges, buffer it and merge several small pages onto one sheet-sized page.
 * endOutput flushes the buffer and closes the list. The listener set through setListener hears
 * when the first page arrives or when the run ends with none.
 */
package kd.bos.print.core.execute;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ExecuteService;
import kd.bos.print.core.ctrl.kdf.form2.ui.INotePageProvider;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.ctrl.print.control.PaperInfo;
import kd.bos.print.core.ctrl.print.printjob.IEconomizePrint;
import kd.bos.print.core.ctrl.print.util.KDPrinterUtils;
import kd.bos.print.core.ctrl.print.util.SyncPageList;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IR1PrintEngineListener;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.LabelCell;
import kd.bos.print.core.model.ui.component.Page;

public class R1PrintPageProvider implements INotePageProvider, IEconomizePrint {

    private static Log log = LogFactory.getLog(R1PrintPageProvider.class);

    private SyncPageList _logicPageList;
    private R1PrintEngine _engine;
    private boolean _isVerEconomizePage; //垂直拼纸
    private boolean _isHorEconomizePage; //水平拼纸
    private int _verDistance = 0; //垂直方向拼纸间隙距离,单位像素
    private int _horDistance = 0; //水平方向拼纸间隙距离,单位像素

    /**
     * Passed to each new engine in generate, so setPagesOfForceStop must be called before generate
     * to take effect.
     */
    private int _forceStopPages = 0;
    /**
     * Decides whether endPageOutput merges pages: with it set, pages pass through unmerged and
     * isEconomizePaper reports economizing instead.
     */
    private boolean _isCrossPrint = false;
    private DelayVarProvider _delayVarProvider;

    private INotePageProvider.INotePageProviderListener _listener;

    /**
     * Creates the page list lazily on first use, so get, addPage, finish and clearTempFile share
     * one instance; the IOException its constructor may throw is logged and rethrown as a
     * KDException.
     */
    private SyncPageList getLogicList() {
        if (_logicPageList == null) {
            try {
                _logicPageList = new SyncPageList(10);
            } catch (IOException ex) {
                log.error(ex);
                throw new KDException(ex, new ErrorCode("print-exception", "%s"), new Object[]{"where cause new page"});

            }
        }
        return _logicPageList;
    }

    /**
     * Reports 0 while the list has not been created yet, without creating it.
     */
    public int getPageCount() {
        if (_logicPageList != null) {
            return _logicPageList.size();
        } else {
            return 0;
        }
    }

    /**
     * Reads the economize flags and gaps from the report's R1PrintInfo before building the engine,
     * because the listener reads them while the engine runs; a gap keeps its previous value (0 at
     * first) when its flag is off.
     */
    public void generate(RuntimeModel runtimeModel, int pageWidth, int pageHeight) {
        R1PrintInfo r1Info = runtimeModel.getReportModel().getR1PrintInfo();
        _isVerEconomizePage = r1Info.isVerEconomizePaper();
        if (_isVerEconomizePage) {
            _verDistance = Util.lom2Pixel(r1Info.getVerPageSpace());
        }
        _isHorEconomizePage = r1Info.isHorEconomizePaper();
        if (_isHorEconomizePage) {
            _horDistance = Util.lom2Pixel(r1Info.getHorPageSpace());
        }

        EngineListener engineListener = new EngineListener(pageHeight, pageWidth);
        _engine = new R1PrintEngine(runtimeModel, engineListener);
        _engine.setPagesOfForceStop(_forceStopPages);
        _engine.setDelayVarProvider(getDelayVarProvider());
        try {
            _engine.execute(pageWidth, pageHeight);

        } catch (Exception e) {
            log.error("打印失败，详细信息：", e);
            String showMsg = "";
            String logMsg = "";
            StackTraceElement[] stackTrace = e.getStackTrace();
            Throwable cause = e.getCause();
            if (cause != null) {
                stackTrace = cause.getStackTrace();
                if (e instanceof R1PrintDataException) {
                    showMsg = ResManager.loadKDString("打印失败, 查询数据异常：", "R1PrintPageProvider_0", "bos-print-core", new Object[0]) + cause.getMessage();
                } else {
                    showMsg = ResManager.loadKDString("打印失败, 详细信息请查询日志：", "R1PrintPageProvider_1", "bos-print-core", new Object[0]) + cause.getMessage();
                }
            } else {
                cause = e;
                showMsg = ResManager.loadKDString("打印失败, 详细信息请查询日志：", "R1PrintPageProvider_1", "bos-print-core", new Object[0]) + cause.getMessage();
            }
            logMsg = Arrays.stream(stackTrace).map(trace -> trace.toString()).collect(Collectors.joining(" \n"));
            log.error("打印失败，堆栈信息：" + logMsg);

            log.error(showMsg);

            // When ExecuteService.isShowExp() is true the thrown message also carries the joined
            // stack trace; otherwise only the user-facing message is thrown, as a KDBizException.
            if (ExecuteService.isShowExp()) {
                throw new KDException(e, BosErrorCode.bOS, new Object[]{showMsg + "\n" + logMsg});
            }

            throw new KDBizException(e, BosErrorCode.bOS, new Object[]{showMsg});

        }

        // Reached only when execute returns normally; once this is cleared, forceStop has no
        // engine to stop.
        _engine = null;
    }

    /**
     * Closes the page list through finish, so get can report the end of pages, and tells the
     * listener if nothing was produced.
     */
    public void errorForceStopped() {
        finish();
    }

    /**
     * Has an effect only while _engine is set, which generate clears after a successful run.
     */
    public void forceStop() {
        if (_engine != null) {
            _engine.forceStop();
        }
    }

    public void setPagesOfForceStop(int n) {
        _forceStopPages = n;
    }

    public void setCrossPrint(boolean isCrossPrint) {
        _isCrossPrint = isCrossPrint;
    }

    private void addExceptionPromptPage(int pageWidth, int pageHeight, String prompt) {
        //创建页
        int w = Util.lom2Pixel(pageWidth);
        int h = Util.lom2Pixel(pageHeight);
        // Builds one page of the given size, converted from lom to pixels, holding a single
        // top-left wrapping label with the current date and the prompt, and appends it like any
        // engine page.
        StyleAttributes sa = Styles.getDefaultSA();
        sa.setHorizontalAlign(Styles.HorizontalAlignment.LEFT);
        sa.setVerticalAlign(Styles.VerticalAlignment.TOP);
        sa.setWrapText(true);
        Style style = Styles.getStyle(sa);

        LabelCell labelCell = new LabelCell();
        labelCell.setText("\r\n" + new Date()+"\r\n" + prompt);
        labelCell.setStyle(style);
        labelCell.setPainterBounds(0, 0, w, h);
        Page page = new Page();
        page.setPainterBounds(0, 0, w, h);
        page.addPainter(labelCell);
        addPage(page);
    }

    /**
     * Receives the engine's output callbacks and holds the buffer of trimmed pages waiting to be
     * merged; bodyHeight and bodyWidth are the sheet size converted from lom to print points.
     */
    private class EngineListener implements IR1PrintEngineListener {
        private float bodyHeight;
        private float bodyWidth;
        private List<Page> tempPages;
        private float remainHeight;
        private float remainWidth;

        public EngineListener(int bodyHeight, int bodyWidth) {
            tempPages = new ArrayList<>();
            this.bodyHeight = (float) KDPrinterUtils.lomToPrintPoint(bodyHeight);
            this.bodyWidth = (float) KDPrinterUtils.lomToPrintPoint(bodyWidth);
        }

        private List<Page> getTempPages() {
            return tempPages;
        }

        public void beginOutput() {
            log.info("Begin R1Print Engine.");
        }

        public void beginPageOutput(String id, int idx) {
            log.info("Begin page output, id:" + id + " , index: " + idx);
        }

        public void endPageOutput(String id, int idx) {
            Page pg = _engine.getOutputPage(idx);
            // In the economize case the page is trimmed and buffered, and the loop below lays out
            // all buffered pages row by row on one sheet; a merged page is emitted only when they
            // no longer fit.
            if (!_isCrossPrint && (_isVerEconomizePage || _isHorEconomizePage)) {
                cutPageBlankTail(pg);
                getTempPages().add(pg);
                log.debug("节纸打印，尝试拼纸张大里小的页。临时列表页数：" + getTempPages().size());
                remainHeight = bodyHeight;
                remainWidth = bodyWidth;
                int index = 0;
                boolean isOutput = false;
                float maxHeight = 0;
                // Each page takes its width and the horizontal gap off remainWidth, and the first
                // also takes its height and the vertical gap off remainHeight; without horizontal
                // economizing remainWidth is forced below zero, so every page starts a new row.
                for (int c = getTempPages().size(); index < c; index++) {
                    Page page = getTempPages().get(index);
                    maxHeight = Math.max(maxHeight, page.getHeight());
                    if (index == 0) {
                        remainWidth -= (page.getWidth() + _horDistance);
                        remainHeight -= (page.getHeight() + _verDistance);
                    }
                    if (_isHorEconomizePage) {
                        remainWidth -= page.getWidth();
                    } else {
                        remainWidth = -1;
                    }
                    // On a row overflow, vertical economizing subtracts the row's tallest page and
                    // the vertical gap and restarts the row with the current page's width; if
                    // height runs out, or vertical economizing is off, the layout is full.
                    if (remainWidth < 0) {
                        if (!_isVerEconomizePage) {
                            isOutput = true;
                            break;
                        }
                        remainHeight -= maxHeight;
                        if (remainHeight < 0) {
                            isOutput = true;
                            break;
                        }
                        maxHeight = 0;
                        remainHeight -= _verDistance;
                        remainWidth = bodyWidth - page.getWidth();
                    }
                    remainWidth -= _horDistance;
                }

                // ++index turns the index of the page where the overflow was found into a count,
                // so that page is included in the merged page; the rest stay buffered for the next
                // call.
                if (isOutput) {
                    log.debug("节纸打印，拼纸张大小的页成功。");
                    addPage(togetherPage(++index));
                }
            } else {
                addPage(pg);
            }
            log.info("End page " + idx + " output.");
        }

        public void endOutput() {
            // Pages still buffered after the last callback are merged into one final page
            // regardless of fit, then finish closes the list.
            if ((_isVerEconomizePage || _isHorEconomizePage) && getTempPages().size() > 0) {
                log.debug("R1Print执行结束，节纸打印，所有剩余的页拼成纸张大小的页输出。");
                addPage(togetherPage(getTempPages().size()));
            }
            log.info("End R1Print Engine.");
            finish();
        }

        //切掉白边
        private void cutPageBlankTail(Page page) {
            // 左上角为（0,0）坐标，不用统计最小值
            // 只计算最下方 看是否可以切掉底边
            // 只计算最右方 看是否可以切掉的右边
            float maxBottom = 0, maxRight = 0;
            for (Iterator it = page.getAllPainter().iterator(); it.hasNext(); ) {
                IPainter child = (IPainter) it.next();
                float bottom = child.getY() + child.getHeight();
                float right = child.getX() + child.getWidth();
                if (maxBottom < bottom) {
                    maxBottom = bottom;
                }
                if (maxRight < right) {
                    maxRight = right;
                }
            }
            // With no painters both maxima stay 0, so the page shrinks to zero size; a page is
            // only ever made smaller, never larger.
            if (maxBottom < page.getHeight()) {
                page.setHeight(maxBottom);
            }
            if (maxRight < page.getWidth()) {
                page.setWidth(maxRight);
            }
        }

        /**
         * Removes the first pageCounts pages from the buffer and returns the first one enlarged to
         * the full sheet, with the others added to it as painters at computed offsets; its trimmed
         * size is copied into pageNow first because resizing page1 would otherwise lose it.
         */
        private Page togetherPage(int pageCounts) {
            Page page1 = getTempPages().remove(0);
            Page pageNow = new Page();
            pageNow.setHeight(page1.getHeight());
            pageNow.setWidth(page1.getWidth());
            float addedX = page1.getWidth() + _horDistance;
            float addedY = page1.getY();
            float maxHeight = page1.getHeight();
            page1.setWidth(bodyWidth);
            page1.setHeight(bodyHeight);
            for (int i = 1; i < pageCounts; i++) {
                Page pageN = getTempPages().remove(0);
                // pageNow is the previously placed page, so row height uses the previous page's
                // size.
                maxHeight = Math.max(maxHeight, pageNow.getHeight());
                page1.addPainter(pageN);
                //判断是否水平放不下，如果可以放下，直接添加即可
                if (_isHorEconomizePage && addedX + pageN.getWidth() < bodyWidth) {
                    pageN.setX(addedX);
                }
                //如果是节纸的打印而且需要换行，重新定位pageN的位置
                if (_isVerEconomizePage && (!_isHorEconomizePage || addedX + pageNow.getWidth() > bodyWidth)) {
                    addedX = page1.getX();
                    addedY += maxHeight + _verDistance;
                    maxHeight = 0;
                }

                pageN.setY(addedY);
                addedX += (pageN.getWidth() + _horDistance);
                pageNow = pageN;
            }
            return page1;
        }
    }
    // info is not used
    public Page get(int index, PaperInfo info) {
        SyncPageList pageList = getLogicList();

        log.debug("Request get page, index: " + index);
        synchronized (pageList) {
            if (index >= pageList.getPageCount() && pageList.isCompleted()) {
                log.debug("No more pages, return null.");
                return null;
            }
            return pageList.getPage(index);
        }
    }

    public DelayVarProvider getDelayVarProvider() {
        if (_delayVarProvider == null) {
            _delayVarProvider = new DelayVarProvider();
        }
        return _delayVarProvider;
    }

    public void setListener(INotePageProviderListener l) {
        _listener = l;
    }

    /**
     * firstPagePrepared fires only when the list reaches exactly one page, that is, on the first
     * add.
     */
    private void addPage(Page page) {
        getLogicList().addPage(page);
        if (_listener != null && getLogicList().size() == 1) {
            _listener.firstPagePrepared();
        }
    }

    /**
     * cancelBeforeOutput fires only when the run closes the list without having added any page.
     */
    private void finish() {
        getLogicList().close();
        if (_listener != null && getLogicList().size() == 0) {
            _listener.cancelBeforeOutput();
        }
    }

    public int getHorSpace() {
        return _horDistance;
    }

    public int getVerSpace() {
        return _verDistance;
    }

    /**
     * True only with cross printing on, the case in which endPageOutput does not merge pages
     * itself; the flags are the ones read by generate.
     */
    public boolean isEconomizePaper() {
        return _isCrossPrint && (_isVerEconomizePage || _isHorEconomizePage);
    }

    public boolean isHorEconomizePaper() {
        return _isHorEconomizePage;
    }

    public boolean isVerEconomizePaper() {
        return _isVerEconomizePage;
    }

    /**
     * Destroys the list's storage; if no list exists yet, getLogicList creates one just to destroy
     * it.
     */
    public void clearTempFile() {
        getLogicList().destroy();
    }
}
