/*
 * Opens a modal paper-setting form for previewing the print of a list or report, after checking
 * that there is at least one row to print. invokeOperation first rejects any view that is neither
 * a list nor a report. It then counts rows from the list controller or the report model and asks
 * the view to refresh its grid info. Only then does it call showListPaperSetting, which passes the
 * form id, the page id and the "printpreview" mode to the opened form.
 */
package kd.bos.form.operate.printop;

import kd.bos.entity.operate.result.OperationResult;
import kd.bos.export.IExportExcelOperate;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.ShowType;
import kd.bos.form.operate.DefaultDynamicFormOperate;
import kd.bos.list.IListView;
import kd.bos.mvc.form.IFormController;
import kd.bos.mvc.list.ListController;
import kd.bos.mvc.list.ListView;
import kd.bos.mvc.report.ReportView;
import kd.bos.report.IReportView;

/**
 * <pre>
 * 定义单据列表打印预览操作。
 * </pre>
 **/
public class ListPrintPreview extends DefaultDynamicFormOperate{
	/**
	 * Returns false, so the operation does not require selected rows.
	 */
	public boolean needSelectData() {
		return false;
	}

	/**
	 * <pre>
	 * 功能描述: 如果有打印数据，调到打印预览窗口。
	 * </pre>
	 */
	@Override
	protected OperationResult invokeOperation() {
		OperationResult result = new OperationResult();
		
		if( !(getView() instanceof IListView) && !( getView() instanceof IReportView) ){
			getView().showTipNotification("列表打印操作只能用于列表或者报表的打印");
		}else{		
			// 如果没有数据就不弹出设置页面
			int count = 0;
			if( getView() instanceof IListView){
				ListController listController = (ListController)getView().getService(IFormController.class);
				count = listController.queryBillDataCount();
			}
			
			// A view that implements IExportExcelOperate is cast to ReportView, and the report
			// model's row count replaces any list count taken above.
			if( getView() instanceof IExportExcelOperate){
				ReportView rptView = (ReportView)getView();
				count = rptView.getReportList().getReportModel().getRowCount();
			}
			if(count > 0){
				IFormView view = this.getView();
				// 调用接口，通知数据提供者，视图界面已经请求获取数据。
				if (view instanceof IReportView) {
					((IReportView)view).requestGridInfo();
				} else if (view instanceof IListView) {
					((IListView)view).requestGridInfo();
				}
				this.showListPaperSetting();
			}else{
				getView().showTipNotification("没有需要打印的数据");
			}
		}
		
		return result;
	}

	/**
	 * <pre>
	 * 功能描述: 打开针对列表打印预览的单据设置界面。
	 * </pre>
	 */
	private void showListPaperSetting() {
		// Reports keep the form id from their show parameter, while list views switch to the id of
		// the bill form they list.
		String formId = getView().getFormShowParameter().getFormId();
		if( getView() instanceof IListView ){
			formId = ((ListView)getView()).getBillFormId();
		}

		FormShowParameter param = new FormShowParameter();
		param.getOpenStyle().setShowType(ShowType.Modal);
		param.setFormId("bos_papersetting");
		param.setCustomParam("formid", formId);
		param.setCustomParam("parentpageid", getView().getPageId());
		param.setCustomParam("type", "printpreview");
		getView().showForm(param);
	}

}
