/*
 * Holds a report model together with per-run print settings (form id, primary key, PDF name,
 * watermark, plugin proxy) and the data visitors that resolve each data source. hookDataProvider
 * builds one R1PDataVisitor per data source, each delegating to the given provider, so
 * getDataVisitor and getImageByte work only after it; setFormId must come before it for the
 * main-form relay step to run.
 */
package kd.bos.print.core.execute;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.form.watermark.WaterMark;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.datasource.FormDataSource;
import kd.bos.print.core.data.datasource.MainDataSource;
import kd.bos.print.core.data.datasource.PrtDataSource;
import kd.bos.print.core.data.datasource.RefDataSource;
import kd.bos.print.core.model.designer.ReportModel;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.util.StringUtils;

public class RuntimeModel {
	private ReportModel reportModel;
	private HashMap<String, R1PDataVisitor> mapDataVisitor;
    private String formId;
	private Object pkId;
	private String pdfName;
	private WaterMark waterMark;

	private IPrintDataProvider dataProvider;

	private PrintPluginProxy pluginProxy;

	public RuntimeModel(ReportModel metadata) {
		this.reportModel = metadata;
	}

	public ReportModel getReportModel() {
		return reportModel;
	}

	/**
	 * Visitors are built only on the first call; later calls replace dataProvider, used by
	 * getImageByte, but keep the existing map and do not call setDelegate again.
	 */
	public void hookDataProvider(IPrintDataProvider dataProvider, Map<String, PrtDataSource> dsMap) {
		this.dataProvider = dataProvider;
		if (mapDataVisitor != null)
			return;
		mapDataVisitor = new HashMap<String, R1PDataVisitor>(16);

		dsMap.forEach((key, ds) -> {
			R1PDataVisitor dataVisitor = new R1PDataVisitor(ds);
			dataVisitor.setDelegate(dataProvider);
			mapDataVisitor.put(key, dataVisitor);
			// 如果是子单据，则存储子单据的visitor
			if (ds instanceof FormDataSource) {
				List<PrtDataSource> childrenDs = ((FormDataSource) ds).getChildrenDs();
				// Child sources are keyed by their own names but share the parent form's visitor.
				for (PrtDataSource child : childrenDs) {
					mapDataVisitor.put(child.getDsName(), dataVisitor);
				}
			}
		});

		// Runs only when formId is set and keys a source in dsMap; each referenced source's form
		// id must also be a key in the map, since its visitor is used without a null check.
		if (StringUtils.isNotEmpty(formId)) {
			// 判断是否有数据源有间接关联到主单据
			MainDataSource mainDataSource = (MainDataSource) dsMap.get(formId);
			if (mainDataSource != null) {
				List<RefDataSource> allRefDataSource = mainDataSource.getAllRefDataSource();
				// 如果是引用子单据取值，需要将引用子单据设置主单据的visitor
				if (allRefDataSource != null && !allRefDataSource.isEmpty()) {
					R1PDataVisitor mainDataVisitor = mapDataVisitor.get(formId);
					allRefDataSource.forEach(item -> {
						// This local formId is the referenced source's form id, not the field.
						String formId = item.getFormId();
						mapDataVisitor.get(formId).hookRelayMainVisitor(mainDataVisitor);
					});
				}
			}
		}
	}

	private HashMap<String, R1PDataVisitor> getDataVisitors() {
		return mapDataVisitor;
	}

	/**
	 * Requires hookDataProvider to have run; before that the map is null.
	 */
	public R1PDataVisitor getDataVisitor(String dataSource) {
		return getDataVisitors().get(dataSource);
	}

	public byte[] getImageByte(String imageKey) {
		return dataProvider.getImageByte(imageKey);
	}

	public PrintPluginProxy getPluginProxy() {
		return pluginProxy;
	}

	public void setPluginProxy(PrintPluginProxy pluginProxy) {
		this.pluginProxy = pluginProxy;
	}

	public Object getPkId() {
		return pkId;
	}

	public void setPkId(Object pkId) {
		this.pkId = pkId;
	}

	public WaterMark getWaterMark() {
		return waterMark;
	}

	public void setWaterMark(WaterMark waterMark) {
		this.waterMark = waterMark;
	}

	public String getFormId() {
		return formId;
	}

	public void setFormId(String formId) {
		this.formId = formId;
	}

	public String getPdfName() {
		return pdfName;
	}

	public void setPdfName(String pdfName) {
		this.pdfName = pdfName;
	}

}
