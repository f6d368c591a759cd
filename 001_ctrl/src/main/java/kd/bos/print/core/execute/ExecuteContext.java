/*
 * Carries per-execution state from a parent widget to its children. It holds container size,
 * height-adjust settings, the owning page, the output parent path and caller properties. It also
 * holds two data-helper slots, each bound to one data source name: contextDataHelper for the kd
 * helper type, and oldDataHelper for the com.dornemex helper type. passContextDataHelper copies
 * both slots to another context. Lookups return null unless the requested name is null or matches
 * the stored one.
 */
package kd.bos.print.core.execute;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.model.widget.ExtPropertyMap;
import kd.bos.print.core.model.widget.PWPage;

import javax.swing.tree.TreePath;

/**
 * 执行上下文。<br>
 * 用于在打印构件执行过程中传递容器尺寸、输出页、附加属性和数据帮助类等信息。
 */
public class ExecuteContext{
	private int containerWidth;		//本次输出仓内某图元应该有的宽度
	private int containerHeight;	//本次输出仓内某图元应该有的高度
	
	private boolean isAdjustHeightField;		//是否调整高度，即填充时某图元可能参与高度调整
	private int maxHeightToAdjust;	//允许调整的最大高度
	private boolean isChildrenPaginatingField;
	
	private PWPage outputPage;	//当前输出页
	
	private TreePath outputedParent;	//当前输出父结点
	
	private ExtPropertyMap extProperties;	//调用者附加属性
	
	private ContextDataHelper contextDataHelper;
	/**
	 * Holds {ds, helper}: index 0 is the data source name and index 1 is the helper.
	 */
	private Object[] oldDataHelper;

	/**
	 * Children may be output unless a caller clears this flag.
	 */
	private boolean canOutputChildren = true;
	private int rootRowType = -1; // 根行的类型，-1表示未设置
	
	public int getRootRowType() {
		return rootRowType;
	}
	public void setRootRowType(int rootRowType) {
		this.rootRowType = rootRowType;
	}
	public boolean isCanOutputChildren() {
		return canOutputChildren;
	}
	public void setCanOutputChildren(boolean canOutputChildren) {
		this.canOutputChildren = canOutputChildren;
	}
	public void setContainerWidth(int cw){
		this.containerWidth=cw;
	}
	public int getContainerWidth(){
		return this.containerWidth;
	}
	
	public void setContainerHeight(int ch){
		this.containerHeight=ch;
	}
	public int getContainerHeight(){
		return this.containerHeight;
	}
	
	public void setAdjustHeight(boolean is){
		this.isAdjustHeightField=is;
	}
	public boolean isAdjustHeight(){
		return this.isAdjustHeightField;
	}
	
	public void setMaxHeightToAdjust(int maxHeight){
		this.maxHeightToAdjust=maxHeight;
	}
	public int getMaxHeightToAdjust(){
		return this.maxHeightToAdjust;
	}
	
	public void setOwner(PWPage page){
		this.outputPage=page;
	}
	public PWPage getOwner(){
		return this.outputPage;
	}
	
	public void setChildrenPaginating(boolean is){
		this.isChildrenPaginatingField=is;
	}
	public boolean isChildrenPaginating(){
		return this.isChildrenPaginatingField;
	}
	
	public ExtPropertyMap getExtProps(){
		// Created on first use, so putExt and getExt never see a null map.
		return extProperties==null?(extProperties=new ExtPropertyMap()):extProperties; 
	}
	
	public void putExt(String key,Object value){
		getExtProps().put(key, value);
	}
	
	public Object getExt(String key){
		return getExtProps().get(key);
	}
	
	/**
	 * A null helper clears the slot whatever ds is.
	 */
	public void setContextDataHelper(IWidgetExecuteHelper.IDataHelper dataHelper,String ds){
		if(dataHelper==null)
			contextDataHelper=null;
		else
			contextDataHelper=new ContextDataHelper(ds,dataHelper);
	}
	
	/**
	 * 传递相同的数据源。
	 * @param anotherContext
	 */
	/**
	 * The old engine's data helper of a data source, for the widgets this context holds.
	 */
	public void setContextDataHelper(com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper dataHelper,String ds){
		oldDataHelper = dataHelper == null ? null : new Object[] {ds, dataHelper};
	}

	public com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper getOldDataHelper(String ds){
		// A null ds skips the name check. For example, with "orders" stored, "orders" or null
		// returns the helper and "lines" returns null.
		if (oldDataHelper == null || (ds != null && !StringUtil.equals(ds, (String) oldDataHelper[0])))
			return null;
		return (com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper.IDataHelper) oldDataHelper[1];
	}

	/**
	 * References are copied, not the helpers, so both contexts share the same helper objects and
	 * their row positions.
	 */
	public void passContextDataHelper(ExecuteContext anotherContext){
		this.oldDataHelper=anotherContext.oldDataHelper;
		this.contextDataHelper=anotherContext.contextDataHelper;
	}
	
	/**
	 * @param ds 数据源的名称，如果为空，则不检查数据源，认为是相同的数据源；如果为非空，则与原来的数据源比较，相同才反回。
	 */
	public IWidgetExecuteHelper.IDataHelper getDataHelper(String ds){
		if(contextDataHelper==null)
			return null;
		if(ds==null||StringUtil.equals(ds, contextDataHelper.getDs()))
			return contextDataHelper.getDataHelper();
		else
			return null;
	}
	
	public void setOutputedParent(TreePath parent){
		outputedParent=parent;
	}
	public TreePath getOutputedParent(){
		return outputedParent;
	}
	
	
	
	/**
	 * Pairs a data source name with its helper; both are set only in the constructor.
	 */
	private static class ContextDataHelper{
		private IWidgetExecuteHelper.IDataHelper dataHelper;
		private String dataSource;
		
		public ContextDataHelper(String ds,IWidgetExecuteHelper.IDataHelper helper){
			this.dataSource=ds;
			this.dataHelper=helper;
		}
		
		public String getDs(){
			return dataSource;
		}
		
		public IWidgetExecuteHelper.IDataHelper getDataHelper(){
			return this.dataHelper;
		}
	}
}
