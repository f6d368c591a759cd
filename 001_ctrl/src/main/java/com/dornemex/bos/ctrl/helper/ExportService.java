/*
 * Turns old-style templates into output with the old engine. layOut reads each template's print
 * metadata into a report model, runs the engine over it with that template's provider, collects
 * the laid-out pages into an OldPageProvider, and adds one buffered print job per template to the
 * note printer's control. The export methods then hand that printer to its IO manager, which
 * writes a PDF, a workbook or a list of images. The thread's print context (font and user
 * services, language, page limit) must exist first; the constructor and ensureContext set it up.
 * The Excel options in para also decide whether margins are dropped.
 */
package com.dornemex.bos.ctrl.helper;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.OrientationRequested;

import com.dornemex.bos.ctrl.print.io.XlsExport;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel;
import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.dornemex.bos.ctrl.reportone.r1.print.designer.model.io.R1PrintXmlReader;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.R1PrintEngine;
import com.dornemex.bos.ctrl.reportone.r1.print.engine.RuntimeModel;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.exception.BosErrorCode;
import kd.bos.exception.KDBizException;
import kd.bos.exception.KDException;
import kd.bos.form.watermark.WaterMark;
import kd.bos.form.watermark.WaterMarkCache;
import kd.bos.license.api.ILicenseService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.print.api.PrintContext;
import kd.bos.print.core.ExecuteContext;
import kd.bos.print.core.ctrl.kdf.form2.ui.NotePrinter;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.config.PrintJobConfig;
import kd.bos.print.core.ctrl.print.config.attribute.FreeMediaSize;
import kd.bos.print.core.ctrl.print.config.attribute.MediaSizeNameExtend;
import kd.bos.print.core.ctrl.print.config.attribute.PageIntervalInfo;
import kd.bos.print.core.ctrl.print.io.AbstractExport;
import kd.bos.print.core.ctrl.print.io.PdfExport;
import kd.bos.print.core.ctrl.print.printjob.BufferPrintJob;
import kd.bos.print.core.ctrl.print.printjob.IPrintJob;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.model.R1PrintModelHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IR1PrintEngineListener;
import kd.bos.print.core.ctrl.swing.KDFont;
import kd.bos.print.core.model.ui.component.Canvas;
import kd.bos.print.core.model.ui.component.IPainter;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrintServiceProxy;
import kd.bos.print.core.service.PrtFont;
import kd.bos.print.service.provider.FontServiceProvider;
import kd.bos.print.service.provider.UserServiceProvider;
import kd.bos.service.ServiceFactory;

/**
 * The old engine's driver for old-style templates: each template (platform print metadata) is read
 * into the old report model, laid out page by page by the old engine with its data provider's rows,
 * and the pages of all templates go out as one PDF, one workbook or page images, through the print
 * framework's printer control.
 */
public class ExportService {
	private static final Log log = LogFactory.getLog(ExportService.class);
	/** The page limit of one run, as the new engine's. */
	private static final int PAGE_LIMIT = 8000;

	/**
	 * One note printer per service. Its printer control holds the jobs of the latest layOut, which
	 * clears it first.
	 */
	private final NotePrinter notePrinter = new NotePrinter();
	/**
	 * Null unless setPara was called. createXlsExport and the margin step of makePrintJobConfig
	 * both read it.
	 */
	private Map<String, Object> para;

	/**
	 * Sets up the print context of the thread (fonts, user, language, page limit) and puts the
	 * default font's file in the font folder, so the fonts are in place before rendering.
	 */
	public ExportService() {
		// Runs setContext every time, replacing any context the thread already has, unlike
		// ensureContext.
		setContext();
	}

	/** The print context, set up when the thread has none (fonts used outside a print run). */
	public static void ensureContext() {
		// The context is set only when the thread has no service proxy, or has one without a font
		// service. An existing proxy that has a font service is kept.
		PrintServiceProxy proxy = ExecuteContext.get().getServiceProxy();
		if (proxy == null || proxy.getFontService() == null) {
			setContext();
		}
	}

	private static void setContext() {
		// A fresh proxy gets the font service, with its default font set before registration, and
		// then the user service.
		PrintServiceProxy serviceProxy = new PrintServiceProxy();
		IFontService fontService = new FontServiceProvider();
		fontService.setDefaultFont(new PrtFont("宋体", "SimSun", "simsun.ttc"));
		serviceProxy.register(fontService);
		serviceProxy.register(new UserServiceProvider());
		ExecuteContext executeContext = ExecuteContext.get();
		executeContext.setServiceProxy(serviceProxy);
		// The language is null when the request has none. The same value goes to both the print
		// context and the execute context.
		String lang = RequestContext.get().getLang() == null ? null : RequestContext.get().getLang().toString();
		PrintContext.get().setLang(lang);
		executeContext.setLang(lang);
		executeContext.setPageLimit(PAGE_LIMIT);
		executeContext.setShowExp(false);
		// A missing default font file is only logged. Nothing here stops the export from going on.
		File defaultFont = KDFont.getFontFile(fontService.getDefaultFont());
		if (defaultFont == null || !defaultFont.exists()) {
			log.error("打印：默认字体文件不存在 " + fontService.getDefaultFont().getFontFileName());
		}
	}

	/** The Excel options: "turnoffpaging" (one sheet, no page breaks), "removemargin". */
	public void setPara(Map<String, Object> para) {
		this.para = para;
	}

	public Map<String, Object> getPara() {
		return para;
	}

	public void exportPdf(PrintMetadata meta, IPrintDataProvider provider, PrintStream ps) {
		// Wraps the single template and provider as one-element lists for the list form.
		exportPdf(Collections.singletonList(meta), Collections.singletonList(provider), ps);
	}

	/**
	 * One PDF of all templates, each with the provider of the same index, in order. The stream is
	 * closed at the end.
	 */
	public void exportPdf(List<PrintMetadata> metas, List<IPrintDataProvider> providers, PrintStream ps) {
		// The stream is closed in finally, so it is also closed when laying out or writing fails.
		// The exception still propagates.
		try {
			String name = layOut(metas, providers);
			getPrinter().getIOManager().exportToPdf(name, ps);
		} finally {
			ps.close();
		}
	}

	/**
	 * One workbook of all templates' pages (see setPara). The stream is closed at the end.
	 */
	public void exportXls(List<PrintMetadata> metas, List<IPrintDataProvider> providers, PrintStream ps) {
		try {
			String name = layOut(metas, providers);
			// Same order as exportPdf, but the workbook writer comes from createXlsExport, which a
			// subclass may override.
			getPrinter().getIOManager().export(createXlsExport(ps), name);
		} finally {
			ps.close();
		}
	}

	/** The writer of the workbook, with the Excel options. */
	protected AbstractExport createXlsExport(OutputStream os) {
		// Without setPara, the writer is built with no options map.
		return para == null ? new XlsExport(os) : new XlsExport(os, para);
	}

	/** The template's pages as images (96 dpi), one per paper. */
	public List<BufferedImage> exportJpg(PrintMetadata meta, IPrintDataProvider provider) {
		// The list is filled as the IO manager passes each paper to exportPaper. Nothing is closed
		// here.
		String name = layOut(Collections.singletonList(meta), Collections.singletonList(provider));
		ImageExport export = new ImageExport();
		getPrinter().getIOManager().export(export, name);
		return export.images;
	}

	protected KDPrinter getPrinter() {
		return notePrinter.getPrinter();
	}

	/**
	 * Lays out every template's pages into a print job of the printer control; the name of the
	 * output is the first template's.
	 */
	private String layOut(List<PrintMetadata> metas, List<IPrintDataProvider> providers) {
		// Templates and providers are paired by index, so lists of different sizes are refused
		// before the printer is touched.
		if (metas.size() != providers.size()) {
			throw new IllegalArgumentException("templates and data providers differ in number");
		}
		// Clearing drops the jobs of any earlier export by this service, so only these templates
		// go out.
		getPrinter().clear();
		String name = null;
		for (int i = 0; i < metas.size(); i++) {
			PrintMetadata meta = metas.get(i);
			IPrintDataProvider provider = providers.get(i);
			if (i == 0) {
				// The name is the first template's localized name, or null when it has none. Later
				// templates don't change it.
				name = meta.getName() == null ? null : meta.getName().getLocaleValue();
			}
			ReportModel model;
			try {
				// Any failure while reading the template is wrapped in a KDException carrying the
				// cause's message.
				model = new R1PrintXmlReader().read(meta);
			} catch (Exception e) {
				throw new KDException(e, BosErrorCode.bOS, "打印：读取模板失败 " + e.getMessage());
			}
			RuntimeModel runtimeModel = new RuntimeModel(model, provider, provider.getPluginProxy(),
					provider.getPageId(), null);
			R1PrintInfo pi = R1PrintModelHelper.getPrintInfo(model);
			DelayVarProvider delayVars = new DelayVarProvider();
			// The pages are fully laid out here, before the job exists. The job only receives the
			// finished provider.
			OldPageProvider pages = generate(runtimeModel, pi, delayVars);
			IPrintJob job = new BufferPrintJob();
			job.setPageProvider(pages);
			// The job's variant parser is the same DelayVarProvider that the engine was given
			// during layout.
			job.setVariantParser(delayVars);
			makePrintJobConfig(pi, job.getConfig());
			getPrinter().addPrintJob(job);
			// The watermark is set once per template, from that template's provider, in list
			// order.
			getPrinter().setWaterMark(waterMark(provider));
		}
		return name;
	}

	private OldPageProvider generate(RuntimeModel runtimeModel, R1PrintInfo pi, DelayVarProvider delayVars) {
		OldPageProvider pages = new OldPageProvider();
		// A one-element array lets the listener, created inside the engine's constructor call,
		// reach the engine once it is assigned.
		R1PrintEngine[] engine = new R1PrintEngine[1];
		engine[0] = new R1PrintEngine(runtimeModel, new IR1PrintEngineListener() {
			public void beginOutput() {
				log.info("Begin R1Print Engine (old).");
			}

			public void beginPageOutput(String id, int index) {
			}

			public void endPageOutput(String id, int index) {
				// Each page the engine finishes is fetched by its index and appended to the
				// provider in output order.
				pages.addPage(engine[0].getOutputPage(index));
			}

			public void endOutput() {
				log.info("End R1Print Engine (old).");
			}
		});
		engine[0].setDelayVarProvider(delayVars);
		// The engine is told to stop after PAGE_LIMIT pages.
		engine[0].setPagesOfForceStop(PAGE_LIMIT);
		Dimension dim = pi.getPrintableAreaSize();
		// For dynamic paper, the layout height is 10000 instead of the printable area's height.
		if (pi.isDynamicPaper()) {
			dim.height = 10000;
		}
		try {
			engine[0].execute(dim.width, dim.height);
		} catch (Exception e) {
			log.error("打印失败，详细信息：", e);
			// The user sees the cause's message when there is a cause, else the exception's own
			// message. The full trace goes only to the log.
			Throwable cause = e.getCause() == null ? e : e.getCause();
			throw new KDBizException(e, BosErrorCode.bOS, "打印失败, 详细信息请查询日志：" + cause.getMessage());
		}
		return pages;
	}

	/** The job's paper, orientation and margins from the template's print info (as the new engine's). */
	private void makePrintJobConfig(R1PrintInfo pi, PrintJobConfig pjc) {
		pjc.getPrintRequestAttributeSet().add(PageIntervalInfo.getDefault());
		int left = pi.getMarginLeft();
		int right = pi.getMarginRight();
		int top = pi.getMarginTop();
		int bottom = pi.getMarginBottom();
		// removemargin counts as on for a Boolean true, or for the text "true" in any case, or
		// "1". When it is on, all four margins become zero.
		if (para != null && Boolean.TRUE.equals(toBoolean(para.get("removemargin")))) {
			left = right = top = bottom = 0;
		}
		// Template margins are divided by 10 into whole millimetres with integer division: 155
		// gives 15 mm. A negative margin becomes 0.
		pjc.setLeftMargin(left < 0 ? 0 : left / 10, MediaSize.MM);
		pjc.setRightMargin(right < 0 ? 0 : right / 10, MediaSize.MM);
		pjc.setBodyTopMargin(top < 0 ? 0 : top / 10, MediaSize.MM);
		pjc.setBodyBottomMargin(bottom < 0 ? 0 : bottom / 10, MediaSize.MM);
		getPrinter().setDynamicPaper(pi.isDynamicPaper());
		// A custom width of 2100 gives 210.0 mm. Dynamic paper uses a height of 65535 mm instead
		// of the custom height.
		float width = pi.getCustomWidth() / 10.0F;
		float height = pi.isDynamicPaper() ? 65535.0F : pi.getCustomHeight() / 10.0F;
		// A media name is created for this job. If a free size is already known for that name, it
		// is resized to the template's dimensions; if no size is known, a new free size is made
		// for it.
		MediaSizeNameExtend media = MediaSizeNameExtend.create();
		MediaSize ms = MediaSize.getMediaSizeForName(media);
		if (ms instanceof FreeMediaSize) {
			((FreeMediaSize) ms).setXY(width, height, MediaSize.MM);
		} else if (ms == null) {
			new FreeMediaSize(width, height, MediaSize.MM, media);
		}
		pjc.addAttribute(media);
		// Only the orientation text LANDSCAPE, in any case, gives landscape. Anything else, null
		// included, gives portrait.
		pjc.addAttribute("LANDSCAPE".equalsIgnoreCase(pi.getOrientation()) ? OrientationRequested.LANDSCAPE
				: OrientationRequested.PORTRAIT);
	}

	private static Boolean toBoolean(Object v) {
		// Null stays null and a Boolean is kept as it is. Any other value is true only when its
		// text is "true" in any case or exactly "1", so "yes" and 1.0 give false while the integer
		// 1 gives true.
		return v == null ? null : Boolean.valueOf(v instanceof Boolean ? (Boolean) v : "true".equalsIgnoreCase(v.toString()) || "1".equals(v.toString()));
	}

	/** The licence's watermark text, else the form's watermark (as the new engine's). */
	private static WaterMark waterMark(IPrintDataProvider provider) {
		// The licence service may be absent. In that case, or when the licence type is blank, the
		// form's watermark is used.
		ILicenseService licenseService = (ILicenseService) ServiceFactory.getService(ILicenseService.class);
		String licenseType = licenseService == null ? null : licenseService.getLicenseType();
		if (StringUtils.isNotBlank(licenseType)) {
			WaterMark wm = new WaterMark();
			wm.setText(licenseType);
			wm.setTextType("1");
			wm.setType("1");
			wm.setPicture("");
			return wm;
		}
		// The form's watermark is looked up in the cache by the main entity type's name. With no
		// main entity type there is no watermark.
		return provider.getMainEntityType() == null ? null : WaterMarkCache.loadFromCache(provider.getMainEntityType().getName());
	}

	/** Papers drawn on images, 96 pixels an inch. */
	private static final class ImageExport extends AbstractExport {
		/**
		 * Converts points to pixels: 72 points to the inch become 96 pixels, a factor of about
		 * 1.333.
		 */
		private static final float SCALE = 96f / 72f;
		private final List<BufferedImage> images = new ArrayList<>();

		@Override
		public void begin(String fileNamePre, KDPrinter printer) {
			KDFont.setFormDrawing(true);
		}

		@Override
		protected void exportPaper(Paper paper, String fileNamePre, int index) {
			// A 595 by 842 point paper gives a 793 by 1123 image, since 595 × 1.333 rounds to 793
			// and 842 × 1.333 to 1123. A zero size still gives one pixel, because BufferedImage
			// refuses sizes below one.
			BufferedImage image = new BufferedImage(Math.max(1, Math.round(paper.getWidth() * SCALE)),
					Math.max(1, Math.round(paper.getHeight() * SCALE)), BufferedImage.TYPE_INT_RGB);
			Graphics2D g = image.createGraphics();
			try {
				g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
				// White is filled first because a TYPE_INT_RGB image starts out black.
				g.setColor(java.awt.Color.WHITE);
				g.fillRect(0, 0, image.getWidth(), image.getHeight());
				// Scaling after the fill lets every painter draw in points.
				g.scale(SCALE, SCALE);
				paintChildren(g, paper, paper.getPainterInfo());
			} finally {
				g.dispose();
			}
			images.add(image);
		}

		@Override
		public void end() {
		}

		private static void paint(Graphics2D g, IPainter painter, PainterInfo info) {
			// Each painter draws on its own copy of the graphics, so its translation doesn't carry
			// over to its siblings. The copy is disposed afterwards.
			Graphics2D pg = (Graphics2D) g.create();
			try {
				pg.translate(painter.getX(), painter.getY());
				// The view that the PDF export uses for this painter draws it. A canvas then draws
				// its children inside its own offset.
				PdfExport.getPainterView(painter).paint(pg, painter, info);
				if (painter instanceof Canvas) {
					paintChildren(pg, (Canvas) painter, info);
				}
			} finally {
				pg.dispose();
			}
		}

		private static void paintChildren(Graphics2D g, Canvas canvas, PainterInfo info) {
			// A copy is sorted, so the canvas's own list keeps its order. Lower layers are drawn
			// first and end up under higher ones, and the stable sort keeps painters of the same
			// layer in their listed order.
			List<IPainter> children = new ArrayList<>(canvas.getAllPainter());
			children.sort(Comparator.comparingInt(IPainter::getLayer));
			for (IPainter child : children) {
				paint(g, child, info);
			}
		}
	}
}
