/*
 * Opens the print settings form that matches the current view. Mobile bill views and mobile views
 * get a non-modal "bos_mobileprintsetting" form, which receives the form id and the entity type id
 * from the form config. Every other view gets a modal "bos_printsetting" form, which receives a
 * form id and a form type. The form type is the simple interface name "IListView", "IReportView"
 * or "IFormView". For list views, the form id passed is that of the listed bill and not the list
 * itself.
 */
package kd.bos.form.operate.printop;

import kd.bos.bill.IMobileBillView;
import kd.bos.bill.MobileBillShowParameter;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.IMobileView;
import kd.bos.form.MobileFormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.IListView;
import kd.bos.list.ListShowParameter;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.report.IReportView;

/**
 * <pre>
 * 单据设置打印操作类
 * </pre>
 **/
public class PrintSetting extends FormOperate {

	private static Log log = LogFactory.getLog(PrintSetting.class);

	/**
	 * Returns false, so the settings form opens without any selected rows.
	 */
	public boolean needSelectData() {
		return false;
	}

	/**
	 * <pre>
	 * 功能描述: 打开单据设置界面。
	 * </pre>
	 */
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();

		String formId = getView().getFormShowParameter().getFormId();

		if ((getView() instanceof IMobileBillView) || (getView() instanceof IMobileView)) {
			// Both mobile view kinds read the entity type id from the form config of their show
			// parameter.
			FormShowParameter mo =  getView().getFormShowParameter();

			String entityId =  mo.getFormConfig().getEntityTypeId();

			MobileFormShowParameter param = new MobileFormShowParameter();
			param.getOpenStyle().setShowType(ShowType.NonModal);
			param.setFormId("bos_mobileprintsetting");
			param.setCustomParam("formid", formId);
			param.setCustomParam("entityid", entityId);
			getView().showForm(param);
		} else {

			String type = "";
			// The order matters: a view that is both a list and a report is treated as a list.
			if (getView() instanceof IListView) {
				ListShowParameter listParam = (ListShowParameter) getView().getFormShowParameter();
				formId = listParam.getBillFormId();
				type = IListView.class.getSimpleName();
			} else if (getView() instanceof IReportView) {
				type = IReportView.class.getSimpleName();
			} else {
				type = IFormView.class.getSimpleName();
			}

			FormShowParameter param = new FormShowParameter();
			param.getOpenStyle().setShowType(ShowType.Modal);
			param.setFormId("bos_printsetting");
			param.setCustomParam("formid", formId);
			param.setCustomParam("formtype", type);
			getView().showForm(param);

		}

		return result;
	}

}
