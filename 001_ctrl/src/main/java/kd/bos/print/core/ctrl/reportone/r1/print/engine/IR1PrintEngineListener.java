/*
 * Receives callbacks as printing begins and ends, overall and per page, with each page named by
 * task GUID and index.
 */
package kd.bos.print.core.ctrl.reportone.r1.print.engine;

import java.util.EventListener;

/**
 * 对打印输出行为的监听接口。
 */
public interface IR1PrintEngineListener extends EventListener{
	public void beginOutput();
	public void endOutput();
	public void beginPageOutput(String taskGUID,int pageIdx);
	public void endPageOutput(String taskGUID,int pageIdx);
}
