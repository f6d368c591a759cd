package com.dornemex.bos.ctrl.reportone.r1.print.engine;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;
import kd.bos.print.core.model.widget.IPrintWidget;
import kd.bos.print.core.model.widget.IPrintWidgetContainer;

import kd.bos.entity.plugin.IPrintDataHelper;
import kd.bos.entity.plugin.PrintServicePluginProxy;

/**
 * Services a widget uses while executing: plugins, data access, scripts, formulas and delayed
 * variables.
 */
public interface IWidgetExecuteHelper{
	/**
	 * Values for the scriptType argument of runScript.
	 */
	public static final int ScriptType_Pre=1;//前置脚本
	public static final int ScriptType_Post=2;//后置脚本
	public static final int ScriptType_Last=3;//填充值之后的脚本
	
	public PrintServicePluginProxy getPluginProxy();
	public void setPluginProxy(PrintServicePluginProxy plugins);
	
	public IDataHelper getDataHelper();
	public void setDataHelper(IDataHelper dh);
	
	public void markOutputId(IPrintWidget pw);
	
	public void runScript(IPrintWidget pw,int scriptType);
	/**
	 * Callers must check the runtime type of the result.
	 */
	public Object runFormula(IPrintWidget pw,String script);//返回类型不确定。
	
	/**
	 * 根据上下文环境执行所有子结点。
	 * @param context 执行上下文。
	 * @param dstNode 目标结点。
	 * @throws R1PrintException 
	 */
	public void executChildren(IPrintWidgetContainer context,IPrintWidgetContainer dstNode) throws R1PrintException;
	
	/**
	 * Used to mark cells whose value is known only later, such as the total page count.
	 */
	public DelayVarProvider getDelayVarProvider();
	
	public DataUsingContext getDataContext();
	
	/**
	 * Every method takes a data source name, so one helper serves several sources.
	 */
	public static interface IDataHelper extends IPrintDataHelper{
		
		/**
		 * 得到指定数据源指定字段的当前值。
		 * @param ds 数据源名。 
		 * @param field 字段名。
		 * @return 返回数据源当前记录指定字段的值，如果无数据返回null。
		 */
		public Variant getFieldValue(String ds,String field);
		
		/**
		 * 获取指定字段的类型。<br>
		 */
		public Object getFieldType(String ds,String field);
		
		/**
		 * 得到指定数据源指定字段的上一行的值。
		 * @param ds 数据源名。 
		 * @param field 字段名。
		 * @return 返回数据源上一行记录指定字段的值，如果无数据或不存在上一行则返回null。
		 */
		public Variant getPreviousRowFieldValue(String ds,String field);
		
		/**
		 * 得到指定数据源指定字段的下一行的值。
		 * @param ds 数据源名。 
		 * @param field 字段名。
		 * @return 返回数据源下一行记录指定字段的值，如果无数据或不存在下一行则返回null。
		 */
		public Variant getPropheticRowFieldData(String ds,String field);
		
		/**
		 * 判断指定字段是否是数字类型。
		 */
		public boolean isNumberField(String ds,String Field);
		
		/**
		 * 判断数据源是否有下一行数据。
		 * @param ds 数据源名。
		 * @return 如果有下一行，返回true，否则返回false，如果无数据则总是返回false。
		 */
		public boolean hasNext(String ds);
		
		/**
		 * 把指定数据源的读取指针指向下一行。
		 * @param ds 数据源名。
		 * @return 如果成功，返回true，否则返回false，如果源无数据，总是返回false。 
		 */
		public boolean next(String ds);
		
		/**
		 * 获取指定数据源是否是位于末尾。
		 * @param ds 数据源名。
		 * @return 如果该数据源位于末尾，返回true，否则返回false，如果无数据返回true。
		 */
		public boolean isEOF(String ds);
		
		/**
		 * 判断指定数据源是否位于开始。
		 * @param ds 数据源名。
		 * @return 如果该数据源位于最前面，返回true，否则返回false。
		 */
		public boolean isBOF(String ds);
		
		/**
		 * 获取指定数据源当前的指针位置。
		 * @param ds 数据源名。
		 * @return 返回数据源指针位置，从0开始，小于0表示不可用，大于或等于数据源的行数的不等于0的数表示位于末尾。
		 */
		public int getCurrentPositon(String ds);
		
		/**
		 * 判断当前的数据帮助类是否是上下文相关的，即在执行图元时，数据帮助类会根据上下文进行改变其行为。
		 * @return 如果对应的数据是相关的，并且在执行该图元结束后，可能被它下面的某个图元改变了当前数据访问位置，则返回true。
		 */
		public boolean isContextRelative();
		
		/**
		 * 得到指定数据源的行数。
		 */
		public int getRowsCount(String ds);
	}
}
