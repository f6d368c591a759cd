// Stand-in for the platform's URL service: every tenant is served from the local test server.
package kd.bos.url;

public class UrlService {
    public static final String DOMAIN = "http://localhost:8080/ierp";

    public static String getDomainContextUrl() {
        return DOMAIN;
    }

    public static String getAttachmentFullUrl(String path) {
        return DOMAIN + "/attachment/download.do?path=" + path;
    }

    public static String getDomainContextUrlByTenantCode(String tenantCode) {
        return DOMAIN;
    }
}
