/*
 * Keeps style attributes under string keys, filled from a document's Styles element, from the
 * controls of print metadata, or one style at a time. A second, reverse map from style to key lets
 * cacheStyle reuse the key of an equal style instead of minting a new one. Both maps are created
 * on first use.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.StyleParser;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.BaseControl;

import org.jdom.Element;

/**
 * 存储样式的缓存
 */
public class StyleCache {

	private HashMap styleCache;
	private HashMap styleCache2;
	/**
	 * Counter for generated keys: it starts at 0 and grows by one for each newly cached style, so
	 * keys come out as "0", "1", "2" and so on.
	 */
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
		return String.valueOf(styleID++);
	}

	public void cacheStyleFromXml(Element root) {
		Element nodeStyles = root.getChild("Styles", root.getNamespace());
		if (nodeStyles != null) {
			StyleParser.upgrade(nodeStyles);
			List listStyleNodes = nodeStyles.getChildren();
			Iterator it = listStyleNodes.iterator();
			while (it.hasNext()) {
				Element node = (Element) it.next();
				String strID = node.getAttributeValue("id");
				getCache().put(strID, StyleParser.parseSA(node));
			}
		}
	}

	public void cacheStyleFromMeta(PrintMetadata meta) {
		/*
		 * 添加竖线通用样式
		 */
		DivideModel model=new DivideModel();
		getCache().put("divideLineId",model.getSSA());
		
		Iterator<BaseControl<?>> it = meta.getItems().iterator();

		while (it.hasNext()) {

			BaseControl<?> ctrl = it.next();
			getCache().put(ctrl.getId(), StyleParser.parseSA(ctrl));
		}
	}

	public String cacheStyle(StyleAttributes sa) {

		// The lookup relies on the style's equals and hashCode. A style not yet seen gets the next
		// counter value, and both maps are updated together so the key-to-style and style-to-key
		// entries stay paired.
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
