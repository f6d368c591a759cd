/*
 * Migrates operation-log data in two phases and reports progress through a tenant-scoped
 * distributed cache. run first records an upgrade start time in T_LOG_APPSETTING. Unless the cache
 * says the first phase is done, pre() copies each T_LOG_APP row joined to its T_LOG_APP_L rows
 * into T_LOG_ARCHIVE, resolving user, app, object and org names from lookup maps. Next post(),
 * tried up to nine times, deletes T_LOG_APP rows older than the start time and copies archive rows
 * inside the retention window back into T_LOG_APP. The mutable writeRecordSql field decides which
 * table the batch helpers write to, so each phase sets it before inserting.
 */
package kd.bos.log.formplugin;

import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.algo.DataSet;
import kd.bos.algo.Row;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.redis.RedisSessionlessCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.lang.Lang;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.xdb.QueryTimeout;

import org.apache.commons.lang.exception.ExceptionUtils;
import org.apache.commons.lang3.StringUtils;

public class LogUpdateTask implements Runnable {

    private static final Log logger = LogFactory.getLog(LogUpdateTask.class);

    /**
     * Column order is positional and must not change: slots 1 and 3 are ids defaulting to 0, slots
     * 8 to 10 are localized texts, slots 11 to 14 are resolved names, and slots 15 to 19 are
     * copied unchanged, both in pre() and in syncBakData.
     */
    private static final String[] COLUMN = new String[]{
            "FID", "FUSERID", "FBIZAPPID", "FORGID", "FBIZOBJID", "FCLIENTIP",
            "FCLIENTTYPE", "FOPTIME", "FOPNAMEE", "FOPDESCRIPTIONE", "FCLIENTNAMEE",
            "FUSERNAME", "FBIZAPPNAME", "FBIZOBJNAME", "FORGNAME",
            "FMODIFYBILLID", "FMODIFYCONTENT", "FMODIFYCONTENT_TAG",
            "FMODIFYFIELDS", "FMODIFYBILLNO"
    };
    private static final String TABLE = "T_LOG_ARCHIVE";
    /**
     * Insert statement used by batchInsert, batchInsertWithDowngrade and insertOne. pre() aims it
     * at T_LOG_ARCHIVE, while post() and syncBakData aim it at T_LOG_APP, so the helpers write
     * wherever the last setter pointed.
     */
    private String writeRecordSql;
    /**
     * Per-instance total of rows written, only logged; run resets it to 0 between the phases,
     * while the progress other nodes can read lives in the cache counters.
     */
    private int syncCount = 0;
    /**
     * Needs the Redis type for incrBy, which drives the shared progress counters.
     */
    private RedisSessionlessCache cache;
    /**
     * Every key below is prefixed by getLogCacheKeyPrefix, so each tenant and account tracks its
     * own upgrade; the UPGRADING key holds the overall outcome and the STEP key marks that the
     * first phase finished.
     */
    public static final String TOTAL_SYNC_COUNT_CACHE_KEY = "bos-base-log-total-sync-count";
    public static final String SYNC_COUNT_CACHE_KEY = "bos-base-log-sync-count";
    public static final String UPGRADING_CACHE_KEY = "bos-base-log-upgrading";
    public static final String STEP_CACHE_KEY = "bos-base-log-step";
    public static final String TOTAL_DUMP_COUNT_CACHE_KEY = "bos-base-log-total-dump-count";
    public static final String DUMP_COUNT_CACHE_KEY = "bos-base-log-dump-count";
    public static final String FAILED_MESSAGE_KEY = "bos-base-log-failed-message";
    /**
     * Starts at UPGRADING and is moved forward from the cached step in run, to PRE_FINISH by pre()
     * and to FINISH after post(); the failure handler reads it to decide whether to drop the dump
     * counter.
     */
    private UpgradeStatusEnum currentStep = UpgradeStatusEnum.UPGRADING;


    /**
     * The string values are what gets written to the cache and to FUPGRADESTATUS, so PRE_FINISH is
     * "2" although it sits between "0" and "1"; run compares these strings, never ordinals.
     */
    public enum UpgradeStatusEnum {
        UPGRADING("0"),
        PRE_FINISH("2"),
        FINISH("1"),
        FAILED("-1");

        private String value;

        UpgradeStatusEnum(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public LogUpdateTask() {
        // The cast requires region bos_log_sync to be backed by a Redis implementation; any other
        // implementation fails here with ClassCastException.
        cache = (RedisSessionlessCache) CacheFactory.getCommonCacheFactory().getDistributeSessionlessCache("bos_log_sync");
    }


    @Override
    public void run() {

        try {
            // Runs first so post() has a start time to delete against; an existing positive time
            // is kept, so a rerun after failure reuses the first run's cutoff.
            saveUpgradeStartTime();
            long startTime = System.currentTimeMillis();
            // Resumes from the cached step: "2" or "1" skips the full copy in pre(), though post()
            // still runs; a missing or other value leaves currentStep at UPGRADING and the copy
            // starts over.
            if (cache.contains(getLogCacheKeyPrefix() + STEP_CACHE_KEY)) {
                String status = cache.get(getLogCacheKeyPrefix() + STEP_CACHE_KEY);
                if (UpgradeStatusEnum.PRE_FINISH.getValue().equals(status)) {
                    currentStep = UpgradeStatusEnum.PRE_FINISH;
                } else if (UpgradeStatusEnum.FINISH.getValue().equals(status)) {
                    currentStep = UpgradeStatusEnum.FINISH;
                }
            }
            // 确保计数键存在
            cache.incrBy(getLogCacheKeyPrefix() + SYNC_COUNT_CACHE_KEY, 0);
            // 先执行全量数据的降级改造，然后再执行 记录的数据转储
            if (UpgradeStatusEnum.UPGRADING == currentStep) {
                pre();
            }
            // Cleared before the dump phase; the DUMP_COUNT cache key seeded below is what reports
            // dump progress.
            syncCount = 0;
            cache.incrBy(getLogCacheKeyPrefix() + DUMP_COUNT_CACHE_KEY, 0);
            // At most nine calls with a two-second pause between them; if all fail, the exception
            // lands in the handler below, which records FAILED.
            doPostWithRetry(9);

            currentStep = UpgradeStatusEnum.FINISH;
            // Reached only after post() returned. If saveUpgradeFinalStatus then throws, the
            // handler overwrites this FINISH with FAILED.
            cache.put(getLogCacheKeyPrefix() + UPGRADING_CACHE_KEY, UpgradeStatusEnum.FINISH.getValue());
            saveUpgradeFinalStatus();
            long spendTime = System.currentTimeMillis() - startTime;
            logger.info("业务日志数据升级完成所花费时长：" + spendTime + "毫秒");
        } catch (Exception e) {
            logger.error(e);
            logger.info("日志升级出现异常，升级失败");
            // The full stack trace is stored under a tenant-scoped key next to the FAILED status.
            cache.put(getLogCacheKeyPrefix() + FAILED_MESSAGE_KEY, ExceptionUtils.getStackTrace(e));
            cache.put(getLogCacheKeyPrefix() + UPGRADING_CACHE_KEY, UpgradeStatusEnum.FAILED.getValue());
            // currentStep is FINISH here only if the cache already held "1" at start or the
            // failure came from the final status writes; in those cases the dump counter is kept.
            if (UpgradeStatusEnum.UPGRADING == currentStep || UpgradeStatusEnum.PRE_FINISH == currentStep) {
                cache.remove(new String[]{getLogCacheKeyPrefix() + DUMP_COUNT_CACHE_KEY});
            }
        }
    }

    /**
     * 保存数据的最终状态
     */
    private void saveUpgradeFinalStatus() {
        DataSet dataSet = null;
        try {
            // Only the first returned row is updated; with no row, a new bos_log_appsetting object
            // carrying the status is saved instead.
            dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.log, "SELECT FID FROM T_LOG_APPSETTING");
            if (!dataSet.isEmpty()) {
                Object id = dataSet.next().get("FID");
                if (id != null) {
                    String updateSql = new StringBuilder().append("UPDATE T_LOG_APPSETTING SET FUPGRADESTATUS='").append(UpgradeStatusEnum.FINISH.getValue()).append("'")
                            .append(" WHERE FID='").append(id).append("'").toString();
                    logger.info("日志升级更新最终的升级状态执行sql:" + updateSql);
                    DB.execute(DBRoute.log, updateSql);
                }
            } else {
                DynamicObject setObj = BusinessDataServiceHelper.newDynamicObject("bos_log_appsetting");
                setObj.set("upgradestatus", UpgradeStatusEnum.FINISH.getValue());
                SaveServiceHelper.save(new DynamicObject[]{setObj});
            }
        } finally {
            if (dataSet != null) {
                dataSet.close();
            }
        }
    }

    /**
     * Wraps any query as a derived table and reads the first column of the single result row, e.g.
     * "SELECT X" becomes "select count(1) c from(SELECT X) C".
     */
    private Integer getCount(String sql, DBRoute dbRoute) {
        String countSql = "select count(1) c from(" + sql + ") C";
        DataSet countDs = null;
        try {
            countDs = DB.queryDataSet(this.getClass().getName(), dbRoute, countSql);
            return countDs.iterator().next().getInteger(0);
        } finally {
            if (countDs != null) {
                countDs.close();
            }
        }
    }


    /**
     * Builds an int map key from both hash codes: a Long id 7 and locale "a" (hash 97) give 104. A
     * null locale uses only the id hash, a null id only the locale hash, and both null give -1;
     * sums wrap on int overflow.
     */
    private int getKey(Object id, Object localeId) {
        int key = 0;
        if (id != null && localeId != null) {
            key = id.hashCode() + localeId.hashCode();
        } else if (id == null && localeId != null) {
            key = localeId.hashCode();
        } else if (id != null) {
            key = id.hashCode();
        } else {
            key = -1;
        }
        return key;
    }

    /**
     * 将Dataset 转换成 map
     * key :由 id 与 locale 计算的hash
     * value :name列
     * 依赖 id、name、locale 列的位置
     *
     * @param sql 被转换Dataset的sql语句
     * @return 转换后的map
     */
    private Map<Integer, Object> dataSetToMap(String sql, DBRoute dbRoute) {
        DataSet ds = null;
        try {
            logger.info("dataSetToMap 转换执行的sql:" + sql);
            ds = DB.queryDataSet(this.getClass().getName(), dbRoute, sql);
            // Returns null instead of an empty map; getName treats both the same and yields "".
            if (ds.isEmpty()) {
                return null;
            }
            Map<Integer, Object> map = new HashMap<>(16);
            while (ds.hasNext()) {
                Row row = ds.next();
                // 此处默认要求 row 中依次以 id name  localeId的格式存放
                Object id = row.get(0);
                Object name = row.get(1);
                Object localeId = row.get(2);
                int key = getKey(id, localeId);
                map.put(key, name);
            }
            return map;

        } finally {
            if (null != ds) {
                ds.close();
            }
        }
    }

    /**
     * Strips all whitespace before testing, so null, "" and "  " all count as empty; non-string
     * values are judged by their String.valueOf form.
     */
    private boolean isEmpty(Object obj) {
        if (null == obj) {
            return true;
        }
        return StringUtils.isEmpty(StringUtils.deleteWhitespace(String.valueOf(obj)));
    }

    /**
     * 从map中根据名称id和localeId获取名称
     * 当不存在该语言的名称时，按照优先级逐个获取
     *
     * @param map      map数据集
     * @param id       名称级id
     * @param localeId 当前记录业务上的localeId
     * @return 名称
     */
    private Object getName(Map<Integer, Object> map, Object id, Object localeId) {
        if (map == null || map.isEmpty()) {
            return "";
        }
        // The record's own locale is tried first; a missing or blank entry falls through to the
        // fixed language order in getActualName.
        Object name = map.get(getKey(id, localeId));
        if (isEmpty(name)) {
            return getActualName(map, id);
        }

        return name;
    }

    /**
     * 获取优先级最高的可用数据
     * 如果都为空，那么就空字符
     */
    private Object getActualName(Map<Integer, Object> map, Object id) {
        // Order is zh_CN, then zh_TW, then en_US. The first two are skipped when blank, but the
        // en_US value is returned even when blank, and only a null there becomes "".
        Object tempName = map.get(getKey(id, Lang.zh_CN.toString()));
        Object actualName;
        if (isEmpty(tempName)) {
            tempName = map.get(getKey(id, Lang.zh_TW.toString()));
            if (isEmpty(tempName)) {
                tempName = map.get(getKey(id, Lang.en_US.toString()));
                actualName = (null != tempName) ? tempName : "";
            } else {
                actualName = tempName;
            }
        } else {
            actualName = tempName;
        }
        return actualName;
    }

    /**
     * 降级预操作，将多语言数据降维至主表
     */
    public void pre() {
        // The first phase writes into T_LOG_ARCHIVE, so this must be set before any batch insert
        // below.
        writeRecordSql = calcWriteRecordSql(COLUMN, TABLE);

        // The LEFT JOIN yields one row per matching T_LOG_APP_L row, so a log with several
        // localized rows becomes several archive rows. Positions 0 to 10 map to COLUMN slots, 11
        // is the locale, 12 to 14 are main-table fallbacks and 15 to 19 map to slots 15 to 19.
        String querySql = "SELECT A.FID,A.FUSERID,A.FBIZAPPID,A.FORGID,A.FBIZOBJID,A.FCLIENTIP," +
                "A.FCLIENTTYPE,A.FOPTIME,B.FOPNAME,B.FOPDESCRIPTION,B.FCLIENTNAME,B.FLOCALEID," +
                "A.FOPNAMEE,A.FOPDESCRIPTIONE,A.FCLIENTNAMEE," +
                "A.FMODIFYBILLID,A.FMODIFYCONTENT,A.FMODIFYCONTENT_TAG,A.FMODIFYFIELDS,A.FMODIFYBILLNO FROM T_LOG_APP A LEFT JOIN T_LOG_APP_L B ON A.FID=B.FID";

        logger.info("插入sql:" + writeRecordSql);
        int batchSize = 1000;
        // Counted by a separate query before the copy and published under the total-sync key
        // beside the running SYNC_COUNT counter.
        Integer count = getCount(querySql, DBRoute.log);
        logger.info("Dataset 总共的数据量为：" + count);
        cache.put(getLogCacheKeyPrefix() + TOTAL_SYNC_COUNT_CACHE_KEY, String.valueOf(count));


        try {
            DataSet ds = null;
            List<Object[]> writeBuffer = new ArrayList<>(batchSize);
            try {
                // All four lookup maps are loaded fully into memory before the log query. User and
                // org names prefer the localized name unless it is null, empty or a single space;
                // app and object names come only from the localized tables, and the object map is
                // keyed by FNumber and looked up with FBIZOBJID.
                Map<Integer, Object> userMap = dataSetToMap("SELECT G.FId \"user.id\", CASE WHEN B.ftruename IS NULL THEN G.ftruename WHEN B.ftruename = '' THEN G.ftruename WHEN B.ftruename = ' ' THEN G.ftruename ELSE B.ftruename END \"user.name\" ,B.FLOCALEID \"localeid\" FROM t_SEC_User G LEFT JOIN t_SEC_User_L B ON B.FId=G.FId", DBRoute.base);
                Map<Integer, Object> orgMap = dataSetToMap("SELECT H.FId \"org.id\", CASE WHEN E.FName IS NULL THEN H.FName WHEN E.FName = '' THEN H.FName WHEN E.FName = ' ' THEN H.FName ELSE E.FName END \"org.name\",E.FLOCALEID FROM t_ORG_ORG H LEFT JOIN t_ORG_ORG_L E ON E.FId=H.FId", DBRoute.base);
                Map<Integer, Object> appMap = dataSetToMap("SELECT C.FId \"bizapp.id\", C.fname \"bizapp.name\",C.FLOCALEID FROM t_meta_bizapp_L C", DBRoute.meta);
                Map<Integer, Object> objMap = dataSetToMap("SELECT D.FNumber \"bizobj.id\", D.fname \"bizobj.name\",D.FLOCALEID FROM t_meta_formdesign_L D", DBRoute.meta);
                ds = DB.queryDataSet(this.getClass().getName(), DBRoute.log, querySql);

                while (ds.hasNext()) {
                    Object[] record = new Object[COLUMN.length];
                    Row row = ds.next();
                    // Slots 0 to 11 come from the same query positions; null ids in slots 1 and 3
                    // become 0 and any other null becomes "".
                    for (int j = 0; j < 12; j++) {
                        Object obj = row.get(j);

                        if (j == 1 || j == 3) {
                            record[j] = obj == null ? Integer.valueOf(0) : obj;
                        } else {
                            record[j] = obj == null ? "" : obj;
                            // When the T_LOG_APP_L text is null, the main-table copy at position
                            // 12, 13 or 14 is used instead, and "" if that is null too.
                            if (j == 8 && obj == null) {
                                Object opNameObj = row.get(12);
                                record[j] = opNameObj == null ? "" : opNameObj;
                            }
                            if (j == 9 && obj == null) {
                                Object descriptionObj = row.get(13);
                                record[j] = descriptionObj == null ? "" : descriptionObj;
                            }
                            if (j == 10 && obj == null) {
                                Object clientNameObj = row.get(14);
                                record[j] = clientNameObj == null ? "" : clientNameObj;
                            }
                        }

                        // Position 11 is the locale, not a stored value: slot 11 is overwritten
                        // with the user name, and slots 12 to 14 receive app, object and org names
                        // resolved for that locale.
                        if (j == 11) {
                            Object userID = row.get(1);
                            Object appId = row.get(2);
                            Object orgId = row.get(3);
                            Object objId = row.get(4);
                            record[11] = getName(userMap, userID, obj);
                            record[12] = getName(appMap, appId, obj);
                            record[13] = getName(objMap, objId, obj);
                            record[14] = getName(orgMap, orgId, obj);
                        }
                    }
                    // Modification fields go straight across, with nulls turned into "".
                    for (int k = 15; k < 20; k++) {
                        Object obj = row.get(k);
                        record[k] = obj == null ? "" : obj;
                    }

                    writeBuffer.add(record);

                    // Flushes every 1000 rows so at most one batch is held; the trailing flush
                    // writes the rest, e.g. 2500 rows give batches of 1000, 1000 and 500.
                    if (writeBuffer.size() >= batchSize) {
                        batchInsertWithDowngrade(writeBuffer);
                        writeBuffer.clear();
                    }
                }
                if (!writeBuffer.isEmpty()) {
                    batchInsertWithDowngrade(writeBuffer);
                    writeBuffer.clear();
                }
            } finally {
                if (null != ds) {
                    ds.close();
                }
            }
            //升级转储完成保存到全量转储的标识数据
            currentStep = UpgradeStatusEnum.PRE_FINISH;
            // Written only after the last batch, so a failure mid-copy leaves the cached step
            // unchanged and the next run copies everything again.
            cache.put(getLogCacheKeyPrefix() + STEP_CACHE_KEY, UpgradeStatusEnum.PRE_FINISH.getValue());
        } catch (Exception e) {
            logger.info("业务操作日志数据从表T_LOG_APP全量同步至表T_LOG_ARCHIVE出现异常，本次升级操作终止，后续转储升级将不再执行。");
            // Rethrown so run records FAILED and never reaches post().
            throw e;
        } finally {
            logger.info("Dataset 插入T_LOG_ARCHIVE的数据量为：" + syncCount);
        }
    }

    /**
     * Builds a positional insert with one placeholder per column: {"A","B"} with table "T" give
     * "INSERT INTO T (A,B) VALUES(?,?)"; COLUMN yields twenty placeholders, matching the
     * twenty-slot records.
     */
    public String calcWriteRecordSql(String[] column, String table) {
        List<String> valueHolders = new ArrayList<>(column.length);
        for (int i = 0; i < column.length; i++) {
            valueHolders.add("?");
        }
        String writeSqlTemplate = "INSERT INTO %s (" + StringUtils.join(column, ",")
                + ") VALUES(" + StringUtils.join(valueHolders, ",") + ")";
        return String.format(writeSqlTemplate, table);
    }

    /**
     * 失败重试
     *
     * @param retryTimes 重试次数
     * @return post 的返回值
     */
    public int doPostWithRetry(int retryTimes) {
        // The last failure is kept so the final exception appends its stack trace after the
        // localized message.
        Exception last = null;
        for (int i = 0; i < retryTimes; i++) {
            try {
                return post();
            } catch (Exception e) {
                last = e;
                // No pause after the final attempt: nine tries mean at most eight two-second
                // sleeps.
                if (i + 1 < retryTimes) {
                    try {
                        Thread.sleep(2000);
                    } catch (InterruptedException interrupted) {
                        // Restores the interrupt flag and stops retrying, falling through to the
                        // exception carrying the last failure.
                        Thread.currentThread().interrupt();
                        break;
                    }
                }
            }
        }
        throw new RuntimeException(ResManager.loadKDString("T_LOG_ARCHIVE表回写数据至T_LOG_APP重试", "LogUpdateTask_0", "bos-log-formplugin", new Object[0])
                + retryTimes + ResManager.loadKDString("次依旧失败\n", "LogUpdateTask_1", "bos-log-formplugin", new Object[0])
                + ExceptionUtils.getStackTrace(last));
    }

    public void saveUpgradeStartTime() {
        // Epoch seconds, kept in FDUMPEDCOUNT and read back by getUpgradeStartTime.
        long startTime = System.currentTimeMillis() / 1000;
        DataSet dataSet = null;
        String id = null;
        Long lastTime = null;
        try {
            String sql = "SELECT FID,FDUMPEDCOUNT FROM T_LOG_APPSETTING";
            dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql);
            if (!dataSet.isEmpty()) {
                Row row = dataSet.next();
                id = row.getString(0);
                lastTime = row.getLong(1);
            }
        } finally {
            if (null != dataSet) {
                dataSet.close();
            }
        }
        // An existing row keeps its stored time unless it is null or not positive, so repeated
        // runs keep the earliest start; with no row a new setting object is saved.
        if (null != id) {
            // 此处只有在 t_log_app_setting 只有一行数据的前提下才有效
            if (lastTime == null || lastTime <= 0) {
                String updateSql = "UPDATE T_LOG_APPSETTING SET FDUMPEDCOUNT=" + startTime + " WHERE FID='" + id + "'";
                DB.execute(DBRoute.log, updateSql);
            }
        } else {
            DynamicObject setObj = BusinessDataServiceHelper.newDynamicObject("bos_log_appsetting");
            setObj.set("dumpedcount", startTime);
            SaveServiceHelper.save(new DynamicObject[]{setObj});
        }
    }


    /**
     * 获取本次降级开始的时间。
     *
     * @return 本次降级开始的时间。
     */
    private String getUpgradeStartTime() {
        // Uses the current time when the settings table is empty; the seconds are rendered in the
        // JVM default zone as yyyy-MM-dd HH:mm:ss for a {ts'...'} literal.
        DataSet dataSet = null;
        String sql = "SELECT FID,FDUMPEDCOUNT FROM T_LOG_APPSETTING";
        dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql);
        Long startTime;
        try {
            if (!dataSet.isEmpty()) {
                Row row = dataSet.next();
                startTime = row.getLong(1);
            } else {
                startTime = System.currentTimeMillis() / 1000;
            }
        } finally {
            dataSet.close();
        }

        LocalDateTime localDateTime = LocalDateTime.ofInstant(Instant.ofEpochSecond(startTime), ZoneId.systemDefault());
        java.time.format.DateTimeFormatter formatter = java.time.format.DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        return localDateTime.format(formatter);
    }

    public int post() {
        // The window is relative to now: with 180 retention days, archive rows whose FOPTIME is
        // strictly later than now minus 180 days are copied.
        LocalDateTime now = LocalDateTime.now();
        Long size = loadLogSetData();
        LocalDateTime dayAgo = now.minusDays(size);

        DateTimeFormatter timeFormatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

        // The cutoff goes in as a JDBC timestamp escape literal, not a bound parameter.
        String sql = "SELECT " + StringUtils.join(COLUMN, ",") + " FROM " + TABLE + " WHERE FOPTIME > " + String.format("{ts'%s'}", dayAgo.format(timeFormatter));

        String countSql = "select count(1) c from(" + sql + ") C";
        DataSet countDs = null;
        try {
            countDs = DB.queryDataSet(this.getClass().getName(), DBRoute.log, countSql);
            int count = countDs.iterator().next().getInteger(0);
            logger.info("待转储Dataset 总共的数据量为：" + count);
            // Published before copying and recomputed on every retry.
            cache.put(getLogCacheKeyPrefix() + TOTAL_DUMP_COUNT_CACHE_KEY, String.valueOf(count));
        } finally {
            if (countDs != null) {
                countDs.close();
            }
        }

        logger.info("执行的查询sql语句【" + sql + "】");
        // From here on the batch helpers write to T_LOG_APP.
        writeRecordSql = calcWriteRecordSql(COLUMN, "T_LOG_APP");
        logger.info("执行的插入sql语句【" + writeRecordSql + "】");

        DataSet ds = null;
        // The timeout resource stays open across both the delete and the copy query.
        try (QueryTimeout timeout = DB.timeout(60000)) {
            // 删除原来 t_Log_App 中在本次升级之前的数据。
            String deleteSql = "DELETE FROM  T_LOG_APP  WHERE FOPTIME < " + String.format("{ts'%s'}", getUpgradeStartTime());
            logger.info("t_log_app 数据清理语句：" + deleteSql);
            // The delete runs at the start of every attempt, so rows older than the start time
            // that a failed earlier attempt copied back are removed before copying again.
            DB.execute(DBRoute.log, deleteSql);

            int batchSize = 1000;
            List<Object[]> writeBuffer = new ArrayList<>(batchSize);

            ds = DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql);
            while (ds.hasNext()) {
                Row row = ds.next();
                Object[] record = new Object[COLUMN.length];
                // Archive rows share COLUMN's layout, so values copy position for position with no
                // defaults applied.
                for (int j = 0; j < COLUMN.length; j++) {
                    record[j] = row.get(j);
                }
                writeBuffer.add(record);
                if (writeBuffer.size() >= batchSize) {
                    batchInsert(writeBuffer);
                    writeBuffer.clear();
                }
            }

            if (!writeBuffer.isEmpty()) {
                batchInsert(writeBuffer);
                writeBuffer.clear();
            }
            // A completed pass returns 1; run ignores the value doPostWithRetry passes on.
            return 1;
        } catch (Exception e) {
            logger.info("T_LOG_ARCHIVE表回写数据至T_LOG_APP异常，本次数据库事物回滚");
            // Resets the shared dump counter so the next attempt's progress starts from zero.
            cache.put(getLogCacheKeyPrefix() + DUMP_COUNT_CACHE_KEY, "0");
            throw e;
        } finally {
            if (null != ds) {
                ds.close();
            }
        }
    }

    private void batchInsert(List<Object[]> records) {
        // Each batch runs in its own new transaction, apart from any caller's transaction.
        try (TXHandle h = TX.requiresNew("dump_log_data_downgrade_new")) {
            DB.executeBatch(DBRoute.log, writeRecordSql, records);
            syncCount += records.size();
            cache.incrBy(getLogCacheKeyPrefix() + DUMP_COUNT_CACHE_KEY, records.size());
        } catch (Exception e) {
            // Only a cause whose text mentions java.sql.SQLException leads to the row-by-row path;
            // any other error propagates and ends the attempt.
            if (e.getCause() == null || !e.getCause().toString().contains("java.sql.SQLException")) {
                throw e;
            }
            logger.info("dump sql 语句插入的异常，回滚本次批量插入，采用每次写入一行方式提交");
            // Each row that succeeds adds 1 to both counters; a failing row is logged by its FID
            // and dropped.
            for (Object[] record : records) {
                try {
                    insertOne(record);
                    syncCount++;
                    cache.incrBy(getLogCacheKeyPrefix() + DUMP_COUNT_CACHE_KEY, 1);
                } catch (Exception ignore) {
                    logger.info("dump 该条记录为脏数据，record id 为：" + record[0]);
                }
            }
        }
    }

    /**
     * Each row gets its own new transaction. A failure reaches the caller, which logs the row as
     * dirty and does not count it.
     */
    private void insertOne(Object[] record) {
        try (TXHandle h = TX.requiresNew()) {
            DB.execute(DBRoute.log, writeRecordSql, record);
        }
    }

    /**
     * Same flow as batchInsert, but counts under the SYNC key, which run seeds before pre().
     */
    private void batchInsertWithDowngrade(List<Object[]> records) {
        try (TXHandle h = TX.requiresNew("sync_log_data_downgrade_new")) {
            DB.executeBatch(DBRoute.log, writeRecordSql, records);
            syncCount += records.size();
            cache.incrBy(getLogCacheKeyPrefix() + SYNC_COUNT_CACHE_KEY, records.size());
        } catch (Exception e) {
            if (e.getCause() == null || !e.getCause().toString().contains("java.sql.SQLException")) {
                throw e;
            }
            logger.info("sql 语句插入的异常，回滚本次批量插入，采用每次写入一行方式提交");
            for (Object[] record : records) {
                try {
                    insertOne(record);
                    syncCount++;
                    cache.incrBy(getLogCacheKeyPrefix() + SYNC_COUNT_CACHE_KEY, 1);
                } catch (Exception ignore) {
                    logger.info("该条记录为脏数据，record id 为：" + record[0]);
                }
            }
        }
    }

    /**
     * Returns the retention days from the first settings row, or 180 when there is no row or the
     * value is null, zero or negative.
     */
    private Long loadLogSetData() {
        DataSet dataSet = null;
        try {
            String sql = "SELECT FAPPLOGRETAINDAYS FROM T_LOG_APPSETTING";
            dataSet = DB.queryDataSet(this.getClass().getName(), DBRoute.log, sql);
            if (!dataSet.isEmpty()) {
                Row row = dataSet.next();
                Long retainDay = row.getLong(0);
                return (retainDay != null && retainDay > 0) ? row.getLong(0) : 180L;
            }
        } finally {
            if (null != dataSet) {
                dataSet.close();
            }
        }
        return 180L;
    }

    /**
     * Namespaces keys as tenant-account-, e.g. tenant "t1" and account "a1" give "t1-a1-"; it
     * reads RequestContext on the current thread, so that context must be set there.
     */
    public static String getLogCacheKeyPrefix() {
        return RequestContext.get().getTenantId() + "-" + RequestContext.get().getAccountId() + "-";
    }

    /**
     * Refills T_LOG_APP from T_LOG_APP_BAK with the same name resolution as pre(), but reads bak
     * values by column name, so columns the bak table lacks get defaults.
     */
    public void syncBakData() {

        List<String> bakTableColumns = getBakColumns();

        // getBakColumns returns null when the table is missing, so this path also covers that case
        // and writes nothing.
        if (bakTableColumns == null || bakTableColumns.size() == 0) {
            logger.error("上机操作日志历史数据迁移【T_LOG_APP_BAK表不存在】");
            return;
        }
        List<String> searchColumn = new ArrayList<>(bakTableColumns.size());
        for (String column : bakTableColumns) {
            searchColumn.add("A." + column);
        }
        // Targets T_LOG_APP, so the helpers below write there and count under the SYNC key.
        writeRecordSql = calcWriteRecordSql(COLUMN, "T_LOG_APP");
        String querySql = new StringBuilder().append("SELECT ")
                .append(String.join(",", searchColumn))
                .append(",B.FOPNAME FOPNAMEX,B.FOPDESCRIPTION FOPDESCRIPTIONX,B.FCLIENTNAME FCLIENTNAMEX,B.FLOCALEID  FROM T_LOG_APP_BAK A LEFT JOIN T_LOG_APP_L B ON A.FID=B.FID")
                .toString();
        logger.info("查询的t_log_app_bak sql :" + querySql);
        int batchSize = 1000;

        try {
            DataSet ds = null;
            List<Object[]> writeBuffer = new ArrayList<>(batchSize);
            try {
                Map<Integer, Object> userMap = dataSetToMap("SELECT G.FId \"user.id\", CASE WHEN B.ftruename IS NULL THEN G.ftruename WHEN B.ftruename = '' THEN G.ftruename WHEN B.ftruename = ' ' THEN G.ftruename ELSE B.ftruename END \"user.name\" ,B.FLOCALEID \"localeid\" FROM t_SEC_User G LEFT JOIN t_SEC_User_L B ON B.FId=G.FId", DBRoute.base);
                Map<Integer, Object> orgMap = dataSetToMap("SELECT H.FId \"org.id\", CASE WHEN E.FName IS NULL THEN H.FName WHEN E.FName = '' THEN H.FName WHEN E.FName = ' ' THEN H.FName ELSE E.FName END \"org.name\",E.FLOCALEID FROM t_ORG_ORG H LEFT JOIN t_ORG_ORG_L E ON E.FId=H.FId", DBRoute.base);
                Map<Integer, Object> appMap = dataSetToMap("SELECT C.FId \"bizapp.id\", C.fname \"bizapp.name\",C.FLOCALEID FROM t_meta_bizapp_L C", DBRoute.meta);
                Map<Integer, Object> objMap = dataSetToMap("SELECT D.FNumber \"bizobj.id\", D.fname \"bizobj.name\",D.FLOCALEID FROM t_meta_formdesign_L D", DBRoute.meta);
                ds = DB.queryDataSet(this.getClass().getName(), DBRoute.log, querySql);
                while (ds.hasNext()) {
                    Object[] record = new Object[COLUMN.length];
                    Row row = ds.next();
                    try {
                        for (int i = 0; i < COLUMN.length; i++) {
                            String column = COLUMN[i];
                            Object value = null;
                            // Only columns the bak table has are read; a missing one stays null
                            // and takes the 0 or "" default.
                            if (contain(bakTableColumns, column.toLowerCase())) {
                                value = row.get(column.toLowerCase());
                            }
                            if (i == 1 || i == 3) {
                                record[i] = (value == null) ? 0 : value;
                            } else {
                                record[i] = (value == null) ? "" : value;
                                // Here the bak value has priority and the T_LOG_APP_L text is the
                                // fallback, the reverse of pre(); a whitespace-only bak value also
                                // counts as empty.
                                if (i == 8 && isObjectEmpty(value)) {
                                    Object opNameObj = row.get("fopnamex");
                                    record[i] = (opNameObj == null) ? "" : opNameObj;
                                }
                                if (i == 9 && isObjectEmpty(value)) {
                                    Object descriptionObj = row.get("fopdescriptionx");
                                    record[i] = (descriptionObj == null) ? "" : descriptionObj;
                                }
                                if (i == 10 && isObjectEmpty(value)) {
                                    Object clientNameObj = row.get("fclientnamex");
                                    record[i] = (clientNameObj == null) ? "" : clientNameObj;
                                }
                                // Slots 11 to 14 are always resolved from the lookup maps by the
                                // row's locale, replacing any name the bak table held.
                                if (i == 11) {
                                    Object localeId = row.get("flocaleid");
                                    Object userID = row.get("fuserid");
                                    record[i] = getName(userMap, userID, localeId);
                                }
                                if (i == 12) {
                                    Object localeId = row.get("flocaleid");
                                    Object appId = row.get("fbizappid");
                                    record[i] = getName(appMap, appId, localeId);
                                }
                                if (i == 13) {
                                    Object localeId = row.get("flocaleid");
                                    Object objId = row.get("fbizobjid");
                                    record[i] = getName(objMap, objId, localeId);
                                }
                                if (i == 14) {
                                    Object localeId = row.get("flocaleid");
                                    Object orgId = row.get("forgid");
                                    record[i] = getName(orgMap, orgId, localeId);
                                }
                            }
                        }
                        writeBuffer.add(record);
                    } catch (Exception ignore) {
                        logger.error(ignore);
                    }
                    if (writeBuffer.size() >= batchSize) {
                        batchInsertWithDowngrade(writeBuffer);
                        writeBuffer.clear();
                    }
                }

                if (!writeBuffer.isEmpty()) {
                    batchInsertWithDowngrade(writeBuffer);
                    writeBuffer.clear();
                }
            } finally {
                if (null != ds) {
                    ds.close();
                }
            }
        } catch (Exception e) {
            logger.info("业务操作日志数据从表T_LOG_APP_BAK全量同步至表T_LOG_APP出现异常，本次升级操作终止，后续转储升级将不再执行。");
            throw e;
        } finally {
            logger.info("Dataset 插入T_LOG_ARCHIVE的数据量为：" + syncCount);
        }
    }


    public List<String> getBakColumns() {
        // Returns null, not an empty list, when the table does not exist.
        boolean exist = DB.exitsTable(DBRoute.log, "T_LOG_APP_BAK");
        if (exist) {
            return DB.getColumnNames(DBRoute.log, "T_LOG_APP_BAK");
        }
        return null;
    }

    /**
     * Compares ignoring case, so the result does not depend on the case in which column names are
     * reported.
     */
    public boolean contain(List<String> columns, String target) {
        for (String column : columns) {
            if (target.equalsIgnoreCase(column)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whitespace-only counts as empty; if converting the value throws, it is treated as non-empty.
     */
    public boolean isObjectEmpty(Object obj) {
        if (obj == null) {
            return true;
        }
        try {
            return StringUtils.isEmpty(String.valueOf(obj).trim());
        } catch (Exception ignore) {
            return false;
        }
    }
}
