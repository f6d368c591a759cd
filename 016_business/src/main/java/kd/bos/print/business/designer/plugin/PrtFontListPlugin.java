/*
 * Runs the print-font list. The list is limited to rows whose source is "2" and that belong to the
 * current tenant. Before a "new" operation, the user must have accepted a duty-statement setting;
 * otherwise a modal statement form opens and the operation is cancelled. After "submit", "delete"
 * or "unsubmit", the plugin replaces the platform's default result message with its own error
 * report. Each failed font's number is paired with its error text, and the report is shown as a
 * result form when there are several errors or as a notification when there is one. When any row
 * succeeds, the tenant's entry in a local font cache is removed; a successful delete also removes
 * the font rows' print resources.
 */
package kd.bos.print.business.designer.plugin;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.form.operate.FormOperate;
import kd.bos.list.plugin.AbstractListPlugin;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.user.UserConfigServiceHelper;

public class PrtFontListPlugin extends AbstractListPlugin {

    private static DistributeSessionlessCache cache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();

    private static final Log log = LogFactory.getLog(PrtFontListPlugin.class);
    private static final String BOS_PRT_FONT = "bos_prt_font";

    private static final String NUMBER = "number";

    private static final String BOS_PRINT_BUSINESS= "bos-print-business";

    public void setFilter(SetFilterEvent event) {
        // The two custom filters combine, so the list shows only rows with source "2" that also
        // belong to the tenant of the current request.
        event.addCustomQFilter(new QFilter("source", "=", "2"));
        event.addCustomQFilter(new QFilter("tenantid", "=",RequestContext.get().getTenantId()));
    }

    /**
     * 免责声明
     */
    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        FormOperate formOperate = (FormOperate) args.getSource();
        String operateKey = formOperate.getOperateKey();
        if(StringUtils.equals("new", operateKey)){
            Long userId = RequestContext.get().getCurrUserId();
            // The setting key is the user id followed by a fixed suffix, so each user's acceptance
            // is stored separately.
            String key = userId + "bos_dutystateuserDutyState";
            String userDutyState = UserConfigServiceHelper.getSetting(userId, key);
            // Any stored value other than "checkboxfieldTrue", including no value at all, shows
            // the statement form.
            if (StringUtils.isEmpty(userDutyState) || !("checkboxfieldTrue".equals(userDutyState))) {
                FormShowParameter parameter = new FormShowParameter();
                parameter.setFormId("bos_dutystate");
                // Registers this plugin for the form's close event under the action id
                // "fontDutyState".
                CloseCallBack callBack = new CloseCallBack(this, "fontDutyState");
                parameter.getOpenStyle().setShowType(ShowType.Modal);
                parameter.setCloseCallBack(callBack);
                parameter.setCaption(ResManager.loadKDString("免责声明","PrtFontListPlugin_0",BOS_PRINT_BUSINESS));
                parameter.setCustomParam("type", "new");
                this.getView().showForm(parameter);
                // Cancelling stops the "new" operation itself; only the modal form is shown.
                args.setCancel(true);
                // 取消操作，展示免责声明表单
            }
        }
    }

    @Override
    public void afterDoOperation(AfterDoOperationEventArgs args) {
        super.afterDoOperation(args);
        String operateKey = args.getOperateKey();
        // The operation name is read from the source operation and used in the result-form title.
        AbstractOperate source = (AbstractOperate)args.getSource();
        String opName = source.getOperateName().toString();
        OperationResult operationResult = args.getOperationResult();
        String errorFormId = "bos_operationresult";
		String titleKey = "title";
		String hasMore = "hasMore";
		String errorMsg = "errorMsg";
		// The four placeholders are filled in this order: total bill count, operation name,
		// success count and failure count; for example, 5 bills with 3 successes give 5, the name,
		// 3 and 2.
		String titleMsg = ResManager.loadKDString("共%s张单据，%s成功%s张，失败%s张","PrtFontListPlugin_1",BOS_PRINT_BUSINESS);

        if (StringUtils.equals("submit", operateKey)) {
			if (operationResult != null) {
				List<Object> successPkIds = operationResult.getSuccessPkIds();
				List<IOperateInfo> allErrorInfoList = operationResult.getAllErrorOrValidateInfo();
				if (!allErrorInfoList.isEmpty()) {
                    // Turns off the platform's own message so the errors are reported only by the
                    // form or notification built below.
                    operationResult.setShowMessage(false);
                    // 错误信息集合
					List<String> errorTipList = new ArrayList<>(10);
					List<Object> errorPkIds = new ArrayList<>(10);
					int len = allErrorInfoList.size();
					for (int i = 0; i < len; i++) {
						String msg = allErrorInfoList.get(i).getMessage();
						// Only element 1 of the split is kept, the text between the first and
						// second colon; for example, "a:font in use:x" yields "font in use".
						String[] msgArray = msg.split(":");
						errorPkIds.add(allErrorInfoList.get(i).getPkValue());
						errorTipList.add(msgArray[1]);
					}
					// The failing fonts are loaded so their numbers can prefix the messages.
					// Each message is paired with its own font by primary key.
					Map<Object, DynamicObject> errorDynamicObject = BusinessDataServiceHelper
							.loadFromCache(errorPkIds.toArray(), BOS_PRT_FONT);
                    // 错误字体编码和错误信息列表
					List<String> list = new ArrayList<>(10);
					for (int i = 0; i < errorPkIds.size(); i++) {
						// Messages and keys share list positions, so index i joins each font's
						// number with its own message; for example, number "F01" and text "font in
						// use" give "F01:font in use".
						list.add(errorDynamicObject.get(errorPkIds.get(i)).get(NUMBER) + ":" + errorTipList.get(i));
					}
					// 超过一个是弹出信息列表，一个弹出提示框
					if (allErrorInfoList.size() > 1) {
						FormShowParameter parameters = new FormShowParameter();
						parameters.getOpenStyle().setShowType(ShowType.Modal);
						parameters.setFormId(errorFormId);
						parameters.setShowTitle(false);
						int successCount = operationResult.getSuccessPkIds().size();
						String title = String.format(titleMsg,
								operationResult.getBillCount(), (StringUtils.isBlank(opName) ? "" : opName),
								successCount, (operationResult.getBillCount() - successCount));
						parameters.setCustomParam(titleKey, title);
						parameters.setCustomParam(errorMsg, list);
						this.getView().showForm(parameters);
					} else {
						this.getView().showErrorNotification(list.get(0));
					}
				}
				// With no successful rows, nothing changed, so the font cache is left alone.
				if (successPkIds == null || successPkIds.isEmpty()) {
					return;
				}
                // Runs after the error report, so partial success still clears the cache.
                notifyFontChange();
			}
        } else if (StringUtils.equals("delete", operateKey)) {
			// 清理字体资源表
			List<Object> successPkIds = operationResult.getSuccessPkIds();
			List<IOperateInfo> allErrorInfoList = operationResult.getAllErrorOrValidateInfo();
			if (!allErrorInfoList.isEmpty()) {
                operationResult.setShowMessage(false);
                // 错误信息集合
                List<String> errorTipList = new ArrayList<>(10);
                List<Object> errorPkIds = new ArrayList<>(10);
                int len = allErrorInfoList.size();
                for (int i = 0; i < len; i++) {
                    String msg = allErrorInfoList.get(i).getMessage();
                    String[] msgArray = msg.split(":");
                    // Delete failures are reported the same way as submit failures: the message
                    // text after the first colon is paired with the font number.
                    errorPkIds.add(allErrorInfoList.get(i).getPkValue());
                    errorTipList.add(msgArray[1]);
                }
                Map<Object, DynamicObject> errorDynamicObject = BusinessDataServiceHelper
                        .loadFromCache(errorPkIds.toArray(), BOS_PRT_FONT);
                // 错误字体编码和错误信息列表
                List<String> list = new ArrayList<>(10);
                for (int i = 0; i < errorPkIds.size(); i++) {
                    list.add(errorDynamicObject.get(errorPkIds.get(i)).get(NUMBER) + ":" + errorTipList.get(i));
                }
                // 超过一个是弹出信息列表，一个弹出提示框
                if (allErrorInfoList.size() > 1) {
                    FormShowParameter parameters = new FormShowParameter();
                    parameters.getOpenStyle().setShowType(ShowType.Modal);
                    parameters.setFormId(errorFormId);
					// 不使用默认的标题，自定义标题
					parameters.setShowTitle(false);
                    int successCount = operationResult.getSuccessPkIds().size();
                    String title = String.format(titleMsg,
                            operationResult.getBillCount(), (StringUtils.isBlank(opName) ? "" : opName),
                            successCount, (operationResult.getBillCount() - successCount));
                    parameters.setCustomParam(titleKey, title);
                    parameters.setCustomParam(errorMsg, list);
                    this.getView().showForm(parameters);
                } else {
                    this.getView().showErrorNotification(list.get(0));
                }
            }
			// The success keys are turned into strings before they are used to filter the
			// printtplid field.
			successPkIds = successPkIds.stream().map(pkId -> (String.valueOf(pkId))).collect(Collectors.toList());
            if(!successPkIds.isEmpty()){
                // The print-resource rows linked to the deleted fonts are deleted, and then the
                // tenant's cached fonts are dropped.
                DeleteServiceHelper.delete("bos_print_resource", new QFilter[] { new QFilter("printtplid", "in", successPkIds) });
                notifyFontChange();
            }
        } else if ((operationResult != null) && (StringUtils.equals("unsubmit", operateKey))) {
			List<Object> successPkIds = operationResult.getSuccessPkIds();
            // The success count is taken once and used both in the title and in the cache check
            // below.
            int successCount = successPkIds.size();
			List<IOperateInfo> allErrorInfoList = operationResult.getAllErrorOrValidateInfo();
			if (!allErrorInfoList.isEmpty()) {
                operationResult.setShowMessage(false);
                // 错误信息集合
				List<String> errorTipList = new ArrayList<>(10);
				List<Object> errorPkIds = new ArrayList<>(10);
				int len = allErrorInfoList.size();
				for (int i = 0; i < len; i++) {
					String msg = allErrorInfoList.get(i).getMessage();
					String[] msgArray = msg.split(":");
					errorPkIds.add(allErrorInfoList.get(i).getPkValue());
					errorTipList.add(msgArray[1]);
				}
				Map<Object, DynamicObject> errorDynamicObject = BusinessDataServiceHelper
						.loadFromCache(errorPkIds.toArray(), BOS_PRT_FONT);
                // 错误字体编码和错误信息列表
				List<String> list = new ArrayList<>(10);
				for (int i = 0; i < errorPkIds.size(); i++) {
					list.add(errorDynamicObject.get(errorPkIds.get(i)).get(NUMBER) + ":" + errorTipList.get(i));
                }
				// 超过一个是弹出信息列表，一个弹出提示框
				if (allErrorInfoList.size() > 1) {
                    FormShowParameter parameters = new FormShowParameter();
                    parameters.getOpenStyle().setShowType(ShowType.Modal);
                    parameters.setFormId(errorFormId);
					// 不使用默认的标题，自定义标题
					parameters.setShowTitle(false);
                    String title = String.format(titleMsg,
                            operationResult.getBillCount(), (StringUtils.isBlank(opName) ? "" : opName),
                            successCount, (operationResult.getBillCount() - successCount));
                    parameters.setCustomParam(titleKey, title);
                    parameters.setCustomParam(errorMsg, list);
                    this.getView().showForm(parameters);
                } else {
                    this.getView().showErrorNotification(list.get(0));
                }
            }
            // The cache is cleared only when at least one font was unsubmitted.
            if (successCount > 0) {
                notifyFontChange();
            }
        }
    }

    /**
     * 字体变更，清除当前租户的字体缓存
     */
    private void notifyFontChange(){
        // The cache key is the tenant id, so only the current tenant's entry is removed; other
        // tenants' entries stay.
        String cacheKey = RequestContext.get().getTenantId();
        getFontCache().remove(cacheKey);
    }

    /**
     * 获取字体本地缓存
     */
    private static LocalMemoryCache getFontCache() {
        // A new config object is built on each call and passed to a get-or-create lookup by region
        // "PrtFontRegion" and group "FontCacheGroup".
        CacheConfigInfo info = new CacheConfigInfo();
        // 30min
        info.setTimeout(30 * 60);
        // Caps the cache's memory size at 1000, as the value passed to setMaxMemSize.
        info.setMaxMemSize(1000);
        return CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtFontRegion", "FontCacheGroup", info);
    }

}
