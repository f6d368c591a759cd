/*
 * Opens the template selection form as a modal dialog. It passes the bill form id, the keys of the
 * selected or shown bills, and flags asking for print preview with every template listed. The
 * operation does no printing itself and returns a new result without checking anything, so the
 * outcome rests with the dialog.
 */
package kd.bos.form.operate.printop;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.datamodel.ListSelectedRow;
import kd.bos.entity.datamodel.ListSelectedRowCollection;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.entity.property.PKFieldProp;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IMobileView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.list.IMobileListView;
import kd.bos.mvc.list.ListView;
import kd.bos.report.IReportView;

/**
 * 选择模板打印的操作.
 * 
 */

public class SelectTplPrint extends DefaultDynamicFormOperate {

	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();

		showSelectPrintForm();

		return result;
	}

	private void showSelectPrintForm() {
		// 当前表单标识
		String formId = getView().getFormShowParameter().getFormId();
		if (getView() instanceof IListView) {
			// A list view shows records of a bill form, so that bill form id is sent instead of
			// the list's own form id.
			formId = ((ListView) getView()).getBillFormId();
		}
		// 选中的数据
		List<Object> pkids = this.getPKIds();

		// 显示选择模板界面
		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_selecttemplate");

		param.setCustomParam("formid", formId);
		param.setCustomParam("pkids", pkids);
		param.setCustomParam("type", "printpreview");
		param.setCustomParam("showalltpl", true);

		getView().showForm(param);

	}

	private List<Object> getPKIds() {
		List<Object> pkids = new ArrayList<>();
		if ((getView()) instanceof IMobileView) {
			if (getView() instanceof IMobileListView) {
				// Mobile list views, like report views below, send an empty key list to the
				// dialog.
				return new ArrayList<>();
			}
			DynamicObject obj = getView().getModel().getDataEntity();
			Object pkValue = getView().getModel().getDataEntityType().getPrimaryKey().getValue(obj);
			String defaultPk = "0";
			// Compared as text, so both the String "0" and a numeric key of 0 count as unset.
			if (pkValue == null || defaultPk.equals(String.valueOf(pkValue))) {
				return pkids;
			}
			pkids.add(pkValue);
		} else if (getView() instanceof IListView) {
			ListSelectedRowCollection listSelectedRowCollection = ((IListView) getView()).getSelectedRows();
			if (!listSelectedRowCollection.isEmpty()) {
				// Keys are deduplicated while keeping selection order: rows with keys 5, 7, 5 give
				// [5, 7].
				for (ListSelectedRow listSelectedRowValue : listSelectedRowCollection) {
					Object pkv = listSelectedRowValue.getPrimaryKeyValue();
					if (!pkids.contains(pkv)) {
						pkids.add(pkv);
					}
				}
			}
		} else {
			if (getView() instanceof IReportView) {
				return new ArrayList<>();
			}
			Object pkValue = getView().getModel().getDataEntity().getPkValue();
			PKFieldProp pkProp = (PKFieldProp) getView().getModel().getDataEntityType().getPrimaryKey();
			// Non-mobile forms keep the key only when the primary key's comparator returns false
			// for it.
			if (!pkProp.getValueComparator().compareValue(pkValue)) {
				pkids.add(pkValue);
			}
		}
		return pkids;
	}

}
