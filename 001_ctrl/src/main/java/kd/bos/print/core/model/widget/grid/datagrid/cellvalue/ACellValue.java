package kd.bos.print.core.model.widget.grid.datagrid.cellvalue;

/** 单元格取值类
 *
 */
public abstract class ACellValue
{
	/** 文本	 */
	public static final int STRING = 0x01;
	/** 字段	 */
	public static final int FIELD = 0x02;
	/** 统计	 */
	public static final int STAT = 0x03;
	/** 脚本	 */
	public static final int COMPUTE = 0x04;
	
	/** 单元格取值类的类型	 */
	protected int _type;
	
	/**
	 * @param type 单元格取值类的类型
	 */
	public ACellValue(int type)
	{
		// Subclasses pass one of STRING, FIELD, STAT or COMPUTE. ComputedSet compares this code
		// with ==, so the codes are never combined as flags.
		_type = type;
	}
	
	/**返回单元格取值类的类型	 */
	public int getCellType()
	{
		return _type;
	}
}
