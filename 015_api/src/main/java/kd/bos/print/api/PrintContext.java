package kd.bos.print.api;

import kd.bos.context.RequestContext;

/**
 * The print job's context on the current thread: the language the templates print in. Without one
 * set, the request's language is used.
 */
public class PrintContext {

    private static final ThreadLocal<PrintContext> CURRENT = ThreadLocal.withInitial(PrintContext::new);

    private String lang;

    public static PrintContext get() {
        return CURRENT.get();
    }

    public String getLang() {
        return lang != null ? lang : RequestContext.get().getLang().name();
    }

    public void setLang(String lang) {
        this.lang = lang;
    }
}
