/*
 * Serves print widgets while they execute: it runs their formula scripts, gives them data sources
 * and images from the runtime model, and holds the data-usage context and delay-variable provider.
 * Every formula goes through one script executor, together with a lazily made system method that
 * points back to this helper and with the widgets recorded by markOutputId. Only widgets marked
 * before a formula runs are in the map that formula receives. The inner DataHelper forwards each
 * lookup to the RuntimeModel given to the constructor.
 */
package kd.bos.print.core.execute.helper;

import java.util.HashMap;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.reportone.r1.common.script.ScriptExecutor;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.DelayVarProvider;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.IWidgetExecuteHelper;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.ScriptSystemMethod;
import kd.bos.print.core.ctrl.reportone.r1.print.engine.data.DataUsingContext;
import kd.bos.print.core.ctrl.script.miniscript.MiniScriptParseException;
import kd.bos.print.core.ctrl.script.miniscript.MiniScriptRuntimeException;
import kd.bos.print.core.ctrl.script.miniscript.ScriptResult;
import kd.bos.print.core.data.R1PDataVisitor;
import kd.bos.print.core.data.field.Field;
import kd.bos.print.core.execute.RuntimeModel;
import kd.bos.print.core.model.widget.IPrintWidget;

public class ExecuteHelper implements IWidgetExecuteHelper {
    private static final Log log = LogFactory.getLog(ExecuteHelper.class);
    private RuntimeModel runtimeModel;
	/**
	 * The default reads from the runtime model; setDataHelper can replace it.
	 */
	private IDataHelper dataHelper = new DataHelper();
	private ScriptExecutor scriptExecutor = new ScriptExecutor();
	private ScriptSystemMethod systemMethod;
	private DelayVarProvider delayVarProvider;
	private DataUsingContext dataUsingContext = new DataUsingContext();
	/**
	 * Keyed by widget id, so marking a second widget with the same id replaces the first.
	 */
	private HashMap outputWidgets = new HashMap();

	public ExecuteHelper(RuntimeModel runtimeModel) {
		this.runtimeModel = runtimeModel;
	}

	@Override
	public IDataHelper getDataHelper() {
		return dataHelper;
	}

	@Override
	public void setDataHelper(IDataHelper dataHelper) {
		this.dataHelper = dataHelper;
	}

	@Override
	public void markOutputId(IPrintWidget widget) {
		this.outputWidgets.put(widget.getId(), widget);
	}

	private ScriptSystemMethod getSystemMethod() {
		// Created on first use and then reused, so every formula run by this helper shares one
		// system method.
		if (systemMethod == null) {
			systemMethod = new ScriptSystemMethod();
			systemMethod.setExecuteHelper(this);
		}
		return systemMethod;
	}

	@Override
	public Object runFormula(IPrintWidget widget, String formula) {
		if (StringUtils.isNotBlank(formula)) {
			try {
				// The formula is wrapped as an assignment, so "a+b" runs as
				// "r1printFormulaResult=a+b" and its value can be read back by that name.
				String formulaResult = "r1printFormulaResult";
				StringBuilder process = new StringBuilder();
				process.append(formulaResult);
				process.append("=");
				process.append(formula);
				ScriptResult scriptResult = this.scriptExecutor.execute(process.toString(), getSystemMethod(), widget,
						this.outputWidgets);
				Object result = scriptResult.getVar(formulaResult);
				scriptResult.delVar(formulaResult);

				// Text that contains a delay variable but is not itself one is wrapped by
				// makeVarSign; a result that already is a variable, or holds none, is returned
				// unchanged.
				if ((result != null) && (!DelayVarProvider.isVar(result.toString()))
						&& (DelayVarProvider.isContainsVar(result.toString()))) {
					return DelayVarProvider.makeVarSign(result.toString());
				}
				return result;
			} catch (MiniScriptRuntimeException e) {
				// Only script parse and runtime errors are caught; they are logged with the widget
				// id and the method returns null, while other exceptions propagate.
				log.error("公式执行错误，对象ID：" + widget.getId(), e);
			} catch (MiniScriptParseException e) {
				log.error("公式解析错误，对象ID：" + widget.getId(), e);
			}
		}
		// A null or blank formula yields null without running anything.
		return null;
	}

	@Override
	public DelayVarProvider getDelayVarProvider() {
		if (delayVarProvider == null) {
		}
		return delayVarProvider;
	}

	public void setDelayVarProvider(DelayVarProvider dvp) {
		this.delayVarProvider = dvp;
	}

	@Override
	public DataUsingContext getDataContext() {
		return this.dataUsingContext;
	}

	private class DataHelper implements IDataHelper {
		private DataHelper() {
		}

		@Override
		public R1PDataVisitor getDataVisitor(String ds) {
			return ExecuteHelper.this.runtimeModel.getDataVisitor(ds);
		}

		@Override
		public int getRowsCount(String ds) {
			return ExecuteHelper.this.runtimeModel.getDataVisitor(ds).getRowsCount();
		}

		@Override
		public boolean isContextRelative() {
			return false;
		}

		@Override
		public Field getFieldValue(String dataSource, String field) {
			// Only the first value of the field in that source is returned.
			return ExecuteHelper.this.runtimeModel.getDataVisitor(dataSource).getFirstField(field);
		}

		@Override
		public byte[] getImageByte(String imageKey) {
			try {
				// A blank key returns null without asking the model, and any exception from the
				// model is logged and also yields null, so callers cannot tell a missing image
				// from a failed read.
				if (StringUtils.isBlank(imageKey)) { // 空图片返回null
					return null;
				} else {
					return ExecuteHelper.this.runtimeModel.getImageByte(imageKey);
				}
			} catch (Exception e) {
				log.error(e); // 获取图片出现异常,只记录日志
				return null;
			}
		}
	}
}
