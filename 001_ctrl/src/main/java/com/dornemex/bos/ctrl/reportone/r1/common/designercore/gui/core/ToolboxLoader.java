/*
 * Builds an ordered list of XML translators from a toolbox configuration stream. The stream is
 * parsed into a root element, and only a root named Toolbox, in any letter case, is walked. Each
 * Group child is visited in turn, then each child of that group, and an item is created by
 * reflection from its classname attribute and given its key attribute. Each created item goes to
 * an Initialize callback; the one implementation here ignores groups and appends the item
 * factory's translator to the list. Parse or class-loading failures are logged and give an empty
 * list or a skipped item instead of an exception.
 */
package com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.core;

import kd.bos.print.core.ctrl.common.util.StringUtil;
import com.dornemex.bos.ctrl.common.util.xml.XmlUtil;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.gui.toolbox.IToolboxItem;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.xmltrans.IObjectXmlTrans;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

import org.jdom.Element;
import org.jdom.JDOMException;

public class ToolboxLoader {
	
	private static final Log log = LogFactory.getLog(ToolboxLoader.class);

	/**
	 * Returns null after logging when the stream cannot be read or parsed, so the caller must
	 * check for null before walking the tree.
	 */
	private static Element readXml(InputStream is) {
		Element root = null;
		try {
			root = XmlUtil.loadXmlStream(is);
		} catch (IOException e) {
			log.error(e);
		} catch (JDOMException e) {
			log.error(e);
		}
		return root;
	}
	
	private interface Initialize {
		void initGroup(ToolboxGroup group);
		void initItem(ToolboxGroup group, IToolboxItem item);
	}
	
	@SuppressWarnings("unchecked")
	private static void initWithConfig(Element root, Initialize initer) {
		List<Element> groups = root.getChildren("Group");
		Iterator<Element> itGroups = groups.iterator();
		while (itGroups.hasNext()) {
			Element nodeGroup = itGroups.next();
			String title = nodeGroup.getAttributeValue("title");
			ToolboxGroup group = new ToolboxGroup();
			group.setTitle(title);
			initer.initGroup(group);
			// All children are taken whatever their tag name, so any element under a group is
			// treated as an item.
			List<Element> items = nodeGroup.getChildren();
			Iterator<Element> itItems = items.iterator();
			while (itItems.hasNext()) {
				Element nodeItem = itItems.next();
				String classname = nodeItem.getAttributeValue("classname");
				String key = nodeItem.getAttributeValue("key");
				IToolboxItem item = createItem(classname, key);
				if (item != null) {
					initer.initItem(group, item);
				}
			}
		}
	}
	
	private static IToolboxItem createItem(String classname, String key) {
		//加载Item对象
		Object obj = null;
		if (!StringUtil.isEmptyString(classname)) {
			try {
				// The class needs an accessible no-argument constructor; a missing class or any
				// construction error is logged and leaves obj null, so the item is skipped.
				obj = Class.forName(classname).newInstance();
			} catch (Exception e) {
				log.error(e);
			}
		}
		if (obj != null && obj instanceof IToolboxItem) {
			IToolboxItem item = (IToolboxItem)obj;
			item.setKey(key);
			return item;
		}
		return null;
	}
	
	private static class InitWhenExecute implements Initialize {
		private List list;
		public void setList(List list) {
			this.list = list;
		}
		public List getList() {
			return this.list;
		}
		
		public void initGroup(ToolboxGroup group) {
			//无操作
		}

		public void initItem(ToolboxGroup group, IToolboxItem item) {
			IObjectXmlTrans oxt = item.getAnObjectFactory().getXmlTrans();
			list.add(oxt);
		}
	}

	/**
	 * 根据xml描述的配置创建对象解析链，
	 * 这里创建对象并不存入到个对象工厂中，只在解析xml时使用。
	 */
	public static ArrayList createXmlTransChain(InputStream config) {
		log.info("创建对象解析链");
		ArrayList train = new ArrayList();
		Element root = readXml(config);
		if (root != null && "Toolbox".equalsIgnoreCase(root.getName())) {
			InitWhenExecute initer = new InitWhenExecute();
			initer.setList(train);
			initWithConfig(root, initer);
		}
		return train;
	}
	
}
