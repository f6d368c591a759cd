/*
 * Exports print papers into one streaming xlsx workbook. begin opens the target file when no
 * stream was supplied and creates the translator. exportPaper translates each paper and hands it
 * to the output helper, and end finalizes the helper, writes the workbook and closes the stream.
 * The calls must run in that order, and a failure in begin turns the other two into no-ops.
 */
package com.dornemex.bos.ctrl.print.io;

import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.model.ui.component.Paper;
import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.rmi.server.ExportException;
import java.util.Map;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

/**
 * 单文件excel导出(xlsx)
 */
public class XlsExport extends AbstractExport {
	/**
	 * 水平缩进
	 */
	private int horIndetion;

	/**
	 * 垂直缩进
	 */
	private int verIndetion;

	/**
	 * Set when the target file cannot be opened or the translator cannot be made. begin stops early,
	 * and exportPaper and end then do nothing.
	 */
	private boolean inValid = false;

	/**
	 * 输出流,内部会执行flush,close
	 */
	private OutputStream os;

	private R1PrintV2XExporter exporter = null;

	private OutputHelper helper;

	/**
	 * WorkBook对象,内部会执行save
	 */
	private Workbook wb;

	private Logger log = org.apache.log4j.Logger.getLogger(this.getClass());

	private static final String XLS_SUFFIX = "xlsx";

	public XlsExport(int horIndetion, int verIndetion) {
		super();
		this.horIndetion = horIndetion;
		this.verIndetion = verIndetion;

		// Streaming workbook that keeps a window of 5000 rows in memory; the helper built on it
		// holds the styles cleared in end.
		wb = new SXSSFWorkbook(5000);
		helper = new OutputHelper(wb);
	}

	public XlsExport(OutputStream os) {
		// Default indents are 10 horizontally and 5 vertically.
		this(10, 5);
		this.os = os;
	}

	public XlsExport(OutputStream os, Map<String, Object> para) {
		this(10, 5);
		// Replaces the helper made by the delegated constructor with one that also receives the
		// parameters.
		helper = new OutputHelper(wb, para);
		this.os = os;
	}

	@Override
	public void begin(String fileNamePre, KDPrinter printer) {
		// A supplied stream is used as is; a file is opened from the name prefix only when there
		// is none.
		if (os == null) {
			log.info("导出开始时间：" + System.currentTimeMillis() + "ms");
			String des = fileNamePre;
			// Appends xlsx only when the name does not already end with it.
			if (!des.endsWith(XLS_SUFFIX)) {
				des += XLS_SUFFIX;
			}
			File destFile = new File(des);
			try {
				os = new FileOutputStream(destFile);
			} catch (FileNotFoundException e) {
				inValid = true;
				log.error("文件未找到", e);
			}
		}

		if (inValid)
			return;

		try {
			exporter = new R1PrintV2XExporter();
		} catch (ExportException e) {
			inValid = true;
			log.error("初始化文件丢失", e);
		}
	}

	@Override
	protected void exportPaper(Paper paper, String fileNamePre, int index) {
		if (inValid)
			return;
		// The translated paper is cast to XlsPaper before the helper lays it out with the indents.
		XlsPaper node = (XlsPaper) exporter.translate(paper, null);
		helper.handPaper(node, horIndetion, verIndetion);
	}

	@Override
	public void end() {
		if (inValid)
			return;
		try {
			helper.endOutput(horIndetion, verIndetion);
			// endOutput must finish before write. A failure to write reaches the caller. The stream
			// is closed here even when the caller supplied it.
			wb.write(os);
			os.flush();
			((SXSSFWorkbook) wb).dispose();
			wb = null;
			helper.clearStyleMap();
			log.info("导出结束时间：" + System.currentTimeMillis() + "ms");
		} catch (IOException e) {
			log.error("IO 异常", e);
			// IO failures are rethrown as a print exception that carries the original message.
			throw new KDException(e, new ErrorCode("print-exception", "%s"), new Object[] {e.getMessage()});
		} finally {
			try {
				os.close();
			} catch (IOException e) {
				log.error("IO 异常", e);
			}
		}
	}

}
