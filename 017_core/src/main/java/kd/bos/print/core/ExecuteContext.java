/*
 * Keeps the print settings (language, page limit, show-exp flag) and the service and plugin
 * proxies for the current thread in a ThreadLocal. Each thread gets its own context through get(),
 * and the other print classes read it that way. The setters must run before readers need
 * non-default values.
 */
package kd.bos.print.core;

import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.core.service.PrintServiceProxy;

/**
 * 执行上下文
 */
public class ExecuteContext {

    /**
     * A context stays bound to its thread until set replaces it.
     */
    private static ThreadLocal<ExecuteContext> current = new ThreadLocal<>();

    public static void set(ExecuteContext context) {
        current.set(context);
    }

    /**
     * Never returns null. If the thread has no context, a fresh one is bound first: it has a null
     * language, a page limit of 0, show-exp false and null proxies. Later calls on that thread
     * then see the same object.
     */
    public static ExecuteContext get() {
        ExecuteContext context = current.get();
        if (context == null) {
            set(new ExecuteContext());
        }
        return current.get();
    }

    private String lang;
    private int pageLimit;
    private boolean showExp;
    private PrintServiceProxy serviceProxy;
    private PrintPluginProxy pluginProxy;


    /**
     * 参数
     */
    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public int getPageLimit() {
        return pageLimit;
    }

    public void setPageLimit(int pageLimit) {
        this.pageLimit = pageLimit;
    }

    public boolean isShowExp() {
        return showExp;
    }

    public void setShowExp(boolean showExp) {
        this.showExp = showExp;
    }

    /**
     * 服务
     */
    public PrintServiceProxy getServiceProxy() {
        return serviceProxy;
    }

    public void setServiceProxy(PrintServiceProxy serviceProxy) {
        this.serviceProxy = serviceProxy;
    }

    /**
     * 插件
     */
    public PrintPluginProxy getPluginProxy() {
        return pluginProxy;
    }

    public void setPluginProxy(PrintPluginProxy pluginProxy) {
        this.pluginProxy = pluginProxy;
    }

}
