/*
 * Holds the numbering settings of one key (start number, step, segment length) and keeps them in
 * three places: a bos_signer_config row, a matching bos_signer_segment row, and a shared config
 * cache from which the getters parse their values. isExist refills the cache from the database on
 * a miss. init creates the rows once under a distributed lock and reloads the cache only after the
 * insert transaction succeeds. clear removes config, segment and consumption records in one
 * transaction and then empties both caches, and rebuild runs clear followed by init. updateCurseq
 * moves the stored segment forward when a number passes the cached maximum, then updates the
 * segment cache.
 */
package kd.bos.generator.segment;

import java.util.Optional;
import java.util.function.Supplier;

import kd.bos.coderule.handler.SyncHandler;
import kd.bos.coderule.handler.TransactionHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.generator.Config;
import kd.bos.generator.common.CommonUtil;
import kd.bos.generator.common.GeneratorException;
import kd.bos.generator.constants.TableConstants;
import kd.bos.generator.constants.field.ConfigFieldConstants;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.DeleteServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.lang3.StringUtils;

/**
 * @Description: 号段配置模型
 */
public class SegmentConfig implements Config, ConfigFieldConstants, TableConstants {

    private static final Log logger = LogFactory.getLog(SegmentConfig.class);

    /**
     * 关键字（表编码）
     */
    private String key;

    /**
     * 发号起始值
     */
    private long initNumber;

    /**
     * 发号步长
     */
    private int step;

    /**
     * 缓存大小
     */
    private long segmentLength;

    /**
     * 缓存发布版本
     */
    private long version;

    /**
     * Shared caches taken from the Buidler; configCache holds the three config columns per key,
     * and segmentCache holds the segment state that clear and updateCurseq change.
     */
    private ConfigCache configCache;
    private SignerCache segmentCache;
    /**
     * 初始化时取当前序列最大值做初始化值
     */
    private Supplier<Optional<Long>> getMaxNumberForInit;

    /**
     * Prefix of the distributed lock name used by init, so each key gets its own lock.
     */
    private static final String LOCK_PREFIX = "SIGNER_CONFIG_INIT_DB_PREFIX_";

    /**
     * Collects the settings; numbers default to 0, the caches to the shared instances, and the
     * init-number supplier to one that always returns empty, so the configured initNumber is used
     * unless a supplier is set.
     */
    public static class Buidler{
        private String key = StringUtils.EMPTY;
        private long initNumber = 0L;
        private int step = 0;
        private long segmentLength = 0L;
        /**
         * 发布版本号
         */
        private long version = 0L;
        private ConfigCache configCache = ConfigCache.getInstance();
        private SignerCache segmentCache = SignerCache.getInstance();
        private Supplier<Optional<Long>> getMaxNumberForInit = Optional::empty;

        public SegmentConfig build(){
            // Only a blank key is rejected; a segmentLength left at 0 passes here but makes the
            // long division in insertSegment throw ArithmeticException.
            if(StringUtils.isBlank(key)){
                throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_INIT_WITHOUT_KEY.getCode(), ResManager.loadKDString("构建 SegmentConfig 对象失败, 请填写 key",
                        "SegmentConfig_5", "bos-coderule"));
            }
            return new SegmentConfig(this);
        }

        public Buidler setKey(String key) {
            this.key = key;
            return this;
        }

        public Buidler setInitNumber(long initNumber) {
            this.initNumber = initNumber;
            return this;
        }

        public Buidler setStep(int step) {
            this.step = step;
            return this;
        }

        public Buidler setSegmentLength(long segmentLength) {
            this.segmentLength = segmentLength;
            return this;
        }

        public Buidler setGetMaxNumberForInit(Supplier<Optional<Long>> getMaxNumberForInit) {
            this.getMaxNumberForInit = getMaxNumberForInit;
            return this;
        }

        public Buidler setVersion(long version) {
            this.version = version;
            return this;
        }
    }

    public SegmentConfig(Buidler buidler) {
        this.configCache = buidler.configCache;
        this.segmentCache = buidler.segmentCache;
        this.key = buidler.key;
        this.initNumber = buidler.initNumber;
        this.step = buidler.step;
        this.segmentLength = buidler.segmentLength;
        this.version = buidler.version;
        this.getMaxNumberForInit = buidler.getMaxNumberForInit;
    }

    /**
     * 查缓存或DB是否存在初始化配置
     * @return 有: true    无: false
     */
    @Override
    public boolean isExist() {
        // A cache miss triggers a reload from bos_signer_config; false is returned only when the
        // database has no row either.
        if(CollectionUtils.isEmpty(configCache.getAll(key))){
            logger.info("[isExist]缓存中不存在对应key的配置,key:" + key);
            // 1. 缓存失效 判断需不需要重载
            reloadToCache();
            if(CollectionUtils.isEmpty(configCache.getAll(key))){
                // 2. 初始化配置
                return false;
            }
        }
        // 配置存在, 刷配置存活时间
        this.configCache.expireAfter(key);
        return true;
    }

    /**
     * Only the first row found for the key is cached, and nothing is cached when there is none.
     */
    private void reloadToCache(){
        DynamicObject[] dynamicObjects = getSignerConfigFromDB();
        if(dynamicObjects != null && dynamicObjects.length > 0){
            saveCache(key, dynamicObjects[0]);
        } else {
            logger.info("[isExist]数据库中不存在对应key的配置,key:" + key);
        }
    }

    /**
     * 从数据库中获取配置信息
     * @return 配置信息
     */
    private DynamicObject[] getSignerConfigFromDB() {
        // Only initnumber, step and segmentlength are loaded, which are exactly the columns
        // saveCache stores.
        return BusinessDataServiceHelper.load("bos_signer_config", "initnumber, step, segmentlength",
                new QFilter("key", "=", key).toArray());
    }

    @Override
    public long getInitNumber() {
        // The cache stores text, so the value is parsed here; it is present only after
        // reloadToCache has filled the cache for this key, through isExist or after initToDB.
        String result = configCache.getMapValue(key, "initnumber");
        return Long.parseLong(result);
    }

    @Override
    public int getStep() {
        String result = configCache.getMapValue(key, "step");
        return Integer.parseInt(result);
    }

    @Override
    public void setStep(int step) {
        // The field changes, but getStep reads the cache, so the new step is seen only after the
        // cache entry removed below is reloaded by isExist.
        this.step = step;
        // 修改步长值
        String sql = "update t_signer_config set fstep = ? where fkey = ?";
        // The update commits in its own transaction before the cache entry is dropped, so a reload
        // picks up the new step.
        new TransactionHandler(ResManager.loadKDString("[SegmentConfig][setStep]发号器修改步长失败", "SegmentConfig_0", "bos-coderule")) {
            @Override
            protected void transactionProcess() {
                DB.execute(DBRoute.basedata, sql, new Object[]{step, SegmentConfig.this.key});
            }
        };
        // 删除缓存
        configCache.remove(key);
    }

    @Override
    public long getSegmentLength() {
        String result = configCache.getMapValue(key, "segmentlength");
        return Long.parseLong(result);
    }


    @Override
    public void init() {
        if(StringUtils.isEmpty(this.key)){
            throw new GeneratorException(
                    GeneratorException.ErrorCode.ERRCODE_INIT_WITHOUT_KEY.getCode(),
                    ResManager.loadKDString("构造配置信息对象时, 未传入key, 无法初始化!", "SegmentConfig_1", "bos-coderule")
            );
        }

        // Lock-free check first, so an existing config returns at once without taking the lock.
        DynamicObject[] configs = getSignerConfigFromDB();
        if(null != configs && configs.length > 0){
            return;
        }

        String dLockKey = LOCK_PREFIX + this.key;
        new SyncHandler(dLockKey) {

            @Override
            protected void syncProcess() {
                // Checked again under the lock: when two callers both missed above, the second
                // finds the row the first inserted and does nothing.
                DynamicObject[] configs = getSignerConfigFromDB();
                if(configs == null || configs.length <= 0){
                    // 1. 持久化配置
                    // 2. 新增该配置对应的号段
                    initToDB();
                }
            }

            @Override
            protected void beforeSyncProcess() {
                logger.info("[SegmentConfig#init]开始初始化配置到数据库-dLockKey:" + dLockKey);
            }

            @Override
            protected void afterSyncProcess() {
                logger.info("[SegmentConfig#init]结束初始化配置到数据库-dLockKey:" + dLockKey);
            }

        }.process();

    }

    public void initToDB(){
        // Config and segment rows are inserted in one transaction; any error is rethrown as a
        // GeneratorException with ERRCODE_INIT_PERSISTENCE and the original exception as cause.
        new TransactionHandler(ResManager.loadKDString("[SegmentConfig][insertSegment]新增号段失败", "SegmentConfig_3", "bos-coderule") + ",key: " + this.key){

            @Override
            protected void transactionProcess() {
                persistenceConfig();
                // 为该配置数据插入号段信息
                insertSegment();
            }

            @Override
            protected void afterSucess() {
                // 持久化成功才reload配置到缓存
                reloadToCache();
            }

            @Override
            protected void doError(Exception e) {
                throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_INIT_PERSISTENCE.getCode(), e.getMessage(), e);
            }
        };
    }

    private DynamicObject persistenceConfig() {
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType("bos_signer_config");
        DynamicObject dynamicObject = new DynamicObject(dataEntityType);
        CommonUtil.buildCommonParam(dynamicObject);
        dynamicObject.set("key", this.key);
        // 初始值尽量在每次初始化, 都以动态读表中最大值为准, 如果读到空, 以设定起始值为准
        Long initNum = getMaxNumberForInit.get().orElse(this.initNumber);
        dynamicObject.set("initnumber", initNum);
        dynamicObject.set("segmentlength", this.segmentLength);
        dynamicObject.set("step", this.step);
        // The saved row is what reloadToCache reads back once the transaction has succeeded.
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        logger.info("[init]配置持久化到DB,key:" + this.key);
        return dynamicObject;
    }

    private void insertSegment(){
        // 判断是否已经存在该号段信息, 无则新增
        boolean exists = QueryServiceHelper.exists("bos_signer_segment", new QFilter("key", "=", this.key).toArray());
        if(exists){
            return;
        }
        DynamicObjectType dataEntityType = EntityMetadataCache.getDataEntityType("bos_signer_segment");
        DynamicObject dynamicObject = new DynamicObject(dataEntityType);
        CommonUtil.buildCommonParam(dynamicObject);
        dynamicObject.set("key", this.key);
        // The supplier is called again here instead of reusing the value from persistenceConfig.
        long initNum = getMaxNumberForInit.get().orElse(this.initNumber);
        dynamicObject.set("curseq",
                // 起始值 取不超过 initNum 的号段长度整数倍, 让每个号段发号范围整数化
                (initNum / this.segmentLength) * this.segmentLength);
        dynamicObject.set("segmentlength", this.segmentLength);
        // Example: initNum 1234 with segmentLength 100 gives curseq 1200 and maxseq 1300; initNum
        // 99 gives 0 and 100.
        dynamicObject.set("maxseq",
                ((initNum / this.segmentLength) * this.segmentLength) + this.segmentLength);
        // Versions start at 0 and rise by 1 with each releaseSegmentFromDB update.
        dynamicObject.set("version", 0);

        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        logger.info("[init]新建对应key的号段表信息,key:" + this.key);
    }

    /**
     * 存入缓存
     * @param key 指定key
     * @param dynamicObject 数据库中的存储结果对象
     */
    private void saveCache(String key, DynamicObject dynamicObject){
        // Only these three columns are copied, under the names that getInitNumber, getStep and
        // getSegmentLength read back.
        this.configCache.put(key, dynamicObject, "initnumber", "step", "segmentlength");
    }

    /**
     * 清除发号器配置信息
     * 1. 清除配置信息
     * 2. 清除数据库中号段及消费记录
     * 3. 清除对应缓存
     */
    @Override
    public boolean clear() {
        if(StringUtils.isEmpty(this.key)){
            throw new GeneratorException(
                    GeneratorException.ErrorCode.ERRCODE_INIT_WITHOUT_KEY.getCode(),
                    ResManager.loadKDString("构造配置信息对象时, 未传入key, 无法初始化!", "SegmentConfig_1", "bos-coderule")
            );
        }
        new TransactionHandler(ResManager.loadKDString("[SegmentConfig][clear]清除配置失败", "SegmentConfig_4", "bos-coderule") + ",key:" + this.key) {

            @Override
            protected void transactionProcess() {
                // Config row, segment row and all consumption records of the key go in one
                // transaction; the delete counts and the record status are only logged.
                int deleteSignerConfig = DeleteServiceHelper.delete("bos_signer_config",
                        new QFilter("key", "=", SegmentConfig.this.key).toArray());
                int deleteSignerSegment = DeleteServiceHelper.delete("bos_signer_segment",
                        new QFilter("key", "=", SegmentConfig.this.key).toArray());
                String sql = "delete from t_signer_record where fkey = ?";
                boolean execute = DB.execute(DBRoute.basedata, sql, new Object[]{SegmentConfig.this.key});
                logger.info(String.format("[SegmentConfig][clear]清除配置结果,key:%s,配置表状态:%s,号段表状态:%s,消费表状态:%s",
                        SegmentConfig.this.key, deleteSignerConfig, deleteSignerSegment, execute));
            }
        };
        // 清除缓存
        this.configCache.remove(key);
        segmentCache.clearAll(key);
        return true;
    }

    @Override
    public void rebuild(){
        // clear deletes the config row first, so the database check in init misses and config and
        // segment are recreated from this object's settings.
        clear();
        init();
    }

    /**
     * Only changes the key used by later calls; cached and stored data for the old key stay as
     * they are.
     */
    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public boolean updateCurseq(String key, long number) {
        // Without a cached maximum the database is not touched and only the cache update is
        // attempted.
        Long maxSeq = segmentCache.getMaxSeq(key);
        if (maxSeq != null && number > maxSeq) {
            // past the released segment: the stored one is moved to end at the number, so that the next
            // release starts after it and nothing up to it is issued again after a cache loss
            DB.execute(DBRoute.basedata, "update t_signer_segment set fcurseq = ?, fmaxseq = ? + fsegmentlength where fkey = ? and fcurseq < ?",
                    new Object[]{number, number, key, number});
        }
        // The cache update runs in both cases and its result is returned. Example: cached maxseq
        // 1000, number 1500, segment length 100 store fcurseq 1500 and fmaxseq 1600, and only if
        // fcurseq was below 1500, so the row never moves backward.
        return segmentCache.updateCurseqIfCompare(key, number);
    }

    /**
     * These constructors and isCompensate throw at once, so instances come only through a Buidler.
     */
    @Deprecated
    public SegmentConfig(String key, long initNumber, int step, long segmentLength, boolean isCompensate) {
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(), "this is a obsolete method !");
    }

    @Deprecated
    public SegmentConfig(String key) {
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(), "this is a obsolete method !");
    }

    @Deprecated
    public SegmentConfig(String key, long initNumber, int step, long segmentLength) {
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(), "this is a obsolete method !");
    }

    @Override
    @Deprecated
    public boolean isCompensate() {
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(), "this is a obsolete method !");
    }
}
