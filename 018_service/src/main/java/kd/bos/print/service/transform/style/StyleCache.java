/*
 * Holds the styles used while turning print metadata into a report. Parsed page-control styles and
 * a divider-line style are stored by id. cacheStyle hands out numbered ids for other styles and
 * reuses the id of an equal style already stored.
 */
package kd.bos.print.service.transform.style;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.print.api.metedata.PrintMetadata;
import kd.bos.print.api.metedata.control.Control;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;

public class StyleCache {

	private HashMap styleCache;
	/**
	 * Reverse map from a style to its generated id, so styles that are equal share one id.
	 */
	private HashMap styleCache2;

	private int styleID;
	
	
	public HashMap getCache() {
		if (styleCache == null) {
			styleCache = new HashMap();
		}
		return styleCache;
	}

	private HashMap getCache2() {
		if (styleCache2 == null) {
			styleCache2 = new HashMap();
		}
		return styleCache2;
	}

	private String getStyleID() {
		// Ids run 0, 1, 2 and so on as strings, in the order new styles are cached.
		return String.valueOf(styleID++);
	}
	
	public void cacheStyleFromMeta(PrintMetadata meta) {

		List<List<Control>> pages = meta.getPages();

		DivideModel model = new DivideModel();
		// cacheStyleFromMeta always replaces the divider style, while cacheStyleFromPage adds it
		// only when it is absent, so either entry point leaves it present.
		getCache().put("divideLineId", model.getSSA());

		for (List<Control> page : pages) {
			cacheStyleFromPage(page);
		}

	}

	public void cacheStyleFromPage(List<Control> page) {

		DivideModel model = new DivideModel();
		if (!getCache().containsKey("divideLineId")) {
			StyleAttributes ssa = model.getSSA();
			getCache().put("divideLineId", ssa);
		}

		/**
		 * cache sub page style
		 */
		Iterator<Control> it =  page.iterator();
		while(it.hasNext()){
			Control ctrl = it.next();
			getCache().put(ctrl.getId(), StyleParser.parseSA(ctrl));
		}
	}

	// 返回样式的ID
	public String cacheStyle(StyleAttributes sa) {
		String key = (String) getCache2().get(sa);
		if (StringUtils.isBlank(key)) {
			key = getStyleID();
			getCache().put(key, sa);
			getCache2().put(sa, key);
		}
		return key;
	}

	public StyleAttributes getStyle(String key) {
		return (StyleAttributes) getCache().get(key);
	}

}
