/*
 * Defers text whose value is not yet known, such as a total page count. markCell records each cell
 * against a variable name and raises its page's count of unsure cells. A later fillValue stores
 * the value, rewrites and formats each recorded cell, and lowers that count again. parse resolves
 * "&[name]" and "&[name|f:format]" tokens against the stored values. A variable with no stored
 * value yields "?".
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ctrl.common.digitalstyle.FormatResult;
import kd.bos.print.core.ctrl.common.digitalstyle.Formats;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.data.field.TextField;
import kd.bos.print.core.ctrl.print.IVariantParser;
import kd.bos.print.core.model.ui.component.PainterInfo;
import kd.bos.print.core.model.widget.AbstractPrintWidgetText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * 提供延迟输出的临时变量处理功能。所谓延迟输出，是指无法确定内容的单元格（比如总页数无法确定），在记录单元格对象之后，
 * 使用一个变量值去代替，在后面确定这个变量后，再把变量的值输出到相应的单元格上。
 */
public class DelayVarProvider implements IVariantParser {
	/**
	 * 标记为该标签的单元格表明是总页数单元格。
	 */
	public static final String KEY_PageTotal="pageTotal";
	
	/* KEY-ArrayList<AbstractPrintWidgetText> 
	 * 用于记录不能即时确定值的变量对应的出现位置列表，当其值确定后，在延后执行的回调中进行相应的单元格内容输出。
	 */
	private HashMap _cellsToFill=new HashMap();
	/* 记录变量的值 */
	private HashMap _vars=new HashMap();
	
	/**
	 * The old engine fills its totals as variants.
	 */
	public void fillValue(String varName, kd.bos.print.core.ctrl.common.variant.Variant value) {
		// A null Variant, or one holding null, is stored as empty text.
		fillValue(varName, new TextField(value == null || value.getValue() == null ? "" : value.getValue().toString()));
	}

	/**
	 * 给延迟变量确定的值。
	 * @param varName
	 */
	public void fillValue(String varName,Field value){
		// The value is stored before the cells are rewritten, because parse reads it back from
		// _vars.
		this._vars.put(varName, value);
		
		ArrayList associateCells=(ArrayList) _cellsToFill.get(varName);
		if(associateCells==null){
			return;
		}
		
		for(Iterator itCells=associateCells.iterator();itCells.hasNext();){
			AbstractPrintWidgetText outputCell=(AbstractPrintWidgetText) itCells.next();
			
			//变量的值在事后才被填入，此时可以进行格式化。
			String text=null;
			// A cell's output value takes precedence over its output text. Only text that is
			// wholly one token is resolved. getContainsVar2 turns "&[pageTotal|f:0]" into
			// "pageTotal|f:0" for parse.
			Field outputValue=outputCell.getOutputValue();
			if(outputValue==null){
				text=outputCell.getOutputText();
			}else{
				text=outputValue.toString();
			}
			
			if(isVar(text)){
				text=getContainsVar2(text);
				text=parse(text,(PainterInfo)null);
			}
			outputCell.setOutputValue(new TextField(text));
			// The last script runs on the final text, then the output is formatted and the page's
			// unsure count drops to match the increase in markCell.
			outputCell.runLastScript();
			
			//格式化输出。
			outputCell.formatOutput();
			outputCell.getOwnerOutputPage().unsureReduce();
		}
		
		// The list is emptied so a later fillValue does not rewrite these cells again; cells
		// marked afterwards wait for the next fill.
		associateCells.clear();
	}
	
	public void markCell(Object varName,AbstractPrintWidgetText cell){
		/* 如果本身就是以&[开始、以]结尾的变量标记，则按其中包含的变量名记录这个单元格，
		 * 否则按原来的内容记录，等该变量的值确定后，把值输出到单元格中
		 */
		if (isVar(varName.toString())) {
			// The key becomes the text between "&[" and the first "]", so "&[pageTotal]" is
			// recorded under "pageTotal".
			varName = getContainsVar(varName.toString());//所有标签中的类型都是以&[开始以]结尾的
		} 
		
		ArrayList associateCells=(ArrayList) _cellsToFill.get(varName);
		
		if(associateCells==null){
			associateCells=new ArrayList();
			_cellsToFill.put(varName, associateCells);
		}
		associateCells.add(cell);
		cell.getOwnerOutputPage().unsureIncrease();
	}
	
	@Override
	public String parse(String name,PainterInfo painterInfo){
		// The whole name is split at the first "|f:". Each embedded token is replaced in turn with
		// its resolved value. Example: "Page &[pageTotal]" with pageTotal=5 becomes "Page 5".
		String[] nameAndFormat=parseFormatString(name);
		if(isContainsVar(nameAndFormat[0])){
			while(isContainsVar(nameAndFormat[0])){
				String innerVar = getContainsVar(nameAndFormat[0]);
				String[] formatAndValue = parseFormatString(innerVar);
				String varValue = parse(formatAndValue[0], formatAndValue[1]);
				nameAndFormat[0] = replaceContainsVarValue(nameAndFormat[0], innerVar, varValue);
			}
			return nameAndFormat[0];
		}
		return parse(nameAndFormat[0],nameAndFormat[1]);
	}
	
	private String parse(String varNameStr,String formatter){
		Field v=(Field) _vars.get(varNameStr);
		
		if(v==null){
			//值未确定时输出问号。
			return "?";
		}
		
		if(StringUtil.isEmptyString(formatter)){
			return v.toString();
		}else{
			// The format string selects a formatter from Formats, which is applied to the stored
			// field's raw value.
			FormatResult fr=Formats.getFormat(formatter).format(new Variant(v.getValue()));
			return fr.toString();
		}
	}
	
	public static String makeVarSign(String varName){
		StringBuilder sb=new StringBuilder();
		sb.append("&[");
		sb.append(varName);
		sb.append("]");
		return sb.toString();
	}
	
	public static boolean isVar(String text){
		return text!=null && text.startsWith("&[") && text.endsWith("]");
	}
	
	public static boolean isContainsVar(String text){
		if(text!=null){
			int idx=text.indexOf("&[");
			if(idx>=0){
				idx = text.indexOf("]", idx);
				if(idx>0)
					return true;
			}
		}
		return false;
	}
	
	public static String getContainsVar(String text) {
		int idx1=text.indexOf("&[");
		int idx2=text.indexOf("]",idx1);
		return text.substring(idx1+2,idx2);
	}
	
	private String getContainsVar2(String text) {
		int idx1 = text.indexOf("&[");
		// The last "]" is used, not the first, so an inner token keeps its closing bracket. For
		// example, "&[a &[b] c]" gives "a &[b] c".
		int idx2 = text.lastIndexOf("]", text.length()-1);
		return text.substring(idx1 + 2, idx2);
	}
	
	public static String replaceContainsVarValue(String text, String key, String value) {
		int idx1 = text.indexOf("&[");
		int idx2 = text.indexOf("]", idx1);
		StringBuilder sb = new StringBuilder();
		sb.append(text.substring(0, idx1));
		sb.append(value);
		sb.append(text.substring(idx2+1));
		return sb.toString();
	}
	
	public static String insertFormatString(String text,String format){
		// Example: ("&[pageTotal]", "0"). idx is 11, the index of "]". Inserting "0" and then
		// "|f:" at 11 yields "&[pageTotal|f:0]".
		int idx=text.length()-1;
		StringBuilder sb=new StringBuilder(text);
		//在末尾的]之前插入|f:和格式串
		sb.insert(idx, format);
		sb.insert(idx, "|f:");
		return sb.toString();
	}
	
	public static String[] parseFormatString(String text){
		// Without "|f:" the formatter is null, which parse treats as "no formatting".
		int idx=text.indexOf("|f:");
		if(idx<0)
			return new String[]{text,null};
		String varName=text.substring(0, idx);
		String formatter=text.substring(idx+3);
		return new String[]{varName,formatter};
	}
}
