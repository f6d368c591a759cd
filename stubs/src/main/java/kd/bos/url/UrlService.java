// Stand-in for the platform's URL service: every tenant is served from the host's web layer (kd.bos.host.WebHost),
// which starts when its address is first asked for, so what the code fetches from these URLs is served.
package kd.bos.url;

import kd.bos.host.WebHost;

public class UrlService {

    public static String getDomainContextUrl() {
        try {
            return "http://127.0.0.1:" + WebHost.start(0) + WebHost.CONTEXT;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAttachmentFullUrl(String path) {
        return getDomainContextUrl() + "/attachment/download.do?path=" + path;
    }

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return getDomainContextUrl();
    }
}
