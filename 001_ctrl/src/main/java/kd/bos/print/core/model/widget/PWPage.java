/*
 * Page container holding child widgets, a background picture and offset, the footer height, a
 * zero-based page index, an "unsure" counter and long-page-mode numbering. Page totals are
 * returned as delayed-variable signs rather than numbers. In long page mode, each group of pages
 * gets its own sign key, whose value updatePageNumberOfLongPageMode fills when the main data
 * source starts a new row. copy carries this state to the output page, and doBeforeExecuteChildren
 * points the shared execution context at that output.
 */
package kd.bos.print.core.model.widget;

import kd.bos.print.core.data.field.IntegerField;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.exception.R1PrintException;

import java.awt.Point;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

public class PWPage extends AbstractPrintWidget implements IPrintWidgetContainer {

	private List _children = new ArrayList();
	private byte[] _background;
	private Point _backgroundOffset;
	/**
	 * isUnsure is true while this counter is positive, so each unsureIncrease needs a matching
	 * unsureReduce.
	 */
	private int _unsureCount;
	private int _pageIndex;

	private int _pageIndexOfLongPageMode; // 在长型网格模式下, 记录页次
	private String _keyOfPageTotalOfLongPageMode; // 在长型网格模式下, 记录页总数

	private int footerHeight;

	public void setBackgroundPicture(byte[] picture) {
		this._background = picture;
	}

	public byte[] getBackgroundPicture() {
		return _background;
	}

	public void setBackgroundOffset(Point offset) {
		this._backgroundOffset = offset;
	}

	public Point getBackgroundOffset() {
		return _backgroundOffset;
	}
	
	public int getFooterHeight() {
		return footerHeight;
	}
	public void setFooterHeight(int h) {
		this.footerHeight = h;
	}
	

	@Override
	public IPrintWidget copy() {
		PWPage output = (PWPage) super.copy();
		// The copied context's owner is pointed at the copy, so the copy does not report the
		// template page as owner.
		output.getContext().setOwner(output);
		// The background array is passed by reference, so both pages hold the same bytes.
		output.setBackgroundPicture(this.getBackgroundPicture());
		output.setBackgroundOffset(this.getBackgroundOffset());
		output.setPageIndex(this.getPageIndex());
		output.setFooterHeight(this.getFooterHeight());
		
		output._pageIndexOfLongPageMode = this._pageIndexOfLongPageMode;
		output._keyOfPageTotalOfLongPageMode = _keyOfPageTotalOfLongPageMode;
		return output;
	}

	protected void executing(IWidgetExecuteHelper helper,
			IPrintWidget outputWidget) throws R1PrintException {

	}

	protected void doBeforeExecuteChildren(IPrintWidget output) {
		// The owner is switched to the output page first, and then that page takes this page's
		// context object itself, so its children execute in that context.
		getContext().setOwner((PWPage) output);
		// 输出页与当前页共享执行上下文
		((PWPage) output)._executeContext = this._executeContext;
	}

	public void addChild(IPrintWidget w) {
		_children.add(w);
	}

	public List getChildren() {
		return _children;
	}

	/**
	 * Replaces the children, as the engine does for the empty template page.
	 */
	public void setChildren(List children) {
		_children = children;
	}

	public boolean hasChildren() {
		if (_children == null || _children.size() == 0)
			return false;
		else
			return true;
	}

	/**
	 * 
	 * 当前页是否Unsure.
	 * 
	 */
	public boolean isUnsure() {
		return _unsureCount > 0;
	}

	public void unsureIncrease() {
		_unsureCount++;
	}

	public void unsureReduce() {
		_unsureCount--;
	}

	public void setPageIndex(int idx) {
		_pageIndex = idx;

	}

	public int getPageIndex() {
		return this._pageIndex;
	}

	@Override
	public int getPageNumber() {
		// The index is zero-based, e.g. index 0 prints as page 1.
		return this.getPageIndex() + 1;
	}
	
	@Override
	public Object getPageTotal() {
		// The sign stands in for the total until a value is filled for its key through the
		// delay-variable provider.
		return DelayVarProvider.makeVarSign("pageTotal");
	}
	
	@Override
	public  int getPageNumber(boolean isLongPageMode) {
		if(isLongPageMode)
			return _pageIndexOfLongPageMode + 1;
		else
			return getPageNumber();
	}
	
	@Override
	public  Object getPageTotal(boolean isLongPageMode) {
		if(isLongPageMode)
			return DelayVarProvider.makeVarSign(_keyOfPageTotalOfLongPageMode);
		else
			return getPageTotal();
	}
	

	/**
	 * 更新记录的页码信息
	 * 
	 * 
	 * @param isMainDsNewRow
	 *            是否为主数据源新行
	 */
	public void updatePageNumberOfLongPageMode(boolean isMainDsNewRow) {
		
		// On a new main-source row, the current key is filled with the group's page count and a
		// fresh random key is started with the index reset. Otherwise the index grows, e.g. rows
		// new, same, same, new fill 3 at the second new row.
		if (isMainDsNewRow) {
			//填充页总数
			if (this._executeHelper != null) {
				this._executeHelper.getDelayVarProvider().fillValue(_keyOfPageTotalOfLongPageMode,new IntegerField(getPageNumber(true)));
			}
			
			SecureRandom sr = new SecureRandom();
			_keyOfPageTotalOfLongPageMode ="pageTotalOfLongPageMode:" + sr.nextDouble();
			_pageIndexOfLongPageMode = 0;
		} else
			_pageIndexOfLongPageMode++;
	}
}
