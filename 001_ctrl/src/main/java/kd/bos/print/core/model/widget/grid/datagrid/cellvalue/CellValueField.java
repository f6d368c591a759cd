/*
 * Cell value read from a named field and typed FIELD. The name can be given to the constructor or
 * set later.
 */
package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/** 单元格字段取值类
 *
 */
public class CellValueField extends ACellValue
{
	/** 表达式里的字段名 */
	private String _field;
	
	/**单元格字段取值类	 */
	public CellValueField()
	{
		super(FIELD);
	}
	
	/** 	单元格字段取值类 */
	public CellValueField(String field)
	{
		this();
		
		_field = field;
	}
	
	/**	 设置表达式里的字段名 */
	public void setField(String f)
	{
		_field = f;
	}
	
	/** 返回表达式里的字段名 */
	public String getField()
	{
		return _field;
	}
}
