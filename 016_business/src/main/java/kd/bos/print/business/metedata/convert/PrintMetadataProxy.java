/*
 * Picks a metadata converter from a type string and forwards conversion calls to it. The
 * constructor resolves the converter once through the static lookup, and convert,
 * toDesignerMetadata and mergeMetedata all delegate to that one instance. Converters are shared
 * across proxies through a synchronized weak-keyed map keyed by the type string. Repeated lookups
 * of a type reuse one converter while its entry survives; an entry can be dropped once its key
 * string is no longer strongly referenced elsewhere, and the next lookup then builds a fresh
 * converter.
 */
package kd.bos.print.business.metedata.convert;

import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.exception.KDBizException;
import kd.bos.print.api.metedata.DesignerMetadata;
import kd.bos.print.api.metedata.LocaleValue;
import kd.bos.print.api.metedata.control.Barcode;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.api.metedata.control.HeaderFooter;
import kd.bos.print.api.metedata.control.Image;
import kd.bos.print.api.metedata.control.QRCode;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGrid;
import kd.bos.print.api.metedata.control.grid.datagrid.DataGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGrid;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridCell;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridColumn;
import kd.bos.print.api.metedata.control.grid.layoutgrid.LayoutGridRow;

public class PrintMetadataProxy <T extends Control>{

	private AbstractMetatataConvert<T> dataConvert;
	
	/**
	 * Shared cache of converters keyed by type string; the synchronized wrapper makes each single
	 * get or put thread-safe, and weak keys let idle entries be collected.
	 */
	private static Map<String, AbstractMetatataConvert> convertMap= Collections.synchronizedMap(new WeakHashMap<>(16));
	
	/**
	 * An unknown type makes getDataConvert throw, so a proxy is never built without a converter.
	 */
	public PrintMetadataProxy(String convertType) {
		AbstractMetatataConvert dataConvert = getDataConvert(convertType);
		this.dataConvert = dataConvert;
	}
	



	public T convert(Map<String, Object> sourceObj, String lang) {
		return dataConvert.convert(sourceObj, lang);
	}

	public DesignerMetadata toDesignerMetadata(T bean, String lang) {
		return dataConvert.toDesignerMetadata(bean, lang);
	}
	
	public Map<String, LocaleValue> mergeMetedata(Control control,
			Map<String, Map<String, Object>> localeValueMap, String lang) {
		return dataConvert.mergeMetedata(control, localeValueMap, lang);
	}




	/**
	 * Checks the cache first; on a miss it builds the converter for the type and caches it. Most
	 * control types reuse the generic bean-based converter with the matching bean class.
	 */
	public static AbstractMetatataConvert getDataConvert(String convertType) {
		AbstractMetatataConvert convert = convertMap.get(convertType);
		if (convert != null) {
			return convert;
		}
		if ("PrintMetadata".equals(convertType)) {
			convert = new PrintMetadataConvert();
		} else if ("Paper".equals(convertType)) {
			convert = new PaperConvert();
		} else if ("Text".equals(convertType)) {
			convert = new TextConvert();
		} else if ("RichText".equals(convertType)) {
			convert = new RichTextConvert();
		} else if ("Image".equals(convertType)) {
			convert = new BaseMetadataConvert<Image>(Image.class);;
		} else if ("Barcode".equals(convertType)) {
			convert = new BaseMetadataConvert<Barcode>(Barcode.class);;
		} else if ("Header".equals(convertType) || "Footer".equals(convertType)) {
			convert = new BaseMetadataConvert<HeaderFooter>(HeaderFooter.class);;
		} else if ("QRCode".equals(convertType)) {
			convert = new BaseMetadataConvert<QRCode>(QRCode.class);;
		} else if ("LayoutGrid".equals(convertType)) {
			convert = new BaseMetadataConvert<LayoutGrid>(LayoutGrid.class);;
		} else if ("DataRow".equals(convertType)) {
			convert = new BaseMetadataConvert<LayoutGridRow>(LayoutGridRow.class);;
		} else if ("DataColumn".equals(convertType)) {
			convert = new BaseMetadataConvert<LayoutGridColumn>(LayoutGridColumn.class);;
		} else if ("LayoutCell".equals(convertType)) {
			convert = new BaseMetadataConvert<LayoutGridCell>(LayoutGridCell.class);;
		} else if ("DataGrid".equals(convertType)) {
			convert = new BaseMetadataConvert<DataGrid>(DataGrid.class);;
		} else if ("DataCell".equals(convertType)) {
			convert = new BaseMetadataConvert<DataGridCell>(DataGridCell.class);;
		} else {
			// A null or unrecognised type ends here: the type is appended to the localized
			// message, so a null type shows as "null".
			throw new KDBizException(ResManager.loadKDString("获取转换服务异常，请检查数据合法性:", "PrintMetadataProxy_0", "bos-print-business", new Object[0]) + convertType);
		}
		// Only reached when a converter was built, so failing types are never cached.
		convertMap.put(convertType, convert);
		return convert;
	}
	
	

	
}
