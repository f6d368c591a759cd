/*
 * Cell value holding fixed text, typed STRING. The text can be given to the constructor or set
 * later.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/** 单元格文本取值类
 *
 */
public class CellValueText extends ACellValue
{
	/** 文本值	 */
	private String _value;
	
	/** 单元格文本取值类 */
	public CellValueText()
	{
		super(STRING);
	}
	
	/** 单元格文本取值类 */
	public CellValueText(String value)
	{
		this();
		
		_value = value;
	}
	
	/** 设置文本值 */
	public void setValue(String value)
	{
		_value = value;
	}
	
	/** 返回文本值 */
	public String getValue()
	{
		return _value;
	}
}
