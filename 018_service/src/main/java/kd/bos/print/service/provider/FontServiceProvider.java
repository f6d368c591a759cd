/*
 * Supplies the print engine with each tenant's font list and font files. getFonts keeps the list
 * in one static local memory cache, keyed by the RequestContext tenant id. On a miss it reads
 * bos_prt_font and bos_print_resource, and it also stores the load time under the tenant id plus
 * "_v", which getFontVer returns. downloadFont puts a font file into the tenant directory from
 * getFontFilesDir, taking the bytes from a t_svc_printresource row. Every public method except the
 * default-font accessors reads the tenant from RequestContext, so it needs an active request
 * context.
 */
package kd.bos.print.service.provider;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.cache.CacheConfigInfo;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.LocalMemoryCache;
import kd.bos.context.RequestContext;
import kd.bos.data.BusinessDataReader;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.print.core.service.IFontService;
import kd.bos.print.core.service.PrtFont;

public class FontServiceProvider implements IFontService {
    private static final Log log = LogFactory.getLog(FontServiceProvider.class);
    /**
     * Held per instance and replaced wholesale by setDefaultFont, so callers share whatever object
     * was last set.
     */
    private PrtFont defaultFont = new PrtFont("宋体", "SimSun", ".ttc");
    /**
     * Static, so every provider instance reads and fills the same cache, separated only by
     * tenant-id keys.
     */
    private static LocalMemoryCache fontCache;

    static {
        CacheConfigInfo info = new CacheConfigInfo();
        // Timeout 1800 and max memory size 1000 are passed as they stand to CacheConfigInfo, whose
        // units decide how long a tenant's list survives.
        info.setTimeout(1800);
        info.setMaxMemSize(1000);
        fontCache = CacheFactory.getCommonCacheFactory().$getOrCreateLocalMemoryCache("PrtFontRegion", "FontCacheGroup", info);
    }

    public List<PrtFont> getFonts() {
        String cacheKey = RequestContext.get().getTenantId();
        LocalMemoryCache fontCache = getFontCache();
        Object cacheObj = fontCache.get(cacheKey);
        // A hit returns the cached list object itself, not a copy, so changes a caller makes to it
        // show up for later callers of the same tenant.
        if (cacheObj != null) {
            List<PrtFont> fontList = (List)cacheObj;
            return fontList;
        } else {
            List<PrtFont> fontList = this.getFontsFromDb();
            fontCache.put(cacheKey, fontList);
            // The version is stored beside the list, so each reload after expiry gives a new value
            // that callers can compare to spot changed fonts.
            fontCache.put(cacheKey + "_v", System.currentTimeMillis());
            return fontList;
        }
    }

    public String getFontVer() {
        String cacheKey = RequestContext.get().getTenantId() + "_v";
        // When nothing is cached under the version key, String.valueOf(null) yields the text
        // "null" rather than a null reference.
        return String.valueOf(getFontCache().get(cacheKey));
    }

    public PrtFont getDefaultFont() {
        return this.defaultFont;
    }

    @Override
    public void setDefaultFont(PrtFont prtFont) {
        this.defaultFont = prtFont;
    }

    /**
     * Always returns the expected File, even when no resource exists or the write fails, so
     * callers must check exists() before using it.
     */
    public File downloadFont(PrtFont font) {
        String fontFilesDir = this.getFontFilesDir();
        final String fileName = font.getFontFileName();
        String fileFullName = fontFilesDir + File.separatorChar + fileName;
        File fontFile = new File(fileFullName);
        // An existing file is returned as is, without being validated again.
        if (fontFile.exists()) {
            return fontFile;
        } else {
            long rcId = font.getRcId();
            Map<String, Object> rcObj = getRcObj(rcId);
            // rcObj is null when no resource row matches, which leaves both url and data null and
            // ends in the blank-url branch.
            String url = rcObj == null ? null : (String)rcObj.get("url");
            InputStream inputStream;
            Object data = rcObj == null ? null : rcObj.get("data");
            // Inline bytes stored with the resource take priority over the attachment url.
            if (data != null) {
                inputStream = new ByteArrayInputStream((byte[]) data);
            } else {
                // With neither inline data nor a url there is nothing to write, so only an info
                // message naming the font is logged.
                if (!StringUtils.isNotBlank(url)) {
                    String msg = "字体“%s”文件被不存在或已经被损坏，请重新删除当前字体。";
                    log.info(String.format(msg, font.getFontName()));
                    return fontFile;
                }

                inputStream = FileServiceFactory.getAttachmentFileService().getInputStream(url);
            }

            File tmpFile = null;
            try {
                // The temp file sits in the target directory, so the final move stays on one file
                // system and can be atomic.
                tmpFile = File.createTempFile(fileName, ".tmp", new File(fontFilesDir));
                FileOutputStream fos = new FileOutputStream(tmpFile);

                try {
                    // Copies in 1024-byte chunks until read returns -1, flushing after each chunk.
                    byte[] bytes = new byte[1024];

                    int index;
                    while((index = inputStream.read(bytes)) != -1) {
                        fos.write(bytes, 0, index);
                        fos.flush();
                    }

                    // validates the written file as a TrueType font
                    Font.createFont(Font.TRUETYPE_FONT, tmpFile);
                    log.info("打印 ： 已成功将" + fileName + "写入字体目录 :" + fileFullName);
                } catch (Throwable writeError) {
                    try {
                        fos.close();
                    } catch (Throwable closeError) {
                        writeError.addSuppressed(closeError);
                    }

                    throw writeError;
                }

                // Closed before the move so the renamed file holds every written byte.
                fos.close();
                // With ATOMIC_MOVE, other readers see either no font file or a complete one.
                // REPLACE_EXISTING lets a file that another caller placed meanwhile be
                // overwritten.
                Files.move(tmpFile.toPath(), fontFile.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
            } catch (Exception e) {
                // Only font-format and I/O failures remove the partial temp file, and a failed
                // delete is just logged. Other exceptions leave it and are only logged below.
                if (e instanceof FontFormatException || e instanceof IOException) {
                    if (tmpFile != null && tmpFile.exists() && !tmpFile.delete()) {
                        log.info("异常字体删除失败：" + tmpFile.getAbsolutePath());
                    }
                }

                log.error("打印 ：将" + fileName + "写入字体目录失败:" + e.getMessage());
            } finally {
                // The source stream is closed on every path out of the copy, whether it came from
                // memory or from the attachment service.
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                } catch (IOException closeError) {
                    log.error(closeError.getMessage(), closeError);
                }

            }

            return fontFile;
        }
    }

    /**
     * Builds <user.dir>/font/<tenantId>, creating it when missing. For example,
     * user.dir /app and tenant t1 give /app/font/t1.
     */
    public String getFontFilesDir() {
        String result = "";
        String filePath = System.getProperty("user.dir");
        String fileSeparator = System.getProperty("file.separator");
        String fileName = filePath + fileSeparator + "font" + fileSeparator + RequestContext.get().getTenantId();
        File file = new File(fileName);
        if (!file.exists()) {
            file.mkdirs();
        }

        result = file.getAbsolutePath();
        return result;
    }

    /**
     * Loads fonts matching (tenantid = current tenant OR source = "1") AND billstatus = "B", then
     * their resources. It builds one PrtFont per resource whose suffix comes from the resource
     * file name.
     */
    private List<PrtFont> getFontsFromDb() {
        String tenantId = RequestContext.get().getTenantId();
        List<PrtFont> fontList = new ArrayList(10);
        QFilter qFilter = new QFilter("tenantid", "=", tenantId);
        qFilter.or(new QFilter("source", "=", "1"));
        QFilter[] filters = new QFilter[]{qFilter, new QFilter("billstatus", "=", "B")};
        Map<Object, DynamicObject> fonts = BusinessDataReader.loadFromCache("bos_prt_font", filters);
        List<Long> rcIds = new ArrayList(fonts.size());

        for (DynamicObject item : fonts.values()) {
            // parseLong throws NumberFormatException if a font's rcid is not numeric.
            rcIds.add(Long.parseLong(item.getString("rcid")));
        }

        QFilter[] qFilters = new QFilter[]{new QFilter("id", "in", rcIds)};
        Map<Object, DynamicObject> rcMap = BusinessDataReader.loadFromCache("bos_print_resource", qFilters);
        // Maps rcid text to font row; two fonts with the same rcid make toMap throw
        // IllegalStateException.
        Map<String, DynamicObject> rcIdMap = (Map)fonts.values().stream().collect(Collectors.toMap((fontItem) -> {
            return fontItem.getString("rcid");
        }, (fontItem) -> {
            return fontItem;
        }));
        Set<String> fontSet = new HashSet(16);

        for (DynamicObject rcObj : rcMap.values()) {
            long rcId = rcObj.getLong("id");
            String fontFileName = rcObj.getString("filename");
            // 46 is the char code of '.', so "simsun.ttc" gives ".ttc"; a name without a dot makes
            // substring(-1) throw.
            String suffix = fontFileName.substring(fontFileName.lastIndexOf(46));
            DynamicObject fontObj = (DynamicObject)rcIdMap.get(String.valueOf(rcId));
            String name = fontObj.getString("name");
            // Duplicate names keep only the first resource met in rcMap's iteration order.
            if (!fontSet.contains(name)) {
                fontSet.add(name);
                PrtFont prtFont = new PrtFont();
                prtFont.setFontName(name);
                prtFont.setFontCode(fontObj.getString("number"));
                prtFont.setFileSuffix(suffix);
                prtFont.setRcId(rcId);
                fontList.add(prtFont);
            }
        }

        return fontList;
    }

    private static LocalMemoryCache getFontCache() {
        return fontCache;
    }

    /**
     * Returns url and data of the resource row with id rcId on the basedata route, or null when no
     * row exists.
     */
    private static Map<String, Object> getRcObj(long rcId) {
        final String sql = "select furl,fdata from %s where fid=?";
        String sql1 = String.format(sql, "t_svc_printresource");
        Map<String, Object> res = (Map)DB.query(DBRoute.basedata, sql1, new Object[]{rcId}, rSet -> {
            if (rSet.next()) {
                Map<String, Object> result = new HashMap();
                result.put("url", rSet.getString(1));
                result.put("data", rSet.getBytes(2));
                return result;
            } else {
                return null;
            }
        });
        return res;
    }
}
