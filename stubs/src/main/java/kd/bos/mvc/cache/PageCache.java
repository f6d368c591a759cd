// Stand-in for the platform's page cache by page id: the open page's cache (or a region kept for a closed page);
// each value put is recorded, as a list page polling it would see it.
package kd.bos.mvc.cache;

import java.util.Map;

import kd.bos.cache.MemoryCache;
import kd.bos.form.IPageCache;
import kd.bos.host.HostLog;
import kd.bos.host.HostView;

public class PageCache implements IPageCache {
    private final String pageId;

    public PageCache(String pageId) {
        this.pageId = pageId;
    }

    private IPageCache open() {
        return HostView.page(pageId) == null ? null : HostView.page(pageId).getPageCache();
    }

    public String get(String key) {
        return open() != null ? open().get(key) : MemoryCache.region("page_" + pageId).get(key);
    }

    public void put(String key, String value) {
        HostLog.record("page cache " + key + " = " + value);
        if (open() != null) {
            open().put(key, value);
        } else {
            MemoryCache.region("page_" + pageId).put(key, value);
        }
    }

    public void put(Map<String, String> values) {
        values.forEach(this::put);
    }

    public void remove(String key) {
        if (open() != null) {
            open().remove(key);
        }
        MemoryCache.region("page_" + pageId).remove(key);
    }

    public Map<String, String> getAll() {
        return open() != null ? open().getAll() : new java.util.HashMap<>();
    }
}
