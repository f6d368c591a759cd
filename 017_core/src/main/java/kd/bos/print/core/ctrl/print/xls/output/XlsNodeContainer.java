/*
 * Keeps finished XlsPaper pages in an in-memory list and hands them out one at a time, and can
 * rebuild an XlsPaper from an XML page record. The iterator works as a queue: next returns the
 * first page and remove drops it and lowers the count, so each next must be followed by remove or
 * hasNext stays true. On the XML side, toElement parses bytes, toPaper reads the page settings and
 * rebuilds each child through toNode, and parseCommon applies bounds, style key and layer.
 * reachLimit opens a buffer file and stream when the count equals the limit, and clear closes them
 * and empties the list.
 */
package kd.bos.print.core.ctrl.print.xls.output;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Iterator;
import java.util.List;

import javax.swing.ImageIcon;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.print.util.TempFileUtil;
import kd.bos.print.core.ctrl.print.xls.widget.IXlsNode;
import kd.bos.print.core.ctrl.print.xls.widget.XlsImageCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsLabelCell;
import kd.bos.print.core.ctrl.print.xls.widget.XlsPaper;

import org.apache.log4j.Logger;
import org.jdom.Document;
import org.jdom.Element;
import org.jdom.JDOMException;
import org.jdom.input.SAXBuilder;
import org.jdom.output.XMLOutputter;

public class XlsNodeContainer {
	
	/**
	 * 内存限制数
	 */
	private int _limit = 10;

	/**
	 * 单页对象缓存
	 */
	private List _nodeCache;

	/**
	 * 内存单页个数
	 */
	private int _size = 0;

	/**
	 * 硬盘缓存输出对象
	 */
	private XMLOutputter _outputter;

	/**
	 * 硬盘缓存读取对象
	 */
	private SAXBuilder _sb;

	/**
	 * Read-write handle on the temporary buffer file; createBufferFile creates it at most once,
	 * and clear closes it and sets it back to null.
	 */
	private RandomAccessFile _file;

	private Logger _log = Logger.getLogger(XlsNodeContainer.class);

	/**
	 * 内存限制是否达到
	 */
	private boolean _reachLimit = false;
	
	private FileInputStream _is = null;
	
	/**
	 * 构造
	 * @param count
	 */
	public XlsNodeContainer(int count) {
		// The count is both the limit that reachLimit compares against and the list's initial
		// capacity; a negative count makes the ArrayList constructor throw
		// IllegalArgumentException.
		_limit = count;
		_nodeCache = new ArrayList(count);
	}

	/**
	 * 添加一页对象
	 * @param node
	 */
	public void add(XlsPaper node) {
		// No limit check happens here; _size must move together with the list because the iterator
		// relies on it.
		_nodeCache.add(node);
		_size++;
	}

	/**
	 * Acts only on exact equality, so with a limit of 10 it fires once the tenth page is in and
	 * not at eleven; it sets the flag, builds a UTF-8 outputter with no indent, then opens a
	 * stream on the buffer file.
	 */
	private void reachLimit() {
		if (_size == _limit) {
			_log.info("init hd cache");
			_reachLimit = true;
			_outputter = new XMLOutputter("", true, "utf-8");
			File path = createBufferFile();
			try {
				_is = new FileInputStream(path);
			} catch (FileNotFoundException e) {
				_log.error("xls cache does not exits!!", e);
			}
		}
	}

	/**
	 * 清除缓存数据
	 */
	public void clear() {
		// The file is closed before the stream; an IOException from either is only logged and
		// skips the resets that follow it.
		try {
			if (_file != null) {
				_file.close();
				_file = null;
			}
			if (_is != null) {
				_is.close();
			}
			_size = 0;
			_nodeCache.clear();
			_reachLimit = false;
		} catch (IOException e) {
			_log.error("XlsNodeContainer clear faild");
		}
	}

	/**
	 * 获得所有单页对象
	 */
	public Iterator iterator() {
		// The cursor stays at 0, so next reads the head of the list and remove deletes it; hasNext
		// looks only at _size.
		return new Iterator() {
			private int _currentIndex = 0;

			public boolean hasNext() {
				return _size > 0;
			}

			public Object next() {
				Object obj = null;
				obj = _nodeCache.get(_currentIndex);
				return obj;
			}

			public void remove() {
				_nodeCache.remove(_currentIndex);
				_size--;
			};
		};
	}

	private XlsPaper toPaper(Element element) {
		XlsPaper paper = new XlsPaper();
		Element paperInfo = element.getChild("common");
		Element kids = element.getChild("children");
		Element curElement = null;
		parseCommon(paperInfo, paper);
		List children = kids.getChildren();
		for (Iterator iter = children.iterator(); iter.hasNext();) {
			curElement = (Element) iter.next();
			paper.addNode(toNode(curElement));
		}
		return paper;
	}

	private IXlsNode toNode(Element element) {
		IXlsNode node = null;
		// Only text and image elements are handled; a text element takes its value from the text
		// of its value child.
		if (element.getName().equals("text")) {
			node = new XlsLabelCell();
			String value = element.getChild("value").getText();
			((XlsLabelCell) node).setValue(value);
		} else if (element.getName().equals("image")) {
			// The image is stored as Base64 of a Java-serialized ImageIcon; if reading the object
			// fails, the error is logged and the cell keeps no image.
			String content = element.getText();
			byte[] data = Base64.getDecoder().decode(content);
			ImageIcon icon = null;
			try {
				ObjectInputStream oin = new ObjectInputStream(
						new ByteArrayInputStream(data));
				icon = (ImageIcon) oin.readObject();
			} catch (Exception e) {
				_log.error("read image cached data faild!", e);
			}
			XlsImageCell cell = new XlsImageCell();
			if (icon != null) {
				cell.setImage(icon.getImage());
			}
			node = cell;
		}
		Element tempE = element.getChild("common");
		parseCommon(tempE, node);
		return node;
	}

	private void parseCommon(Element element, IXlsNode node) {
		// A null element leaves the node's bounds, style key and layer unchanged.
		if (element == null) {
			return;
		}
		float width = Float.parseFloat(element.getAttribute("cell.width")
				.getValue());
		float height = Float.parseFloat(element.getAttribute("cell.height")
				.getValue());
		int layer = Integer.parseInt(element.getAttribute("layer").getValue());
		String stylekey = element.getAttributeValue("stylecode");
		String location = element.getChildText("location");
		// For example, location "10,20" with cell.width 30 and cell.height 5 gives bounds x 10, y
		// 20, width 31, height 6.
		String[] locations = location.split(",");
		node.setBounds(Float.parseFloat(locations[0]),
				Float.parseFloat(locations[1]), width + 1, height + 1);// 加1占格线
		node.setStyleKey(stylekey);
		node.setLayer(layer);
	}

	private File createBufferFile() {
		File bufferFile = null;
		// Creates a temp file only while _file is unset; later calls create nothing and return
		// null.
		if (this._file == null) {
			bufferFile = TempFileUtil.createTempFile();
			try {
				this._file = new RandomAccessFile(bufferFile, "rw");
			} catch (IOException e) {
				this._log.error("create xls cache faild", e);
			}
		}
		if (bufferFile != null) {
			return bufferFile.getAbsoluteFile();
		}
		return null;
	}

	@SuppressWarnings("unused")
	private byte[] toByte(Element element) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		try {
			this._outputter.output(element, bos);
		} catch (IOException e) {
			this._log
					.error(
							ResManager.loadKDString("Xls对象缓存失败", "XlsNodeContainer_0", "bos-print-core", new Object[0]),
							e);
		}
		return bos.toByteArray();
	}

	/**
	 * Parse and read errors are logged and null is returned instead of an exception.
	 */
	private Element toElement(byte[] data) {
		ByteArrayInputStream bis = new ByteArrayInputStream(data);
		Element element = null;
		try {
			Document doc = getSAXBuilder().build(bis);
			element = doc.getRootElement();
		} catch (JDOMException e) {
			_log.error(
					ResManager.loadKDString("Xls对象缓存解析失败", "XlsNodeContainer_1", "bos-print-core", new Object[0]),
					e);
		} catch (IOException e) {
			_log.error(
					ResManager.loadKDString("Xls缓存读取失败", "XlsNodeContainer_2", "bos-print-core", new Object[0]),
					e);
		}
		return element;
	}

	private SAXBuilder getSAXBuilder() {
		// The builder is made on first use and reused for every later parse.
		if (_sb == null) {
			_sb = new SAXBuilder();
			// 缓存内容不含DOCTYPE，禁止外部实体
			_sb.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		}
		return _sb;
	}

	/**
	 * Pages added minus pages removed through the iterator.
	 */
	public int size() {
		return this._size;
	}

}
