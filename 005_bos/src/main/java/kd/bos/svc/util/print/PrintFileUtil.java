/*
 * Turns generated file bytes into a temporary print or download URL. The bytes go into the temp
 * file cache, and a check record with the current user, form and app is stored in the distributed
 * cache under the temp file id. The returned URL points at the tempfile endpoint with that id.
 */
package kd.bos.svc.util.print;

import java.util.HashMap;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.url.UrlService;

public class PrintFileUtil
{
    private static TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
    private static DistributeSessionlessCache distributeCache = CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache();
    
    /**
     * 把文件转成临时文件访问路径
     * @param fileName
     * @param pdfByte
     * @return
     */
    public static String byteToTempUrl(String fileName, String appId, String formId ,byte[] pdfByte) {
        String downloadUrl = null;
        if (pdfByte != null && pdfByte.length > 0) {
            // The temp file lives 5*60 = 300 seconds; the returned map supplies the id and
            // configKey used in the URL.
            Map<String, String> cp = cache.save(fileName, pdfByte, 5*60);
            
            Map map = new HashMap();
            map.put("userId", RequestContext.get().getUserId());
            map.put("formId", formId);
            map.put("appId", appId);
            // The check record, keyed by PrintCheckId: plus the temp file id, lasts 7200 seconds,
            // far longer than the file itself.
            distributeCache.put("PrintCheckId:"+cp.get("id"), SerializationUtils.toJsonString(map), 7200);
            String url = "tempfile/%s.do?configKey=%s&id=%s";
            // Names ending in .pdf get the print endpoint and all others get the download
            // endpoint; for example, id abc gives tempfile/print.do?configKey=...&id=abc.
            if(fileName.endsWith(".pdf")) {
                url = String.format(url, "print", cp.get("configKey"), cp.get("id"));
            }else {
                url = String.format(url, "download", cp.get("configKey"), cp.get("id"));
            }
            
            //获取服务域名问题
            String fullPath = RequestContext.get().getClientFullContextPath();
            // Without a client context path, the tenant's domain URL is used instead.
            if(fullPath == null)
                fullPath = UrlService.getDomainContextUrlByTenantCode(RequestContext.get().getTenantCode());
            
            // Exactly one slash joins the base and the relative path: a base of ctx or ctx/ both
            // give ctx/tempfile/...
            if (fullPath.endsWith("/")) {
                downloadUrl = fullPath + url;
            } else {
                downloadUrl = fullPath + '/' + url;
            }
            return downloadUrl;
        }
        // Null or empty bytes produce null, and nothing is cached.
        return downloadUrl;
    }
    
}
