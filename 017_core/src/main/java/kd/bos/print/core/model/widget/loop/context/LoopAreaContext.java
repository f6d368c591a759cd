/*
 * Holds the pagination state of a loop area between passes: a data cursor breakpoint, a data
 * helper kept for paging, a dead flag and the relive and second-birth request flags. resetState
 * clears only the cursor, so the dead flag and both requests keep their values.
 */
package kd.bos.print.core.model.widget.loop.context;

import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.execute.ExecuteContext;
import kd.bos.print.core.model.widget.IPaginationSupport;

public class LoopAreaContext extends ExecuteContext implements IPaginationSupport.IPaginationContext {
	private int _dataCursorMemo = -1; // -1表示结束 >=0为断点位置
	private IWidgetExecuteHelper.IDataHelper _keepDataHelper; // 分页时，临时使用的dataHelper
	private boolean _isDead; // 本轮循环是否已结束
	private boolean _requestRelive; // 请求复活
	private boolean _requestSecondBirth; //请求二次复活
	private String _ds;

	public LoopAreaContext(String ds) {
		_ds = ds;
	}
	public void setDataCursorMemo(int dataCursorMemo) {
		_dataCursorMemo = dataCursorMemo;
	}

	public int getDataCursorMemo() {
		return _dataCursorMemo;
	}

	public void setKeepDataHelper(IWidgetExecuteHelper.IDataHelper dataHelper) {
		_keepDataHelper = dataHelper;
	}

	public IWidgetExecuteHelper.IDataHelper getKeepDataHelper() {
		return _keepDataHelper;
	}

	/**
	 * Marks the output as finished again, which PWLoopArea.isOutputEnd reads as the end of output.
	 */
	@Override
	public void resetState() {
		_dataCursorMemo = -1;
	}

	@Override
	public void dead() {
		_isDead = true;
	}

	@Override
	public boolean isDead() {
		return _isDead;
	}

	/**
	 * Clears only the dead flag; the relive request raised by requestRelive stays set.
	 */
	@Override
	public void relive() {
		_isDead = false;
	}

	@Override
	public boolean isRequestRelive() {
		return _requestRelive;
	}

	public void requestRelive() {
		_requestRelive = true;
	}

	public void requestSecondBirth() {
		_requestSecondBirth = true;
	}
}
