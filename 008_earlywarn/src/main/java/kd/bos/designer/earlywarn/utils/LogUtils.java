/*
 * Writes a business log entry through ILogService after filling in the current user, organization,
 * client type and IP from the request context, the application that owns the view's form, and the
 * current time.
 */
package kd.bos.designer.earlywarn.utils;

import java.util.Date;

import kd.bos.context.RequestContext;
import kd.bos.form.IFormView;
import kd.bos.log.api.AppLogInfo;
import kd.bos.log.api.ILogService;
import kd.bos.service.ServiceFactory;
import kd.bos.servicehelper.devportal.BizAppServiceHelp;

/**
 * 业务日志
 */
public class LogUtils {

    private LogUtils() {
    }

    /**
     * 补全用户、应用、组织、时间及客户端信息后写入业务日志
     */
    public static void addLog(IFormView view, AppLogInfo logInfo) {
        RequestContext rc = RequestContext.get();
        logInfo.setUserID(Long.valueOf(rc.getUserId()));
        logInfo.setBizAppID(BizAppServiceHelp.getAppIdByFormNum(view.getFormShowParameter().getFormId()));
        logInfo.setOrgID(rc.getOrgId());
        logInfo.setOpTime(new Date());
        logInfo.setClientType(rc.getClient());
        logInfo.setClientIP(rc.getLoginIP());
        // Any user, application, organization, time or client values the caller set are
        // overwritten before the entry is sent.
        ServiceFactory.getService(ILogService.class).addLog(logInfo);
    }
}
