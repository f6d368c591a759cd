/*
 * Base class for print data providers. It holds the main entity type, the plugin proxy and the
 * format id that subclasses set and read while loading data. It also resolves image keys to bytes.
 * A numeric key is looked up in the print-resource table, where a stored URL is preferred over
 * stored bytes. Any other key is fetched directly as a URL.
 */
package kd.bos.print.service.dataprovider;

import java.util.HashMap;
import java.util.Map;

import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.MainEntityType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.data.IPrintDataProvider;
import kd.bos.print.core.plugin.PrintPluginProxy;
import kd.bos.print.service.util.ImageUtil;

/**
 * 数据提供者 基类
 */
public abstract class BaseDataProvider implements IPrintDataProvider {

    private Log log = LogFactory.getLog(BaseDataProvider.class);

    /**
     * Set by QueryDataProvider before it queries bill data; the entity lookups there read it back.
     */
    private MainEntityType mainEntityType;

    private PrintPluginProxy proxy;

    /**
     * Passed into PrintDataHelper.init when bill data is queried.
     */
    private Long inteFormatId;


    /**
     * 获取主实体数据类型
     */
    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    /**
     * 设置主实体数据类型
     */
    public void setMainEntityType(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    /**
     * 设置国际化格式id
     */
    public void setInteFormatId(Long inteFormatId) {
        this.inteFormatId = inteFormatId;
    }

    /**
     * 获取国际化格式id
     */
    public Long getInteFormatId() {
        return inteFormatId;
    }

    /**
     * 从图片数据源获取二进制数据
     */
    public byte[] getImageByte(String imageKey) {
        // Example: key "42" finds a row with a blank furl, so its fdata bytes are returned. A
        // non-numeric key like "logo" makes getResources return null, so the key itself is passed
        // to ImageUtil as a URL. Any exception is logged and gives null.
        try {
            Map<String, Object> res = getResources(imageKey);
            if (res != null) {
                String url = (String) res.get("url");
                if (StringUtils.isNotBlank(url)) {
                    return ImageUtil.getImageByUrl(url);
                }
                return (byte[]) res.get("data");
            }
            return ImageUtil.getImageByUrl(imageKey);
        } catch (Exception e) {
            log.info("图片资源文件获取失败");
        }
        return null;
    }

    @Override
    public void setPluginProxy(PrintPluginProxy proxy) {
        this.proxy = proxy;
    }

    public PrintPluginProxy getPluginProxy() {
        return proxy;
    }

    protected static final String PRINTRESOURCE_TABLENAME = "t_svc_printresource";

    /**
     * Returns null for a key that is not a long, or when no row matches. Otherwise it returns a
     * map with "url" and "data" from the first matching row; either value may be null.
     */
    private Map<String, Object> getResources(String imageKey) {
        long rcId = 0;
        try {
            rcId = Long.parseLong(imageKey);
        } catch (Exception e) {
            return null;
        }
        String sql = "select furl,fdata from %s where fid=?";
        sql = String.format(sql, PRINTRESOURCE_TABLENAME);
        return DB.query(DBRoute.basedata, sql, new Object[]{rcId}, rSet -> {
            if(rSet.next()){
                Map<String, Object> result = new HashMap<String, Object>();
                result.put("url", rSet.getString(1));
                result.put("data", rSet.getBytes(2));
                return result;
            }
            return null;
        });
    }
}
