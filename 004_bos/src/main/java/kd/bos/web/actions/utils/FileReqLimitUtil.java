/*
 * Throttles uploads and downloads per tenant, user and time window, using counters in a
 * distributed cache. Count limits come from a system parameter holding JSON that maps window names
 * to counts. A change in that parameter purges every counter recorded in a key registry. Uploads
 * are also capped by total bytes per minute. A true result means the request should be refused.
 */
package kd.bos.web.actions.utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.cache.CacheFactory;
import kd.bos.cache.DistributeSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.web.DispatchServiceHelper;
import kd.bos.web.actions.AttachmentAction;

import org.apache.commons.lang3.time.DateFormatUtils;

public class FileReqLimitUtil {
    /**
     * One cache region holds the counters, the last seen setting per parameter key, and the key
     * registries.
     */
    private static DistributeSessionlessCache redisCache =CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("FileReqLimitUtil");
    private static Log log = LogFactory.getLog(FileReqLimitUtil.class);

    /**
     * Registry key prefix. The value is a JSON list of every count key created for one setting, so
     * those keys can be deleted when the setting changes.
     */
    private static final String LIMIT_COUNT_ALLKEY="limit:count:allkey:";
    /**
     * 文件限流
     * @param checkKey download/uploadFile
     */
    public static boolean checkLimitReq(String checkKey,int fileSize){
        //下载
        if ("download".equals(checkKey)){
            // Downloads are limited by request count only.
            return checkReqCountLimit(checkKey);
        }else
        //上传
        if ("uploadFile".equals(checkKey)){

            // 请求次数限制检测
            if (checkReqCountLimit(checkKey)) {
                // A count refusal returns before the size is added, so refused uploads do not use
                // up byte quota.
                return true;
            }

            // 上传文件大小限制控制
            Long userId = RequestContext.get().getCurrUserId();
            //每分钟上传总量限制，默认为单文件上限的3倍
            long limitSize =Long.parseLong(System.getProperty("filesize.minute.limit", String.valueOf(AttachmentAction.getMaxSize()*3l)));
            // The minute stamp makes one size bucket per calendar minute. The limit defaults to
            // three times AttachmentAction.getMaxSize() unless the filesize.minute.limit system
            // property is set.
            String time = DateFormatUtils.format(new Date(), "yyyyMMddHHmm");
            String key = "limit:size:"+RequestContext.get().getTenantId()+":"+checkKey+":"+userId+":"+time;
            // Interning gives one lock object per key string, which serializes the read-add-write
            // within this JVM.
            synchronized (key.intern()){
                log.info("命中key : "+key+" ， checkLimitReq-------当前文件大小为 : "+fileSize+" ,总容量 ： "+limitSize);
                if (redisCache.contains(key)){
                    fileSize=fileSize+Integer.parseInt((String)redisCache.get(key));
                }
                // The current file is always added and the TTL restarts at 60 seconds. With limit
                // 30, a stored 20 and a 15-byte file, 35 is stored and true is returned.
                redisCache.put(key,String.valueOf(fileSize),60);
                log.info("checkLimitReq-------此时间 ( "+time+" ) 剩余上传容量为 : "+(limitSize-fileSize));
                return fileSize > limitSize;
            }
        }
        // Any other checkKey is never limited.
        return false;
    }


    /**
     * Only "uploadFile" and "download" have a setting; other keys return false at once.
     */
    public static boolean checkReqCountLimit(String checkKey){
        String fieldKey=null;
        if ("uploadFile".equals(checkKey)){
            fieldKey="uploadlimitcontent";
        }else
        if ("download".equals(checkKey)){
            fieldKey ="downloadlimitcontent";
        }else{
            return false;
        }

        // The setting is reloaded on every call, then compared with the cached copy.
        Object setStr = DispatchServiceHelper.invokeBOSService("SystemParamService", "loadPublicParameterFromCache", new Object[]{fieldKey});
        String refKeys=LIMIT_COUNT_ALLKEY+fieldKey;
        synchronized (refKeys){
            String oldSetStr = (String)redisCache.get(fieldKey);
            // On first use or any change, all counters listed in the registry are deleted along
            // with the registry. The new setting is then cached, so old windows restart under the
            // new limits.
            if (oldSetStr ==null || !oldSetStr.equals(setStr)){
                String redisKeyList = (String)redisCache.get(refKeys);
                List<String> keyList=redisKeyList==null?new ArrayList<>():SerializationUtils.fromJsonStringToList(redisKeyList,String.class);
                String[] needDelKeys = new String[keyList.size()];
                keyList.toArray(needDelKeys);
                redisCache.remove(needDelKeys);
                redisCache.remove(refKeys);
                redisCache.put(fieldKey, String.valueOf(setStr));//更新设置
            }
        }

        Map<String,String> setting = new HashMap<>();
        // A blank setting gives an empty map, so no window applies and the method returns false.
        if (StringUtils.isNotBlank(setStr)){
            setting  =SerializationUtils.fromJsonString(setStr.toString(),Map.class);
        }
        Long userId = RequestContext.get().getCurrUserId();
        for(Map.Entry<String,String> entry : setting.entrySet()){
            String data=null;
            int timeoutSecond;
            // Each window's stamp format sets its bucket, and its TTL matches the window length.
            if ("secondlimit".equals(entry.getKey())){
                data = DateFormatUtils.format(new Date(), "yyyyMMddHHmmss");
                timeoutSecond=1;
            }else
            if ("minutelimit".equals(entry.getKey())){
                data = DateFormatUtils.format(new Date(), "yyyyMMddHHmm");
                timeoutSecond=60;
            }else
            if ("hourlimit".equals(entry.getKey())){
                data = DateFormatUtils.format(new Date(), "yyyyMMddHH");
                timeoutSecond=3600;
            }else
            if ("daylimit".equals(entry.getKey())){
                timeoutSecond=3600*24;
                data = DateFormatUtils.format(new Date(), "yyyyMMdd");
            }else {
                // A key other than the four windows returns false at once, and later entries are
                // not checked.
                return false;
            }
            Long limitCount=0l;
            if (StringUtils.isNotBlank(entry.getValue())){
                limitCount=Long.parseLong(entry.getValue());
            }

            // A blank or zero count disables that window.
            if (limitCount==0){
                continue;
            }else {
                log.error("checkReqCountLimit-------limitCount次数为 : "+limitCount);
            }

            // The stamp in the key starts a new counter for each window.
            String key = "limit:count:"+RequestContext.get().getTenantId()+":"+checkKey+":"+userId+":"+data;
            synchronized (key.intern()){
                if (redisCache.contains(key)){
                    // With limit 3, the first request stores 2, and later requests decrement to 1,
                    // 0, then -1. So the fourth request in the window is refused.
                    long time = redisCache.decr(key);
                    log.info("命中key : "+key+" ， userId : "+userId+", "+data+"内剩余请求次数为  "+time);
                    if (time <0){
                        log.info("userId : "+userId+", "+data+"内剩余请求次数小于0，请稍后再试");
                        return true;
                    }
                }else{
                    // The first request stores the limit minus one and registers the key, so a
                    // setting change can purge it.
                    redisCache.put(key,String.valueOf(limitCount-1),timeoutSecond);

                    // 缓存每次限流处理的key
                    String redisKeyList = (String)redisCache.get(refKeys);
                    List<String> keyList=redisKeyList==null?new ArrayList<>():SerializationUtils.fromJsonStringToList(redisKeyList,String.class);
                    keyList.add(key);
                    redisCache.put(refKeys, SerializationUtils.toJsonString(keyList));


                    log.info("userId : "+userId+", 第一次请求，"+data+"内剩余请求次数为  "+redisCache.get(key));
                }
            }
        }
        return false;
    }
}
