/*
 * Hands out sequence numbers from a pre-allocated range per key. The current and maximum values
 * live in a SignerCache and advance by cache increments, while the t_signer_segment table records
 * how far ranges have been released. Each get or read first runs buildSegmentInfo, which
 * classifies the cache state. If the state is not NORMAL, it checks again under a per-key
 * SyncHandler and lets the subclass's rebuildSegmentCacheByReleaseType refill the cache.
 * releaseSegment is the shared refill step: it moves the database row forward by whole segment
 * lengths, re-reads it and rewrites the cache according to the release type. Only after that does
 * getBy increment the cached counter.
 */
package kd.bos.generator.segment;

import com.google.common.annotations.VisibleForTesting;

import java.util.function.Consumer;

import kd.bos.coderule.handler.SyncHandler;
import kd.bos.coderule.handler.TransactionHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.generator.ConfigFactory;
import kd.bos.generator.Signer;
import kd.bos.generator.common.ErrorType;
import kd.bos.generator.common.GeneratorException;
import kd.bos.generator.common.Result;
import kd.bos.generator.common.ResultStatus;
import kd.bos.generator.common.ResultUtil;
import kd.bos.generator.common.SegmentInfo;
import kd.bos.generator.constants.SyncConstants;
import kd.bos.generator.constants.TableConstants;
import kd.bos.generator.constants.field.SignerFieldConstants;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;

public abstract class AbstractSegmentSigner implements Signer, TableConstants, SyncConstants, SignerFieldConstants {

    private static final Log logger = LogFactory.getLog(AbstractSegmentSigner.class);

    /**
     * Fraction of a segment that must be used before checkReleaseTypeAtPreheat reports true; 0.1
     * means a tenth.
     */
    public static final float THRESHOLD_MULTIPLE = 0.1f;

    /**
     * Per-key store of curseq, maxseq, segment length and version; every read and increment in
     * this class goes through it.
     */
    protected SignerCache signerCache;

    /**
     * Receives the release type whenever printReleaseTypeLog handles INIT, DOWNTIME, CRITICAL or
     * PREHEAT, so it must be non-null before any of those occur.
     */
    protected Consumer<ReleaseTypeEnum> callbackAtPrintLogByRelease;

    @Deprecated
    public AbstractSegmentSigner() {
        // Construction without arguments always fails with the obsolete-method error code, so
        // subclasses must use the two-argument constructor.
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(),
                "this is a obsolete method !");
    }

    public AbstractSegmentSigner(SignerCache signerCache, Consumer<ReleaseTypeEnum> callbackAtPrintLogByRelease) {
        this.signerCache = signerCache;
        this.callbackAtPrintLogByRelease = callbackAtPrintLogByRelease;
    }

    /**
     * Returns the cached current sequence without advancing it, after buildSegmentInfo has
     * refilled the cache if needed. A GeneratorException from that refill becomes a FAIL result
     * instead of propagating.
     */
    @Override
    public Result read(String key) {
        try {
            SegmentInfo segmentInfo = buildSegmentInfo(key);
            long curseq = signerCache.getCurSeq(key);
            return ResultUtil.success(curseq, segmentInfo.getMaxseq(), segmentInfo.getSegmentLength());
        } catch (GeneratorException e) {
            logger.error(e);
            return new Result(ResultStatus.FAIL, ErrorType.INIT_DB_ERRPR, e);
        }
    }

    protected SegmentInfo buildSegmentInfo(String key) {
        // A request size of zero means only the configured step is tested against the remaining
        // range.
        return buildSegmentInfo(key, 0);
    }


    protected SegmentInfo buildSegmentInfo(String key, int reqSequence) {
        // 检查号段状态，并处理
        checkAndRebuildSemgntCache(key, reqSequence);
        // 从缓存中构建号段信息
        return buildSegmentInfoFromCache(key);
    }

    private void checkAndRebuildSemgntCache(String key, int reqSequence) {
        // The unlocked check lets the NORMAL case skip the SyncHandler entirely; only other states
        // pay for the per-key lock.
        if (ReleaseTypeEnum.NORMAL != checkReleaseType(key, reqSequence)) {
            new SyncHandler("IDGEN_SIGNER_LOCK_SEGMENT_" + key) {

                @Override
                protected void syncProcess() {
                    // 再次获取依次
                    ReleaseTypeEnum releaseTypeEnum = checkReleaseType(key, reqSequence);
                    if (ReleaseTypeEnum.NORMAL != releaseTypeEnum) {//防止获取锁的等待周期内，已经在别的地方补充了号段
                        // The subclass receives the type found under the lock, which can differ
                        // from the unlocked result seen before waiting.
                        rebuildSegmentCacheByReleaseType(releaseTypeEnum, key, reqSequence);
                    }
                }

                @Override
                protected void beforeSyncProcess() {
                    logger.info("[SegmentSigner][\u6392\u4ed6\u9501]\u5f00\u59cb\u53d1\u53f7\u64cd\u4f5c-key:" + key);
                }

                @Override
                protected void afterSyncProcess() {
                    logger.info("[SegmentSigner][\u6392\u4ed6\u9501]\u7ed3\u675f\u53d1\u53f7\u64cd\u4f5c-key:" + key);
                }
            }.process();
        }
    }

    /***
     * Advice At check release type
     * */
    private ReleaseTypeEnum checkReleaseType(String key, int reqSequence) {
        // When the cache entry is missing, the state is INIT if a database row with version 0
        // exists and DOWNTIME otherwise. With an entry, the state is CRITICAL when the requested
        // count, or failing that the configured step, would pass maxseq. Example: curseq 95,
        // maxseq 100, step 10, reqSequence 3; 98 fits, but 95 + 10 = 105 > 100, so the result is
        // CRITICAL.
        Long curSeq = signerCache.getCurSeq(key);
        Long maxSeq = signerCache.getMaxSeq(key);
        //检测临界知否成立，再次从配置拿步长
        Integer step = ConfigFactory.getInstanceForSearch(key).getStep();
        //1 缓存中没有cacheKey
        if (!signerCache.isExistAtomatic(key)) {
            //如数据库中未曾操作，则返回初始化状态，若已初始化，说明宕机。
            boolean exists = QueryServiceHelper.exists("bos_signer_segment", new QFilter("key", "=", key).and(new QFilter("version", "=", 0l)).toArray());
            if (exists)
                return ReleaseTypeEnum.INIT;
            else
                return ReleaseTypeEnum.DOWNTIME;
        }
        //2当申请序列号大于最大号段时,视为临界
        if (reqSequence > 0 && curSeq + reqSequence > maxSeq) {
            logger.info("[checkReleaseType]\u4e34\u754c\u6807\u8bb0,\u7f13\u5b58\u4e2dcurseq:" + curSeq);
            return ReleaseTypeEnum.CRITICAL;
        }
        //3 当当前值加上步长大于最大值时,视为临界
        else if (curSeq + step > maxSeq) {
            logger.info("[checkReleaseType]\u4e34\u754c\u6807\u8bb0,\u7f13\u5b58\u4e2dcurseq:" + curSeq);
            return ReleaseTypeEnum.CRITICAL;
        }

        return ReleaseTypeEnum.NORMAL;
    }


    @VisibleForTesting
    protected boolean checkReleaseTypeAtPreheat(Long curSeq, Long maxSeq, Long segmentLength) {
        // growth is the part of the current segment already used. With segmentLength 1000, maxseq
        // 2000 and curseq 1100, 900 remain, growth is 100, and 100 >= 1000 * 0.1 returns true.
        double growth = segmentLength - (maxSeq - curSeq);
        if (growth >= segmentLength * THRESHOLD_MULTIPLE) {
            logger.info("[checkReleaseType]\u9884\u70ed\u6807\u8bb0,\u7f13\u5b58\u4e2dcurseq:" + curSeq);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Decides how each non-NORMAL type refills the cache; it is called only from inside the
     * per-key SyncHandler.
     */
    protected abstract void rebuildSegmentCacheByReleaseType(ReleaseTypeEnum releaseTypeEnum, String key, int reqSequence);

    /**
     * 发布号段
     *
     * @param key
     * @param releaseTypeEnum
     * @param reqSequence
     */
    protected void releaseSegment(String key, ReleaseTypeEnum releaseTypeEnum, int reqSequence) {
        // Only the first row loaded for the key is used; loading no row at all raises
        // ERRCODE_INIT_FOR_DB.
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_signer_segment",
                "curseq,maxseq,segmentlength,version", new QFilter("key", "=", key).toArray());

        if (dynamicObjects != null && dynamicObjects.length > 0) {
            long curSeq = dynamicObjects[0].getLong("curseq");
            long maxSeq = dynamicObjects[0].getLong("maxseq");
            long segmentLength = dynamicObjects[0].getLong("segmentlength");
            long version = dynamicObjects[0].getLong("version");

            // 根据类型打印日志
            printReleaseTypeLog(curSeq, releaseTypeEnum);
            //1,2根据申请序列号计算发布号段
            long finalChangeSegmentLength = calculateSegmentByReqSequence(reqSequence, segmentLength);

            // 更新fcurseq,fmaxseq
            boolean[] isExecute = releaseSegmentFromDB(key, curSeq, version, finalChangeSegmentLength, releaseTypeEnum);
            // The cache is rewritten only when the update reported success; otherwise it is left
            // as it was.
            if(isExecute[0]) {
                //重新读取数据库中段的值
                Long curSeqFromDB = DB.query(DBRoute.basedata, "select top 1 fcurseq from t_signer_segment where fkey = ?", new Object[]{key}, rs -> {
                    if (rs.next()) {
                        return rs.getLong("fcurseq");
                    }
                    return maxSeq;
                });
                //根据不同发号状态写缓存
                if (ReleaseTypeEnum.PREHEAT == releaseTypeEnum) {
                    signerCache.putWithPreHeat(key, curSeqFromDB, version);
                } else if (ReleaseTypeEnum.INIT == releaseTypeEnum) {
                    signerCache.putAll(key, ConfigFactory.getInstanceForSearch(key).getInitNumber(), curSeqFromDB, segmentLength, version);
                } else if (ReleaseTypeEnum.DOWNTIME == releaseTypeEnum) {
                    signerCache.putAll(key, curSeq, curSeqFromDB, segmentLength, version);
                } else {
                    signerCache.putAllWithoutCurseq(key, curSeqFromDB, segmentLength, version);
                }
            }
        } else {
            // 没拿到数据,抛出异常!
            throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_INIT_FOR_DB.getCode(),
                    ResManager.loadKDString("\u6301\u4e45\u5c42\u4e2d\u65e0\u5bf9\u5e94\u6570\u636e, \u8bf7\u68c0\u67e5\u662f\u5426\u521d\u59cb\u5316\u8fc7\u914d\u7f6e!", "AbstractSegmentSigner_0", "bos-coderule", new Object[0]));
        }
    }


    /**
     * update t_signer_segment set fcurseq = fcurseq + ?, fmaxseq = fmaxseq + ?, fversion = fversion + 1 where fkey = ?
     *
     * @return isSuccess
     */
    protected boolean[] releaseSegmentFromDB(String key, long curSeq, long version, long finalChangeSegmentLength, ReleaseTypeEnum releaseTypeEnum) {

        // The one-element array lets the anonymous handler's transactionProcess record the
        // DB.execute result, because captured locals must be effectively final.
        boolean[] isExecute = new boolean[]{false};

        new TransactionHandler(ResManager.loadKDString("[SegmentSigner][releaseSegment]\u9ad8\u6027\u80fd\u53d1\u5e03\u53f7\u6bb5\u5931\u8d25", "AbstractSegmentSigner_1", "bos-coderule", new Object[0])) {

            @Override
            protected void transactionProcess() {
                // Both columns move by the same amount, so the gap between fcurseq and fmaxseq is
                // unchanged while fversion rises by one.
                String sql = "update t_signer_segment set fcurseq = fcurseq + ?, fmaxseq = fmaxseq + ?, fversion = fversion + 1 where fkey = ?";
                //updateparam= finalChangeSegmentLength
                isExecute[0] = DB.execute(DBRoute.basedata, sql, new Object[]{finalChangeSegmentLength,finalChangeSegmentLength,key});
            }
        };
        logger.info("[releaseSegment]\u53d1\u5e03\u53f7\u6bb5\u7684\u72b6\u6001:" + isExecute[0]);
        return isExecute;
    }

    // 申请序列号大于号段长度时, 发布号段取能覆盖申请序列号的号段长度整数倍, 否则取号段长度
    private long calculateSegmentByReqSequence(int reqSequence, long segmentLength) {
        // Rounds a request up to whole segments. With length 1000, a request of 2500 gives 2 + 1 =
        // 3 segments (3000), 2000 gives exactly 2000, and 500 or 0 gives 1000.
        if (reqSequence <= 0) {
            return segmentLength;
        }
        long changeSegmentLength = segmentLength;
        if (reqSequence > changeSegmentLength) {
            int multi = (int) (reqSequence / changeSegmentLength) + (reqSequence % changeSegmentLength > 0 ? 1 : 0);
            changeSegmentLength = multi * segmentLength;
        }
        return changeSegmentLength;
    }


    private void printReleaseTypeLog(long curSeq, ReleaseTypeEnum releaseTypeEnum) {
        // NORMAL falls to default, which neither logs nor calls the callback.
        switch (releaseTypeEnum) {
            case INIT:
                logger.info("[SegmentSigner]\u53d1\u53f7\u72b6\u6001\u4e3a\u521d\u59cb\u5316");
                callbackAtPrintLogByRelease.accept(ReleaseTypeEnum.INIT);
                break;
            case DOWNTIME:
                logger.info("[SegmentSigner]\u53d1\u53f7\u72b6\u6001\u4e3a\u5b95\u673a");
                callbackAtPrintLogByRelease.accept(ReleaseTypeEnum.DOWNTIME);
                break;
            case CRITICAL:
                logger.info("[SegmentSigner]\u53d1\u53f7\u72b6\u6001\u4e3a\u4e34\u754c,DB\u4e2dcurseq:" + curSeq);
                callbackAtPrintLogByRelease.accept(ReleaseTypeEnum.CRITICAL);
                break;
            case PREHEAT:
                logger.info("[SegmentSigner]\u53d1\u53f7\u72b6\u6001\u4e3a\u9884\u70ed,DB\u4e2dcurseq:" + curSeq);
                callbackAtPrintLogByRelease.accept(ReleaseTypeEnum.PREHEAT);
                break;
            default:
                break;
        }
    }

    protected SegmentInfo buildSegmentInfoFromCache(String key) {
        Long curSeq = signerCache.getCurSeq(key);
        Long maxSeq = signerCache.getMaxSeq(key);
        Long segmentLength = signerCache.getSegmentLength(key);
        // 步长从最新的配置中取
        Integer step = ConfigFactory.getInstanceForSearch(key).getStep();
        Long version = signerCache.getVersion(key);

        SegmentInfo segmentInfo = new SegmentInfo();
        segmentInfo.setCurseq(curSeq);
        segmentInfo.setMaxseq(maxSeq);
        segmentInfo.setSegmentLength(segmentLength);
        segmentInfo.setStep(step);
        segmentInfo.setVersion(version);
        return segmentInfo;
    }

    @Override
    public Result get(String key) {
        // Delegates with a request size of zero, so the counter moves by the configured step.
        return getBy(key, 0);
    }

    @Override
    public Result getBy(String key, int reqSequence) {
        // The refill runs before any increment. The maxseq and segment length returned come from
        // this snapshot, taken before the counter moves.
        SegmentInfo segmentInfo = buildSegmentInfo(key, reqSequence);
        // A positive request advances the counter by that count; otherwise it advances by the
        // configured step, using plain incr when the step is 1.
        if (reqSequence > 0) {
            long curseq = signerCache.incrStep(key, reqSequence);
            return ResultUtil.success(curseq, segmentInfo.getMaxseq(), segmentInfo.getSegmentLength());
        } else {
            Integer step = segmentInfo.getStep();
            if (step != 1) {
                long curseq = signerCache.incrStep(key, step);
                return ResultUtil.success(curseq, segmentInfo.getMaxseq(), segmentInfo.getSegmentLength());
            } else {
                long curseq = signerCache.incr(key);
                return ResultUtil.success(curseq, segmentInfo.getMaxseq(), segmentInfo.getSegmentLength());
            }
        }
    }

    /* 已废弃sendMQ,勿调用 */
    @Override
    @Deprecated
    public Result sendMQ(String key, SegmentInfo segmentInfo) {
        // Always throws the obsolete-method error.
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(),
                "this is a obsolete method !");
    }

}
