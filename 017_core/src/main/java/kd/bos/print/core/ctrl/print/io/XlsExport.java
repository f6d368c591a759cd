/*
 * Exports print papers to an .xlsx workbook streamed through POI's SXSSF. begin opens the output,
 * either the stream given at construction or a file named from the prefix, and creates the
 * translator. exportPaper translates each paper and hands it to the output helper, and end
 * finalizes and writes the workbook, then closes the stream. A failure in begin sets _inValid,
 * which turns exportPaper and end into no-ops.
 */
package kd.bos.print.core.ctrl.print.io;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.print.core.ctrl.exception.ExportException;
import kd.bos.print.core.ctrl.print.KDPrinter;
import kd.bos.print.core.ctrl.print.xls.R1PrintV2XExporter;
import kd.bos.print.core.ctrl.print.xls.output.OutputHelper;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;
import kd.bos.print.core.model.ui.component.Paper;

import org.apache.log4j.Logger;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;

public class XlsExport extends AbstractExport
{

	/**
	 * Indents passed unchanged to the helper for every paper and again in end; the stream
	 * constructors use 10 and 5.
	 */
	private int _horIndetion;

	private int _verIndetion;

	/**
	 * Set when the file cannot be opened or the translator cannot be created; once set, the export
	 * produces nothing.
	 */
	private boolean _inValid = false;

	private OutputStream _os;

	private R1PrintV2XExporter _exporter = null;

	private OutputHelper _helper;

	private Workbook _wb;

	private Logger _log = Logger.getLogger(getClass());
	
	private final static String XLS_SUFFIX = "xlsx";
	
	public XlsExport(int horIndetion, int verIndetion)
	{
		super();

		this._horIndetion = horIndetion;
		this._verIndetion = verIndetion;
		
		// Keeps a window of 5000 rows in memory and flushes older rows to temporary files, which
		// dispose in end removes.
		_wb = new SXSSFWorkbook(5000);
		this._helper = new OutputHelper(_wb);

		
	}

	public XlsExport(OutputStream _os)
	{
		this(10, 5);
		this._os = _os;
	}

	/**
	 * The parameters "turnoffpaging" and "removemargin" of the spreadsheet print go to the output
	 * helper of this workbook.
	 */
	public XlsExport(OutputStream os, Map<String, Object> para)
	{
		this(10, 5);
		// Replaces the helper built by this(10, 5) with one that carries the parameters.
		this._helper = new OutputHelper(_wb, para);
		this._os = os;
	}

	@Override
	public void begin(String fileNamePre, KDPrinter printer)
	{

		if (this._os == null)
		{
			_log.info(ResManager.loadKDString("导出开始时间：","XlsExport_0","bos-print-core",new Object[0]) + System.currentTimeMillis() + "ms");
			String des = fileNamePre;
			// Appends the suffix when missing: report becomes report.xlsx, and report. also
			// becomes report.xlsx.
			if (!des.endsWith(XLS_SUFFIX))
			{
				if (!des.endsWith("."))
				{
					des += ".";
				}
				des += XLS_SUFFIX;
			}
			File destFile = new File(des);
			try
			{
				this._os = new FileOutputStream(destFile);
			}
			catch (FileNotFoundException e)
			{
				this._inValid = true;
				_log.error("xls导出异常", e);
			}
		}

		if (this._inValid)
		{
			return;
		}

		try
		{
			this._exporter = new R1PrintV2XExporter();
		}
		catch (ExportException e)
		{
			this._inValid = true;
			_log.error(ResManager.loadKDString("初始化文件丢失","XlsExport_1","bos-print-core",new Object[0]), e);
		}
	}

	@Override
	protected void exportPaper(Paper paper, String fileNamePre, int index)
	{
		if (this._inValid)
		{
			return;
		}
		// The translated node is cast to XlsPaper, so any other node type throws
		// ClassCastException.
		XlsPaper node = (XlsPaper) this._exporter.translate(paper,null);
		this._helper.handPaper(node, this._horIndetion, this._verIndetion);
	}

	@Override
	public void end()
	{
		if (this._inValid)
		{
			return;
		}

		try
		{
			// endOutput must run before the workbook is written. A failure to write it reaches the
			// caller. The stream is then closed, including one passed to the constructor.
			_helper.endOutput(_horIndetion,_verIndetion);
			_wb.write(_os);

			this._os.flush();
			if (_wb instanceof SXSSFWorkbook)
			{
				((SXSSFWorkbook) _wb).dispose();
			}
			_wb = null;
			_helper.clearStyleMap();
			_log.info(ResManager.loadKDString("导出结束时间：","XlsExport_2","bos-print-core",new Object[0]) + System.currentTimeMillis() + "ms");
		}
		catch (IOException e)
		{
			_log.error("xls导出异常", e);
			throw new KDException(e, new ErrorCode("print-exception", "%s"), new Object[] {e.getMessage()});
		}
		finally
		{
			try
			{
				this._os.close();
			}
			catch (IOException e)
			{
				_log.error("xls导出异常", e);
			}
		}

	}
}
