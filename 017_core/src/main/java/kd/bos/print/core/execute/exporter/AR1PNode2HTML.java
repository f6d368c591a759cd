/*
 * Turns one print widget into a single HTML `<div>` string, with the widget-specific part left to
 * subclasses. The exporter first calls `resetContent`, `setExporter`, `setNode` and `setChild`,
 * then `exporting`. `exporting` runs the subclass hook `exportSpecial`, merges position and style
 * CSS into `styleMap`, and updates the page layout figures kept in the shared `HtmlContext`.
 * `toHtml` then wraps the collected `styleMap` and `contentList` in a div. The same context lets
 * widgets exported earlier decide whether later ones use relative positioning and how tall the
 * page has grown.
 */
package kd.bos.print.core.execute.exporter;

import java.awt.Rectangle;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.entity.format.FormatFactory;
import kd.bos.entity.format.FormatObject;
import kd.bos.entity.format.FormatTypes;
import kd.bos.entity.format.NumberFormatObject;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.BlankRowDataHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataHelperWrapper;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.NullField;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.PWPage;
import kd.bos.print.core.model.widget.PWText;
import kd.bos.print.core.model.widget.StyleAccess;
import kd.bos.print.core.utils.HTMLUtils;
import kd.bos.print.core.utils.HtmlContext;
import kd.bos.print.core.utils.MapUtils;
import kd.bos.util.StringUtils;

/**
 * 报表中widget转换为HTML的转换类
 */
public abstract class AR1PNode2HTML {

	/**
	 * Widget being converted, set through setNode before exporting is called.
	 */
	private IPrintWidget _node;
	private R1PrintW2HTMLExporter _exporter;
	
	/**
	 * CSS property name to value, written as "name:value;" pairs in the div's style attribute;
	 * being a HashMap, the pair order is not fixed.
	 */
	private Map<String,String> styleMap = new HashMap<>();
	/**
	 * HTML fragments added by subclasses through addContent, written inside the div in the order
	 * they were added.
	 */
	private List<String> contentList = new ArrayList<>();
	/**
	 * Taken from the exporter in setExporter, so it is the helper the exporter held at that
	 * moment.
	 */
	private IWidgetExecuteHelper executeHelper;
	
	/**
	 * Set by the exporter for nested translations; together with isRelative it decides
	 * isNeedRelative.
	 */
	private boolean isChild = false;
	/**
	 * Filled in by exportCommon from the context for every widget except a PWPage, whose value
	 * stays as it was.
	 */
	private boolean isRelative = false;
	private boolean isOverFlow = false;
	
	/**
	 * When true, exporting writes this widget's rectangle and original height into the context
	 * after the page height has been updated.
	 */
	private boolean needCalculateRelative;
	/**
	 * Turned on by calculateMaxHeight when a relative widget extends the page, making exporting
	 * store the widget's y as the context maxY.
	 */
	private boolean needSetMaxY;
	/**
	 * Appended raw after the styleMap pairs; it is written only when styleMap has at least one
	 * entry.
	 */
	private String styleString;//已生成好的css，=放在同一个style属性中，否则，即设置了relative，又设置了display:flex,则relative不生效
	
	/**
	 * When false, exportCommon drops the width entry from the geometry CSS; needHeight does the
	 * same for height.
	 */
	private boolean needWidth = true;
	private boolean needHeight = true;
	
	public String getStyleString() {
		return styleString;
	}
	public void setStyleString(String styleString) {
		this.styleString = styleString;
	}
	public boolean isChild() {
		return isChild;
	}
	public void setChild(boolean isChild) {
		this.isChild = isChild;
	}
	public boolean isOverFlow() {
		return isOverFlow;
	}
	public void setOverFlow(boolean isOverFlow) {
		this.isOverFlow = isOverFlow;
	}
	public boolean isRelative() {
		return isRelative;
	}
	public boolean isNeedRelative() {
		return this.isRelative || this.isChild;
	}
	public void setRelative(boolean isRelative) {
		this.isRelative = isRelative;
	}
	public AR1PNode2HTML() {
	}

	/**
	 * 设置此转换类所属的R1PrintW2HTMLExporter
	 * 此处主要是为了方便子类调用R1PrintW2HTMLExporter中的
	 * 共用方法
	 * @param _exporter
	 */
	public void setExporter(R1PrintW2HTMLExporter _exporter) {
		this._exporter = _exporter;
		// The helper is read here, so the exporter must already hold the helper for this
		// translation when setExporter is called.
		executeHelper = _exporter.getExecuteHelper();
	}
	protected R1PrintW2HTMLExporter getExporter() {
		return _exporter;
	}
	public void setNode(IPrintWidget node) {
		this._node = node;
	}
	protected IPrintWidget getNode() {
		return _node;
	}

	
	/**
	 * 将报表中的widget进行转换输出，输出的内容直接放入HTML的
	 * 标签内即可，
	 * 比如：<tr>
	 * 			<td>放此内容即可<td>
	 * 		</tr>
	 * @return
	 */
	public String exporting() {
		// 导出背景色
		Style wStyle = StyleAccess.getStyle(getNode());
		if(wStyle.getBackground() != null) {
			styleMap.put("background-color", StyleAccess.color2string(wStyle.getBackground()));
		}
		// The height is kept from before exportSpecial and exportCommon run, so setOrginalHeight
		// gets the height the widget had on entry.
		double oriHeigh = getNode().getRectangle().getHeight();
		// This runs before exportCommon, so flags a subclass sets here, such as overflow or
		// needWidth, already shape the geometry CSS.
		exportSpecial(getNode());
		exportCommon(getNode());
		// Context values are saved before calculateMaxHeight can change them, because
		// setContextCurrentYValue needs the values from before this widget.
		double oldMaxHeight = HtmlContext.get().getMaxHeight();
		double oldMayxY = HtmlContext.get().getMaxY();
		this.calculateMaxHeight(getNode().getRectangle());
		if(isNeedCalculateRelative()) {
			HTMLUtils.setContextCurrentYValue(getNode().getRectangle(), oldMaxHeight, oldMayxY);
			HTMLUtils.setContextCurrentHeigh(getNode().getRectangle());
			HTMLUtils.setOrginalHeight(oriHeigh);
		}
		if(isNeedSetMaxY()) {
			HtmlContext.get().setMaxY(getNode().getRectangle().y);
		}
		return toHtml();
	}
	
	protected void exportChildren(IPrintWidget widget) {
	}

	protected void addContent(String content) {
		this.contentList.add(content);
	}
	/**
	 * Clears only the CSS map and content list; the boolean flags and styleString keep their
	 * earlier values.
	 */
	protected void resetContent() {
		this.styleMap = new HashMap<String, String>();
		this.contentList = new ArrayList<String>();
	}
	
	private String toHtml() {
		StringBuilder content = new StringBuilder();
		content.append(getStartWithStyle());
		content.append(getContent());
		content.append(getEnd());
		return content.toString();	
	}
	
	
	/**
	 * 获取容器div的起始标签及css属性，css属性以map中的key(css属
	 * 性名称):value(css属性值)的形式存入即可
	 * @return
	 */
	private String getStartWithStyle() {
		// Example: styleMap {top=10px} and styleString "display:flex;" give `<div style="
		// top:10px;display:flex;">`, while an empty map gives `<div >`.
		StringBuilder content = new StringBuilder();
		content.append("<div ");
		if(styleMap.size() > 0) {
			content.append("style=\"");
			Iterator iterator = styleMap.keySet().iterator();
			while(iterator.hasNext()) {
				String key = (String) iterator.next();
				content.append(" ");
				content.append(diplayKey(key));
				content.append(styleMap.get(key));
				content.append(";");
			}
			if(StringUtils.isNotEmpty(styleString)) {
				content.append(styleString);
			}
			content.append("\"");
		}
		content.append(">");
		return content.toString();	
	}
	
	/**
	 * 将传入的css属性名转换为输出
	 * 的style的key
	 * 比如：top转换为top:
	 * TODO 是否需要对于一些特殊属性进行处理？
	 * @param key css属性名称
	 * @return
	 */
	private String diplayKey(String key) {
		return key +":";
	}

	private String getContent() {
		StringBuilder content = new StringBuilder();
		if(contentList != null) {
			for(int i =0;i < contentList.size();i++) {
				content.append(contentList.get(i));
			}
		}
		return content.toString();
	}
	
	private Object getEnd() {
		return "</div>";
	}
	
	private void exportCommon(IPrintWidget widget) {
		//输出widget的范围
		Rectangle rect = widget.getRectangle();
		// Stays null when the widget has no rectangle, so only style CSS is merged.
		Map<String, String> rStyleMap = null;
		if(rect != null) {
			HtmlContext context = HtmlContext.get();
			// A PWPage does not take the context's relative flag; it alone is passed as the root
			// to convertRectange.
			if(!(widget instanceof PWPage)) {
				this.setRelative(HtmlContext.get().isRelativePosition());
			}
			boolean isRoot = false;
			if(widget instanceof PWPage) {
				isRoot = true;
			}
			rStyleMap = HTMLUtils.convertRectange(rect,this.isRelative(),this.isOverFlow(),isRoot);
			if(!this.isNeedWidth()) {
              rStyleMap.remove("width");
			}
			if(!this.isNeedHeight()) {
			  rStyleMap.remove("height");
			}
			// From here on, the context marks positioning as relative after a non-overflowing text
			// widget, or a widget that is itself relative or a child, so later non-page widgets
			// read relative in exportCommon.
			if((!this.isOverFlow() && widget instanceof PWText) || this.isNeedRelative()) {
				context.setRelativePosition(true);
			}
		}
		// Geometry and style CSS are combined first and then merged with what styleMap already
		// holds, namely the background colour and subclass entries.
		Map<String, String> styleAccessMap = HTMLUtils.convertStypleAcess(StyleAccess.getStyle(widget));
		Map<String, String> twoMap = MapUtils.combineMap2One(rStyleMap, styleAccessMap);
		styleMap = MapUtils.combineMap2One(this.styleMap, twoMap);
	}
	
	/**
	 * Example for the first case: maxHeight 0 and y=20, height=30 give 50. A non-relative widget
	 * raises maxHeight only when its bottom is lower. A relative widget below firstY uses
	 * y-firstY+height+currentHeight+currentYValue, for example 120-100+30+40+200=290, and sets
	 * needSetMaxY if that exceeds maxHeight.
	 */
	private void calculateMaxHeight(Rectangle rect) {
		HtmlContext context = HtmlContext.get();
		//记录页面最大高度
		if(context.getMaxHeight() == 0) {
			context.setMaxHeight(rect.y + rect.getHeight());
		}else if(rect.y + rect.getHeight() > context.getMaxHeight() && !this.isRelative()) {
			context.setMaxHeight(rect.y + rect.getHeight());
		}else if(this.isRelative() && rect.y > context.getFirstY() && 
				rect.y - context.getFirstY() + rect.getHeight() + 
				context.getCurrentHeight() + context.getCurrentYValue() > context.getMaxHeight()) {
			context.setMaxHeight(rect.y - context.getFirstY() + rect.getHeight() + 
					context.getCurrentHeight() + context.getCurrentYValue());
			this.setNeedSetMaxY(true);
		}	
	}
	
	/**
	 * 格式化输出
	 * @param outputValue
	 * @return
	 */
	protected Field formatOutputValue(Field outputValue) {
		// A null field, a NullField, a null value or a value whose text is blank all give
		// NullField.get(); any other field is returned unchanged.
		if (outputValue == null)
			return NullField.get();

		Object value = outputValue.getValue();

		if (!(outputValue instanceof NullField) && value != null && !StringUtils.isBlank(value.toString())) {
			return outputValue;
		} else {
			return NullField.get();
		}
	}

	/**
	 * `value` must not be null. With ignoreTailZero, 12.500 becomes 12.5, and scale -1 then takes
	 * its scale of 1 as the minimum fraction digits. The passed format object is changed in place.
	 */
	protected String formatNumber(BigDecimal value, NumberFormatObject numberformatObj, boolean ignoreTailZero, int scale) {

		FormatObject formatObject = new FormatObject();

		if (ignoreTailZero) {
			value = value.stripTrailingZeros();
		}

		if (scale == -1) {
			// 执行时，尾0判断
			scale = value.scale();
		}
		numberformatObj.setMinimumFractionDigits(scale);
		formatObject.setNumberFormat(numberformatObj);
		return FormatFactory.get(FormatTypes.Number).getFormat(formatObject).format(value);
	}
	
	/**
	 * Null, unsupported types and unparsable strings give zero. Other Number types go through
	 * double, so 0.1f becomes 0.10000000149011612.
	 */
	protected BigDecimal toBigDecimal(Object value) {
		BigDecimal ret = BigDecimal.ZERO;
		if (value instanceof BigDecimal) {
			ret = (BigDecimal) value;
		} else if (value instanceof String) {
			try {
				ret = new BigDecimal((String) value);
			} catch (Exception e) {
			}
		} else if (value instanceof BigInteger) {
			ret = new BigDecimal((BigInteger) value);
		} else if (value instanceof Number) {
			ret = BigDecimal.valueOf(((Number) value).doubleValue());
		}
		return ret;
	}

	/**
	 * exporting ignores the returned string; subclasses produce output through addContent and the
	 * style fields.
	 */
	protected abstract String exportSpecial(IPrintWidget widget);
	
	/**
	 * Lookup order: a blank-row helper from group headers and footers wins, then the widget
	 * context's helper for ds, then a wrapper when the data for ds overflows the group, else the
	 * execute helper's own.
	 */
	protected kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper  getDataHelper(IPrintWidget widget, IWidgetExecuteHelper helper, String ds) {
		IWidgetExecuteHelper.IDataHelper store = helper.getDataHelper();
		//组头组尾
		if (store instanceof BlankRowDataHelper) {
			return store;
		}
	
		//有数据指定的数据源
		IWidgetExecuteHelper.IDataHelper ret = widget.getContext().getDataHelper(ds);
		if (ret != null) {
			return ret;
		}

		//按照扩展的控件，数据超出组头组尾，取组头组尾的数据加入到扩展的控件中
		if (helper.getDataContext().isOverdoData(ds)) {
			return new DataHelperWrapper(helper, ds);
		}
		
		//当前数据源
		return store;
	}


	public boolean isNeedCalculateRelative() {
		return needCalculateRelative;
	}
	public void setNeedCalculateRelative(boolean needCalculateRelative) {
		this.needCalculateRelative = needCalculateRelative;
	}
	public boolean isNeedSetMaxY() {
		return needSetMaxY;
	}
	public void setNeedSetMaxY(boolean needSetMaxY) {
		this.needSetMaxY = needSetMaxY;
	}
	public boolean isNeedWidth() {
		return needWidth;
	}
	public void setNeedWidth(boolean needWidth) {
		this.needWidth = needWidth;
	}
	public boolean isNeedHeight() {
		return needHeight;
	}
	public void setNeedHeight(boolean needHeight) {
		this.needHeight = needHeight;
	}
	
}
