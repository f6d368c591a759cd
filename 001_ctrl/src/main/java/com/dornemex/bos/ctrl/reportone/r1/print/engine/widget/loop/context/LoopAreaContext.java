/*
 * Holds a loop area's state between pages: a saved data cursor, a data helper to keep reading
 * from, a dead flag, and requests to relive or be born again. The second-birth request names the
 * data source given at construction.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.engine.widget.loop.context;

import com.dornemex.bos.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;

import kd.bos.print.core.model.IDatasourceSupport;
import kd.bos.print.core.model.widget.IPaginationSupport;

/**
 * The old engine's state of a loop area between pages: where its data stopped, the (transposed)
 * data it keeps reading, and whether it is to come back to life.
 */
public class LoopAreaContext extends kd.bos.print.core.execute.ExecuteContext
		implements IPaginationSupport.IPaginationContext, IDatasourceSupport.IDatasourceContext {
	/**
	 * -1 until a cursor is saved; resetState puts it back to -1.
	 */
	private int dataCursorMemo = -1;
	private IWidgetExecuteHelper.IDataHelper keepDataHelper;
	private boolean dead;
	private boolean requestRelive;
	private boolean requestSecondBirth;
	private final String ds;

	public LoopAreaContext(String ds) {
		this.ds = ds;
	}

	public void setDataCursorMemo(int dataCursorMemo) {
		this.dataCursorMemo = dataCursorMemo;
	}

	public int getDataCursorMemo() {
		return dataCursorMemo;
	}

	public void setKeepDataHelper(IWidgetExecuteHelper.IDataHelper dataHelper) {
		this.keepDataHelper = dataHelper;
	}

	public IWidgetExecuteHelper.IDataHelper getKeepDataHelper() {
		return keepDataHelper;
	}

	@Override
	public void resetState() {
		dataCursorMemo = -1;
	}

	@Override
	public void dead() {
		dead = true;
	}

	@Override
	public boolean isDead() {
		return dead;
	}

	@Override
	public void relive() {
		dead = false;
	}

	@Override
	public boolean isRequestRelive() {
		return requestRelive;
	}

	/**
	 * No method of this class clears either request flag once it is set.
	 */
	public void requestRelive() {
		requestRelive = true;
	}

	@Override
	public void requestSecondBirth() {
		requestSecondBirth = true;
	}

	@Override
	public boolean isRequestSecondBirth() {
		return requestSecondBirth;
	}

	@Override
	public String secondSpringDatasource() {
		return ds;
	}
}
