/*
 * Drives an R1 print run: the designed report page is translated into a widget tree, then executed
 * again and again, one physical page per loop pass, against the runtime model's data sources. Each
 * pass either continues widgets that did not finish on the previous page (pagination by object) or
 * moves the main data source to its next record. Executed pages wait in a queue until their
 * delayed values, such as page totals, are filled, and are then translated to view pages, reported
 * to the listener and stored for getOutputPage. The nested helpers route widget data access,
 * scripts, formulas and child execution back through this engine's runtime model and its shared
 * pagination state. A delay variable provider has to be set before execute, because execute fills
 * page totals through it.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IR1PrintEngineListener;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.ScriptSystemMethod;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.Page;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataExtend;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.data.DataParamSource;
import kd.bos.print.core.model.designer.IR1Page;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel;
import kd.bos.print.core.ctrl.reportone.r1.common.script.ScriptExecutor;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.model.R1PrintModelHelper;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintDataException;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.exporter.R1PrintW2VExporter;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.importer.R1PrintD2WImporter;
import kd.bos.print.core.model.widget.IAdjustHeightSupport;
import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.IDatasourceSupport.IDatasourceContext;
import kd.bos.print.core.model.widget.IPaginationSupport;
import kd.bos.print.core.model.widget.IPaginationSupport.IPaginationContext;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;
import kd.bos.print.core.model.widget.PWPage;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.PWDataGrid;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.datagrid.context.GridExecuteContext;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.layoutgrid.PWLayoutGrid;
import kd.bos.print.core.ctrl.script.miniscript.MiniScriptParseException;
import kd.bos.print.core.ctrl.script.miniscript.MiniScriptRuntimeException;
import kd.bos.print.core.ctrl.script.miniscript.ScriptResult;

import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import javax.swing.tree.TreePath;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.plugin.PrintServicePluginProxy;
import kd.bos.entity.property.DecimalProp;
import kd.bos.entity.property.LongProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.service.InteTimeZone;

public class R1PrintEngine {
	private static final String BOS_PRINT_ENGINE = "bos-print-engine";
	private static final String R_1_PRINT_ENGINE_1 = "R1PrintEngine_1";
	private static final String FILED = "  字段：";
	private static final String R_1_PRINT_ENGINE_2 = "R1PrintEngine_2";

	private RuntimeModel runtimeModel;
	private IR1PrintEngineListener listener;

	/**
	 * View pages produced by exportPage, stored at their page index; getOutputPage hands each one
	 * out once and then nulls its slot.
	 */
	private ArrayList outputPages = new ArrayList();
	/**
	 * Pages already executed but not yet exported, kept in execution order; a page stays here
	 * while it is unsure, that is, still waiting for a delayed value such as its page total.
	 */
	private ArrayList executedPages = new ArrayList();
	/**
	 * Widgets of the current page keyed by id, filled through markOutputId and passed to every
	 * script and formula run; execute clears it after each page.
	 */
	private HashMap outputWidgets = new HashMap();

	/**
	 * Shared record of which widgets still need another page and which finished widgets' contexts
	 * can be relived; executChildren writes it and execute reads it.
	 */
	private Pagination pagination;
	private IWidgetExecuteHelper executeHelper = new ExecuteHelper();

	// 表示被外部强迫中断生成
	private boolean forceStopField = false;
	/**
	 * Page count after which execute stops; 0 or less disables the limit.
	 */
	private int forceStopPages = 0;
	private static final Log log = LogFactory.getLog(R1PrintEngine.class);
	/**
	 * These statics are shared by every engine instance and by the static runFormula, and execute
	 * resets all three at its start. pageTotalIndex numbers the per-record total slots pageTotal1,
	 * pageTotal2 and so on.
	 */
	public static int pageTotalIndex = 1;
	public static boolean isReCountPageNumber = false;
	public static boolean isNewPageNumWhenEconomizePages = false;

	private ScriptExecutor scriptExecutor = new ScriptExecutor();

	private IFreshOutputRobber freshOutputRobber;

	/**
	 * 表示是否只有一个数据源
	 */
	private boolean isSingleDs;

	/**
	 * @param runtimeModel
	 *            本次输出使用的运行时模型。
	 * @param listener
	 */
	public R1PrintEngine(RuntimeModel runtimeModel, IR1PrintEngineListener listener) {
		this.runtimeModel = runtimeModel;
		this.listener = listener;
		executeHelper.setPluginProxy(runtimeModel.getPluginProxy());

		pagination = new Pagination();

		// 没有数据源时不设置主数据源。
		DataExtend[] dataExtends = getModel().getDataManager().getDataExtends();
		// With no data extends, mainDs stays null and isSingleDs stays false, so the main-source
		// tests in execute match no source.
		if (dataExtends.length > 0) {
			// 分析出主数据源
			DataExtend mainDs = analyseMainDatasource(dataExtends);

			pagination.setMainDs(mainDs.getName());
			// isSingleDs decides whether an exhausted main source is relived during object
			// pagination.
			isSingleDs = dataExtends.length == 1;
		}
	}

	/**
	 * execute fills page totals through this provider, so it has to be set before execute runs.
	 */
	public void setDelayVarProvider(DelayVarProvider dpv) {
		((ExecuteHelper) executeHelper).setDelayVarProvider(dpv);
	}

	/**
	 * 要求立即中断本次输出。
	 */
	public void forceStop() {
		forceStopField = true;
	}

	/**
	 * 强制在若干页生成后中断生成。
	 */
	public void setPagesOfForceStop(int n) {
		forceStopPages = n;
	}

	private boolean isForceStop(int pageIndex) {// 根据页码控制强制终止
		// Example: after setPagesOfForceStop(5) the loop breaks once its page index reaches 5;
		// that index is the loop's running counter, which execute resets to 0 at each new main
		// record.
		return forceStopField || ((forceStopPages > 0) && (pageIndex >= forceStopPages));
	}

	private RuntimeModel getRuntimeModel() {
		return runtimeModel;
	}

	private ReportModel getModel() {
		return runtimeModel.getReportModel();
	}

	private R1PrintInfo GetPrintInfo() {
		return R1PrintModelHelper.getPrintInfo(getModel());
	}

	/**
	 * 取得输出结果，注意，每次只返回一页，且在返回后被清空。
	 * 
	 * @param index
	 * @return
	 */
	public Page getOutputPage(int index) {
		// Each slot is returned once and then nulled, so a second call for the same index gives
		// null; an index beyond the list throws IndexOutOfBoundsException.
		if (outputPages != null) {
			Page page = (Page) outputPages.get(index);
			outputPages.set(index, null);// 每次只能取一次。
			return page;
		}
		return null;
	}

	private PWPage importPage() throws R1PrintException {
		R1PrintD2WImporter d2w = null;
		// Importer construction failures are wrapped into R1PrintException, so callers handle a
		// single exception type.
		try {
			d2w = new R1PrintD2WImporter(getRuntimeModel().getPluginProxy(), getRuntimeModel().getPageId(),
					getRuntimeModel().getPkId());
		} catch (Exception e) {
			throw new R1PrintException(e);
		}
		IR1Page designPage = getModel().getPage();
		IPrintWidget widget = d2w.translate(designPage);

		// The translated root of the design page is taken to be a PWPage; the footer height is
		// copied so executWidget can keep grids above the footer.
		PWPage pwp = (PWPage) widget;
		// 页脚需要预留高度
		pwp.setFooterHeight(designPage.getFooterHeight());
		return pwp;
	}

	/**
	 * @param pageWidth
	 *            页宽
	 * @param pageHeight
	 *            页高
	 * @throws R1PrintException
	 */
	public void execute(int pageWidth, int pageHeight) throws R1PrintException {
		listener.beginOutput();

		PWPage page = importPage();
		// 开始执行，设置页序号为0
		
		
		boolean nextPageIndex = true;
		// pageIdx counts the pages of the current record, lastPageIndex holds its value from the
		// previous pass, and pageIndexBeforForceSetZero restores the count when the last record
		// ends right after a reset to 0.
		int pageIdx = 0;
		int lastPageIndex = 0;
		// Reset the shared statics: page numbers restart for each main record, and total slots
		// start again at pageTotal1.
		pageTotalIndex = 1;
		isNewPageNumWhenEconomizePages = true;
		isReCountPageNumber = true;  //按单据重新计算页码
		boolean isForceSetPageIndexZero = false;
		int pageIndexBeforForceSetZero = 0;
		boolean isChangeBillAfert = true;
		boolean isNewMainDataSource = false;
		boolean isNeedSumTotalPage=false;
		// 只要没人喊停，就继续纵向输出
		while (nextPageIndex) {
			if (isForceStop(pageIdx)) {
				log.info("外部原因迫使R1-Print引擎中断");
				break;
			}
			
			nextPageIndex = false;
			isNeedSumTotalPage=false;
			// Object pagination means some widget on the last page did not finish, so the next
			// page continues it instead of moving to the next record.
			boolean isPaginateByObject = getPagination().isPaginateByObject();
			if (isPaginateByObject) {
				isNewMainDataSource = false;
				nextPageIndex = true;
				log.debug("对象引起分页时的特殊处理，第" + (pageIdx + 1) + "页");

				Iterator it = getPagination().iteratorContext();
				while (it.hasNext()) {
					IPaginationContext context = (IPaginationContext) it.next();
					if (!(context instanceof IDatasourceContext)) {
						continue;
					}
					IDatasourceContext ctx = (IDatasourceContext) context;
					String ds = ctx.secondSpringDatasource();

					// An exhausted source is relived only on request: secondBirth also calls the
					// model's secondSpring for that source, a plain relive only lets the context
					// run again, and otherwise the context stays dead.
					if (getRuntimeModel().isEOF(ds)) {
						// 主数据源已到末尾时，仅在有多个数据源时强行复活其上下文。
						if (getPagination().isMainDs(ds)) {
							if (!isSingleDs) {
								log.debug(ds + "是主数据源，强行复活。");
								context.relive();
							}
							continue;
						}
						if (ctx.isRequestSecondBirth()) {
							log.debug(ds + "没数据，secondBirth.");
							context.relive();
							getRuntimeModel().secondSpring(ds);
						} else if (context.isRequestRelive()) {
							log.debug(ds + "没数据，relive.");
							context.relive();
						} else {
							log.debug(ds + "没数据，没要求复活。");
						}

					} else {

						// 若分页的对象是表格，而context的对象也是表格，同个数据源才继续，若执行的是其它表格，就不再执行它了。
						Object oo = getPagination().getPaginatingObject().get(0);
						// Grid contexts are not relived while a layout grid is being continued, or
						// while a data grid on a different source is being continued; non-grid
						// contexts that still have data are always relived.
						if ((oo instanceof PWLayoutGrid) && (context instanceof GridExecuteContext)
								|| ((context instanceof GridExecuteContext) && ((oo instanceof PWDataGrid)
										&& (((PWDataGrid) oo).getDatasource().equals(((GridExecuteContext) context)
												.getGrid().getDatasource())) == false))) {
							continue;
						}
						// 有数据，复活
						log.debug(ds + "有数据，relive.");
						context.relive();

					}

				}
			} else {
				// 当主数据源有下一项时
				String ds = getPagination().getMainDs();
				// No widget is pending: advance the main source one record and relive every
				// finished context so the whole page runs for that record; with no further record
				// nothing advances and the loop ends after this pass.
				if (getRuntimeModel().hasNext(ds)) {
					getRuntimeModel().next(ds);
					nextPageIndex = true;
					getPagination().reliveAll();
					// 移到了主数据源的下一条记录
					isNewMainDataSource = true;
				} else {
					nextPageIndex = false;
				}
			}

			// When the data ends right after pageIdx was set to 0 for the next record, restore the
			// finished record's page count; otherwise pageIdx 0 would output one extra page and
			// the final total would read 0.
			if (!nextPageIndex && isForceSetPageIndexZero) {
				pageIdx = pageIndexBeforForceSetZero;
			}
			// 有下一页，或还没有输出过页时，输出一页
			if (nextPageIndex || pageIdx == 0) {
				// isNewMainDataSource stays true until the next object-paginated pass, so
				// numbering restarts only on the first page of a record.
				if (isReCountPageNumber && isNewMainDataSource) {
					pageIdx = 0;
					lastPageIndex = 0;
				}
				// 输出页起始
				listener.beginPageOutput(page.getId(), pageIdx);

				getPagination().resetStateAll();
				// The page takes the current index, and pageIdx then holds the number of pages
				// done for this record, e.g. 1 after the first page.
				page.setPageIndex(pageIdx++);
				int tempPageIdx = pageIdx; //自增后的页序号


				// 设定页序页数扩展标记
				page.updatePageNumberOfLongPageMode(!isPaginateByObject);

				// Pages go through execution, then the queue, then export; export stops at the
				// first page still waiting for a value, so page order is kept.
				PWPage executedPage = executePage(page, pageWidth, pageHeight);
				executedPages.add(executedPage);
				exportPage(true);
				// Ids are per page: scripts on the next page see only the widgets marked while
				// that page executes.
				this.outputWidgets.clear();
				// This tests the pagination state left by the page just executed, not the state
				// checked at the top of the pass.
				if (pagination.isPaginateByObject()) {
					nextPageIndex = true;
					isChangeBillAfert = false;
					if(!isNewMainDataSource && pageIdx == 0) {
						isNeedSumTotalPage = true;
					}
				}else {
					isChangeBillAfert = true;
					isNeedSumTotalPage = true;
					if(pageIdx == 0 && isNewMainDataSource) {
						pageIdx = 1;
					}else if(pageIdx == 0) {
						pageIdx = tempPageIdx;
					}else {
						 // Last page of a record in a run that goes on: save its count and set
						 // pageIdx to 0 so the next record starts at 0. Example: a record spread
						 // over 3 pages leaves pageIdx 3, which is saved before the reset to 0.
						 if (nextPageIndex && isChangeBillAfert && isNewPageNumWhenEconomizePages) {
							 pageIndexBeforForceSetZero = pageIdx;
							 isForceSetPageIndexZero = true;
							 pageIdx = 0;
							}
					}
					
				}

				// 需要统计总页数时，填充当前单据的总页数
				if(isNeedSumTotalPage) {
					// Example, continuing: after the reset pageIdx is 0 and lastPageIndex is 2
					// from the previous pass, so pageTotal1 gets 2+1=3; a one-page record has
					// lastPageIndex 0 and gets 1. Each filled slot advances pageTotalIndex,
					// matching the slot that runFormula wrote into that record's pages.
					if(isReCountPageNumber || (isChangeBillAfert && isNewPageNumWhenEconomizePages)) {
						if(pageIdx == 0 && lastPageIndex != 0) {
							executeHelper.getDelayVarProvider().fillValue("pageTotal" +pageTotalIndex, new Variant(lastPageIndex +1));
						}else if(pageIdx == 0 ) {
							executeHelper.getDelayVarProvider().fillValue("pageTotal" +pageTotalIndex, new Variant(pageIdx +1));
						}else {
							executeHelper.getDelayVarProvider().fillValue("pageTotal" +pageTotalIndex, new Variant(pageIdx));
				
						}
						pageTotalIndex++;
					}
				}
				
				// Kept for the next pass, where it supplies the record's last page number once
				// pageIdx has just been reset.
				lastPageIndex = pageIdx;
			} 
			// Without pending widgets the loop condition decides; with pending widgets the loop
			// always runs another pass.
			if (!getPagination().isPaginateByObject()) {
				continue;
			}
			nextPageIndex = true;
		}

		// 如果是被外部强迫停止的，则不需要进入
		if (!isForceStop(pageIdx)) {
			executeHelper.getDelayVarProvider().fillValue("pageTotal", new Variant(pageIdx));
			page.updatePageNumberOfLongPageMode(true);
			exportPage(true);
			if (!executedPages.isEmpty()) {
				exportPage(false);
				log.error("@@ 等待填充值的页未得到填充值，这是R1Print引擎的错误！页依然输出，但待填充处为空。@@");
			}
		}
		listener.endOutput();
	}

	private PWPage executePage(PWPage page, int pageWidth, int pageHeight) throws R1PrintException {
		// The page size is set before execution because children take their container height and
		// width from the page's rectangle.
		page.getRectangle().setSize(pageWidth, pageHeight);
		// 在paper上执行拉伸、分页等动作。
		PWPage executedPage = (PWPage) page.execute(executeHelper);
		// 执行完才丢弃多余的数据。
		executeHelper.getDataContext().removeOverdoData(executedPage);
		return executedPage;
	}

	private void exportPage(boolean checkUnsure) throws R1PrintException {

		// 遇到尚未确定的页时停止导出
		int index = 0;
		// Pages are only read in this loop; the index exported ones are removed from the front
		// afterwards, leaving the first unsure page and those after it queued.
		int c = executedPages.size();
		for (; index < c; index++) {
			PWPage page = (PWPage) executedPages.get(index);
			if (checkUnsure && page.isUnsure()) {
				break;
			}
			if (freshOutputRobber != null) {
				// The robber is given each page just before it is translated into a view page.
				freshOutputRobber.rob(page);
			}
			// 导出页
			R1PrintW2VExporter w2v = null;
			try {
				w2v = new R1PrintW2VExporter();
			} catch (ExportException e) {
				throw new R1PrintException(e);
			}
			IPainter viewPage = w2v.translate(page);
			// add(index, value) inserts at the page's index and shifts later entries; it throws
			// IndexOutOfBoundsException when that index is larger than the list size.
			outputPages.add(page.getPageIndex(), viewPage);
			listener.endPageOutput(page.getId(), page.getPageIndex());
		}
		for (int i = 0; i < index; i++) {
			executedPages.remove(0);
		}
	}

	/**
	 * Picks the main source: an extension flagged as main wins; otherwise the first one, in array
	 * order, that has no parameter sources or whose first parameter source from the map names
	 * referenced data; otherwise the first one. Example: [A with a blank reference, B without
	 * parameters] gives B. The array must not be empty.
	 */
	private DataExtend analyseMainDatasource(DataExtend[] exts) {
		for (int i = 0; i < exts.length; i++) {
			DataExtend dataExt = exts[i];
			if (dataExt.isMainDS())
				return dataExt;
		}
		for (int i = 0; i < exts.length; i++) {
			DataExtend dataExt = exts[i];
			if (dataExt.getParamSources().values().isEmpty()) {
				return dataExt;
			}
			Iterator<DataParamSource> paramSources = dataExt.getParamSources().values().iterator();
			if (paramSources.hasNext()) {
				DataParamSource dps = paramSources.next();
				if (StringUtils.isNotBlank(dps.getReferenceDataName())) {
					return dataExt;
				}
			}
		}
		return exts[0];
	}

	private Pagination getPagination() {
		return this.pagination;
	}

	/**
	 * Holds the main source name, the widgets that still need another page (without duplicates),
	 * and the contexts of finished widgets that can be relived or reset between pages;
	 * executChildren moves each widget's entry between the two lists.
	 */
	private static class Pagination {
		private String mainDs;
		private ArrayList paginatingObject = new ArrayList();
		private ArrayList contexts = new ArrayList();

		public void setMainDs(String ds) {
			this.mainDs = ds;
		}

		public String getMainDs() {
			return mainDs;
		}

		public boolean isMainDs(String compareDs) {
			return StringUtils.equals(getMainDs(), compareDs);
		}

		public ArrayList getPaginatingObject() {
			return paginatingObject;
		}

		public void addPaginatingObject(IPaginationSupport obj) {
			if (!paginatingObject.contains(obj))
				paginatingObject.add(obj);
		}

		public void removePaginatingObject(IPaginationSupport obj) {
			paginatingObject.remove(obj);
		}

		public boolean isPaginateByObject() {
			return !paginatingObject.isEmpty();
		}

		/**
		 * True only when exactly one widget is pending and that widget is bound to the main
		 * source.
		 */
		public boolean isMainDsPaginate() {
			if (paginatingObject.size() == 1) {
				Object obj = paginatingObject.get(0);
				if (obj instanceof IDatasourceSupport) {
					return isMainDs(((IDatasourceSupport) obj).getDatasource());
				}
			}
			return false;
		}

		public void registerContext(IPaginationContext context) {
			if (!contexts.contains(context)) {
				contexts.add(context);
			}
		}

		public void unregisterContext(IPaginationContext context) {
			if (contexts.contains(context)) {
				contexts.remove(context);
			}
		}

		/**
		 * Iterates the live list, so callers must not register or unregister contexts while
		 * iterating.
		 */
		public Iterator iteratorContext() {
			return contexts.iterator();
		}

		public void reliveAll() {
			Iterator it = contexts.iterator();
			while (it.hasNext()) {
				IPaginationContext context = (IPaginationContext) it.next();
				context.relive();
			}
		}

		public void resetStateAll() {
			Iterator it = contexts.iterator();
			while (it.hasNext()) {
				IPaginationContext context = (IPaginationContext) it.next();
				context.resetState();
			}
		}
	}

	/**
	 * Routes widget data reads to the runtime model. R1PrintDataException is logged and turned
	 * into a fallback: null for values and types, false for boolean tests, and -1 for position and
	 * row count, so a failed read is logged instead of stopping the run.
	 */
	private class DataHelper implements IDataHelper {

		@Override
		public Variant getFieldValue(String ds, String field) {
			try {
				return getRuntimeModel().getFieldData(ds, field);
			} catch (R1PrintDataException e) {
				StringBuilder sb = new StringBuilder(ResManager.loadKDString("取字段值发生异常。", "R1PrintEngine_0", BOS_PRINT_ENGINE));
				sb.append(ResManager.loadKDString("数据源：", R_1_PRINT_ENGINE_1, BOS_PRINT_ENGINE));
				sb.append(ds);
				sb.append(ResManager.loadKDString("  字段：", R_1_PRINT_ENGINE_2, BOS_PRINT_ENGINE));
				sb.append(field);

				log.error(sb.toString(), e);
				return null;
			}
		}

		/**
		 * Unlike getFieldValue, this returns the raw value held in the Variant.
		 */
		public Object getValue(String ds, String field) {
			try {
				Variant va = getRuntimeModel().getFieldData(ds, field);
				return va.getValue();
			} catch (R1PrintDataException e) {
				StringBuilder sb = new StringBuilder(ResManager.loadKDString("取字段值发生异常。", "R1PrintEngine_0", BOS_PRINT_ENGINE));
				sb.append(ResManager.loadKDString("数据源：", R_1_PRINT_ENGINE_1, BOS_PRINT_ENGINE));
				sb.append(ds);
				sb.append(ResManager.loadKDString("  字段：", R_1_PRINT_ENGINE_2, BOS_PRINT_ENGINE));
				sb.append(field);

				log.error(sb.toString(), e);
				return null;
			}
		}

		@Override
		public Object getFieldType(String ds, String field) {
			try {
				return getRuntimeModel().getFieldType(ds, field);
			} catch (R1PrintDataException e) {
				StringBuilder sb = new StringBuilder(ResManager.loadKDString("取字段类型发生异常。", "R1PrintEngine_3", BOS_PRINT_ENGINE));
				sb.append(ResManager.loadKDString("数据源：", R_1_PRINT_ENGINE_1, BOS_PRINT_ENGINE));
				sb.append(ds);
				sb.append(ResManager.loadKDString("  字段：", R_1_PRINT_ENGINE_2, BOS_PRINT_ENGINE));
				sb.append(field);

				log.error(sb.toString(), e);
				return null;
			}
		}

		@Override
		public Variant getPreviousRowFieldValue(String ds, String field) {
			try {
				return getRuntimeModel().getPreviousRowFieldData(ds, field);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return null;
			}
		}

		@Override
		public Variant getPropheticRowFieldData(String ds, String field) {
			try {
				return getRuntimeModel().getPropheticRowFieldData(ds, field);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return null;
			}
		}

		/**
		 * Only decimal and long properties count as numbers; a failed type lookup gives false.
		 */
		@Override
		public boolean isNumberField(String ds, String field) {
			Object type = null;
			try {
				type = getRuntimeModel().getFieldType(ds, field);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return false;
			}
			return type instanceof DecimalProp || type instanceof LongProp;
		}

		@Override
		public boolean hasNext(String ds) {
			try {
				return getRuntimeModel().hasNext(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return false;
			}
		}

		@Override
		public boolean next(String ds) {
			try {
				return getRuntimeModel().next(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return false;
			}
		}

		@Override
		public boolean isEOF(String ds) {
			try {
				return getRuntimeModel().isEOF(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return false;
			}
		}

		@Override
		public boolean isBOF(String ds) {
			try {
				return getRuntimeModel().isBOF(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return false;
			}
		}

		@Override
		public int getCurrentPositon(String ds) {
			try {
				return getRuntimeModel().getCurrentPositon(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return -1;
			}
		}

		@Override
		public int getRowsCount(String ds) {
			try {
				return getRuntimeModel().getRowsCount(ds);
			} catch (R1PrintDataException e) {
				log.error("", e);
				return -1;
			}
		}

		@Override
		public boolean isContextRelative() {
			return false;
		}
	}

	/**
	 * One helper is passed to every widget's execute on every page: it supplies the data helper,
	 * runs scripts and formulas against this page's outputWidgets, executes children, and carries
	 * the delay variable provider and data usage context.
	 */
	private class ExecuteHelper implements IWidgetExecuteHelper {
		private IDataHelper dataHelper = new DataHelper();
		private ScriptSystemMethod systemMethod;
		private DelayVarProvider delayVarProvider;
		private DataUsingContext dataUsingContext = new DataUsingContext();
		private PrintServicePluginProxy pluginProxy;

		@Override
		public PrintServicePluginProxy getPluginProxy() {
			return pluginProxy;
		}

		@Override
		public void setPluginProxy(PrintServicePluginProxy pluginProxy) {
			this.pluginProxy = pluginProxy;
		}

		@Override
		public IDataHelper getDataHelper() {
			return dataHelper;
		}

		@Override
		public void setDataHelper(IDataHelper dataHelper) {
			this.dataHelper = dataHelper;
		}

		/**
		 * Created once and bound back to this helper, so script system calls reach the same data
		 * helper and providers.
		 */
		private ScriptSystemMethod getSystemMethod() {
			if (systemMethod == null) {
				systemMethod = new ScriptSystemMethod();
				systemMethod.setExecuteHelper(this);
			}
			return systemMethod;
		}

		@Override
		public void markOutputId(IPrintWidget widget) {
			outputWidgets.put(widget.getId(), widget);

		}

		// type：1 前处理脚本，2 后处理脚本，3 后后处理脚本
		@Override
		public void runScript(IPrintWidget widget, int type) {
			String script = "";
			if (type == 1) {
				script = widget.getPreScript();
			} else if (type == 2) {
				script = widget.getScript();
			} else if (type == 3) {
				script = widget.getLastScript();
			}
			if (StringUtils.isNotBlank(script)) {
				try {
					// 拆出统计结束后执行的脚本
					String[] scripts = script.split("//<RunAfterStat>");
					if (scripts.length == 2) {
						script = scripts[0];
						widget.setLastScript(scripts[1]);
					}
					// Script errors are logged with the phase, widget id and script text and are
					// not rethrown, so the page still prints.
					getScriptExecutor().execute(script, getSystemMethod(), widget, outputWidgets);
				} catch (MiniScriptRuntimeException e) {

					StringBuilder sb = new StringBuilder();
					if (type == 1) {
						sb.append(ResManager.loadKDString("前处理", "R1PrintEngine_4", BOS_PRINT_ENGINE));
					} else if (type == 2) {
						sb.append(ResManager.loadKDString("后处理", "R1PrintEngine_5", BOS_PRINT_ENGINE));
					} else {
						sb.append(ResManager.loadKDString("后后处理", "R1PrintEngine_6", BOS_PRINT_ENGINE));
					}
					sb.append(ResManager.loadKDString("脚本解析错误，对象ID：", "R1PrintEngine_9", BOS_PRINT_ENGINE)).append(widget.getId());
					sb.append(ResManager.loadKDString("，脚本：", "R1PrintEngine_8", BOS_PRINT_ENGINE)).append(script);

					log.error(sb.toString(), e);
				} catch (MiniScriptParseException e) {
					StringBuilder sb = new StringBuilder();
					if (type == 1) {
						sb.append(ResManager.loadKDString("前处理", "R1PrintEngine_4", BOS_PRINT_ENGINE));
					} else if (type == 2) {
						sb.append(ResManager.loadKDString("后处理", "R1PrintEngine_5", BOS_PRINT_ENGINE));
					} else {
						sb.append(ResManager.loadKDString("后后处理", "R1PrintEngine_6", BOS_PRINT_ENGINE));
					}
					sb.append(ResManager.loadKDString("脚本解析错误，对象ID：", "R1PrintEngine_9", BOS_PRINT_ENGINE)).append(widget.getId());
					sb.append(ResManager.loadKDString("，脚本：", "R1PrintEngine_8", BOS_PRINT_ENGINE)).append(script);
					log.error(sb.toString(), e);
				}
			}
		}

		@Override
		public Object runFormula(IPrintWidget widget, String formula) {
			if (StringUtils.isNotBlank(formula)) {
				try {
					// The formula runs as an assignment to a fixed variable so its value can be
					// read from the script result; the variable is then removed from that result.
					String formulaResult = "r1printFormulaResult";
					StringBuilder process = new StringBuilder();
					process.append(formulaResult);
					process.append("=");
					process.append(formula);
					ScriptResult scriptResult = getScriptExecutor().execute(process.toString(), getSystemMethod(),
							widget, outputWidgets);
					Object result = scriptResult.getVar(formulaResult);
					scriptResult.delVar(formulaResult);

					// A result that contains a delay variable without being one is wrapped as a
					// variable sign, so it can be filled later, e.g. once page totals are known.
					if (result != null && !DelayVarProvider.isVar(result.toString())
							&& DelayVarProvider.isContainsVar(result.toString())) {
						return DelayVarProvider.makeVarSign(result.toString());
					}
					return result;
				} catch (MiniScriptRuntimeException e) {
					log.error("公式执行错误，对象ID：" + widget.getId(), e);
				} catch (MiniScriptParseException e) {
					log.error("公式解析错误，对象ID：" + widget.getId(), e);
				}
			}
			// Blank formulas and script errors both give null.
			return null;
		}

		@Override
		public void executChildren(IPrintWidgetContainer widgetContainer, IPrintWidgetContainer outputWidgetContainer)
				throws R1PrintException {
			if (!widgetContainer.hasChildren()) {
				return;
			}

			// Plain leaf widgets run at once in child order; widgets that can paginate or contain
			// others wait, and a child bound to the main source waits until after the others, so
			// it runs last.
			IPrintWidget childWithMainDs = null;
			// 依赖其它对象的等后面慢慢处理。
			List listLaterExec = new ArrayList();
			Iterator it = widgetContainer.getChildren().iterator();
			while (it.hasNext()) {
				IPrintWidget child = (IPrintWidget) it.next();
				// 提示超出纸张高度的对象
				if (widgetContainer instanceof PWPage) {
					if (child.getRectangle() != null && (child.getRectangle().getY() > widgetContainer.getRectangle().getHeight())) {
						log.info(String.format(ResManager.loadKDString("标识为%s的元素不在纸张范围内，请重新调整。", "R1PrintEngine_10", BOS_PRINT_ENGINE, new Object[0]), child.getId()));
					}
				}
				if (child instanceof IPaginationSupport || child instanceof IPrintWidgetContainer) {
					if (child instanceof IDatasourceSupport
							&& getPagination().isMainDs(((IDatasourceSupport) child).getDatasource())) {
						childWithMainDs = child;
					} else {
						listLaterExec.add(child);
					}
				} else {
					IPrintWidget outputChild = executWidget(outputWidgetContainer, child);
					outputWidgetContainer.addChild(outputChild);
				}
			}
			if (childWithMainDs != null) {
				listLaterExec.add(childWithMainDs);
			}
			// Cleared before the deferred run, so the flag reflects only children that remain
			// pending after this page.
			widgetContainer.getContext().setChildrenPaginating(false);

			if (!listLaterExec.isEmpty()) {
				Iterator itLaters = listLaterExec.iterator();
				while (itLaters.hasNext()) {
					IPrintWidget child = (IPrintWidget) itLaters.next();
					// Every deferred child is given the main source name before it executes.
					child.setMainDs(getPagination().getMainDs());
					IPrintWidget outputChild = executWidget(outputWidgetContainer, child);
					outputWidgetContainer.addChild(outputChild);

					// 只有分页对象才保留在分页表中。
					boolean paginationSupport = Boolean.FALSE;
					if (child instanceof IPaginationSupport) {
						paginationSupport = Boolean.TRUE;
						if (child instanceof PWDataGrid) {
							PWDataGrid pwDataGrid = (PWDataGrid) child;
							// A sub-grid that does not adjust its height is not tracked for
							// pagination, so it neither holds pages open nor gets relived.
							if (pwDataGrid.isSubGrid() && !child.getContext().isAdjustHeight()) {
								// 跳过
								paginationSupport = Boolean.FALSE;
							}
						}
					}
					if (paginationSupport) {
						IPaginationSupport ps = (IPaginationSupport) child;
						IPaginationContext context = (IPaginationContext) child.getContext();
						// A finished widget leaves the pending list, and its context is registered
						// and marked dead until execute relives it; an unfinished one stays
						// pending, its context is dropped from the relive list, and the parent is
						// flagged as having paginating children.
						if (ps.isOutputEnd()) {
							getPagination().removePaginatingObject(ps);
							getPagination().registerContext(context);
							context.dead();
						} else {
							getPagination().addPaginatingObject(ps);
							getPagination().unregisterContext(context);
							widgetContainer.getContext().setChildrenPaginating(true);
						}
					}

				}
			}
		}

		private IPrintWidget executWidget(IPrintWidgetContainer parent, IPrintWidget widget) throws R1PrintException {
			ExecuteContext context = widget.getContext();

			Rectangle rect = parent.getRectangle();
			int footerHeight = 0;
			if (parent instanceof PWPage) {
				footerHeight = ((PWPage) parent).getFooterHeight();
			}

			// 表格需扣除页脚高度
			if (widget instanceof PWDataGrid || widget instanceof PWLayoutGrid) {
				context.setContainerHeight(rect.height - footerHeight);
			} else {
				context.setContainerHeight(rect.height);
			}
			context.setContainerWidth(rect.width);
			// 设置由上层继承下去。
			context.setOwner(parent.getContext().getOwner());
			// Inside a height-adjusting parent the child takes the parent's adjust flag and limit;
			// anywhere else it does not adjust.
			if (parent instanceof IAdjustHeightSupport) {
				IAdjustHeightSupport ahs = (IAdjustHeightSupport) parent;
				context.setAdjustHeight(ahs.isAdjustHeight());
				context.setMaxHeightToAdjust(ahs.getMaxHeightToAdjust());
			} else {
				context.setAdjustHeight(false);
				if (widget instanceof PWDataGrid || widget instanceof PWLayoutGrid) {
					context.setMaxHeightToAdjust(rect.height - footerHeight);
				} else {
					// 除表格以外不能超过本身高度，即不能超过页和容器的高度。
					context.setMaxHeightToAdjust(rect.height);
				}

			}
			context.setOutputedParent(
					R1PrintEngine.createOutputedParent(parent.getOutputedParent(), parent));// 建立父元素树形

			context.passContextDataHelper(parent.getContext());

			// The widget returned here is what the caller adds to the output container.
			IPrintWidget outputWidget = widget.execute(this);

			return outputWidget;
		}

		@Override
		public DelayVarProvider getDelayVarProvider() {
			return delayVarProvider;
		}

		public void setDelayVarProvider(DelayVarProvider dvp) {
			delayVarProvider = dvp;
		}

		@Override
		public DataUsingContext getDataContext() {
			return dataUsingContext;
		}
	}

	// ////////////////
	// 以下为Widget各个工具
	// ////////////////

	public static void markOutputId(IWidgetExecuteHelper helper, List outputs) {
		// Each IPrintWidget in outputs is registered with the helper by its id; entries of any
		// other type are ignored.
		int c = outputs.size();
		for (int i = 0; i < c; i++) {
			Object obj = outputs.get(i);
			if (obj instanceof IPrintWidget) {
				helper.markOutputId((IPrintWidget) obj);
			}
		}
	}

	public static Object runFormula(IWidgetExecuteHelper helper, IPrintWidget widget, String target) {
		// Only text that starts with = or $ is a formula, and that marker character is stripped
		// before running; null or any other text gives null.
		if (target == null || (!target.startsWith("=") && !target.startsWith("$"))) {
			return null;
		}
		Object result = helper.runFormula(widget, target.substring(1));
		// Dates come back as text formatted in the system time zone, and they skip the page-total
		// rewrite.
		if (result instanceof Date) {
			// 按系统时区格式化
			InteTimeZone sysTz = InteTimeZone.getSysTimeZone();
			return sysTz.format((Date) result);
		}
		// Example: with pageTotalIndex 2, a result containing pageTotal is rewritten to
		// pageTotal2, the slot execute fills once this record's last page is known; String.replace
		// changes every occurrence.
		if (isReCountPageNumber == true || isNewPageNumWhenEconomizePages) {
			if (result != null && result.toString().indexOf("pageTotal") != -1) {
				result = result.toString().replace("pageTotal", "pageTotal" + pageTotalIndex);
			}
		}
		return result;
	}

	public void setFreshOutputRobber(IFreshOutputRobber robber) {
		this.freshOutputRobber = robber;
	}

	private ScriptExecutor getScriptExecutor() {
		// Lazy fallback; the field is already set when the engine is constructed.
		if (scriptExecutor == null) {
			scriptExecutor = new ScriptExecutor();
		}
		return scriptExecutor;
	}

	public static TreePath createOutputedParent(TreePath parentOfParent, IPrintWidget parent) {
		// Without a grandparent path the parent becomes the root; otherwise it is appended, giving
		// the chain from the page down to the widget's parent.
		if (parentOfParent == null) {
			return new TreePath(parent);
		}
		return parentOfParent.pathByAddingChild(parent);
	}

	/**
	 * Callback that receives each executed page just before it is translated into a view page.
	 */
	@FunctionalInterface
	public interface IFreshOutputRobber {
		void rob(PWPage page);

	}
}
