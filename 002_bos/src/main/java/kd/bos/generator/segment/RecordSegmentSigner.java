/*
 * Issues sequence numbers from cached segments and logs each successful issue into
 * t_signer_record, so a lost cache can be rebuilt from those records. getBy delegates to the
 * parent and then records the issued number under the cached version. releaseSegmentFromDB
 * advances t_signer_segment and writes a record in the same transaction.
 * rebuildSegmentCacheByReleaseType picks the recovery by release type: INIT only releases,
 * CRITICAL releases and drops the current version's records, and DOWNTIME compares the largest
 * recorded number with the stored curseq to restore the cache or move to a new segment.
 */
package kd.bos.generator.segment;

import java.util.function.Consumer;

import kd.bos.coderule.handler.TransactionHandler;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.generator.Config;
import kd.bos.generator.ConfigFactory;
import kd.bos.generator.common.GeneratorException;
import kd.bos.generator.common.Result;
import kd.bos.generator.common.ResultStatus;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DBServiceHelper;
import kd.bos.threads.ThreadPools;

/**
 * Description: 使用消费记录回溯的状态宕机与临界
 */
public class RecordSegmentSigner extends AbstractSegmentSigner {

    private static final Log logger = LogFactory.getLog(RecordSegmentSigner.class);

    /**
     * Builder that always uses the shared SignerCache instance; the release callback defaults to a
     * no-op, so build() works without any setter.
     */
    public static class Buidler{
        private SignerCache signerCache = SignerCache.getInstance();
        private Consumer<ReleaseTypeEnum> callbackAtRelease = (releaseTypeEnum) -> {
        };

        public Buidler() {
        }

        public RecordSegmentSigner build(){
            return new RecordSegmentSigner(this);
        }

        public Buidler setCallbackAtRelease(Consumer<ReleaseTypeEnum> callbackAtRelease) {
            this.callbackAtRelease = callbackAtRelease;
            return this;
        }
    }

    public RecordSegmentSigner(Buidler buidler) {
        super(buidler.signerCache, buidler.callbackAtRelease);
    }

    @Override
    public Result getBy(String key, int reqSequence) {
        // The parent produces the result first, so only the outcome actually returned is recorded,
        // and non-success results are skipped inside insertDBForConsume.
        Result result = super.getBy(key, reqSequence);
        // 发号成功时写入消费记录
        insertDBForConsume(key, result);
        return result;
    }


    @Override
    protected void rebuildSegmentCacheByReleaseType(ReleaseTypeEnum releaseTypeEnum, String key, int reqSequence) {
        if(ReleaseTypeEnum.INIT == releaseTypeEnum){
            // 初始化时没有回溯数据的必要
            releaseSegment(key, releaseTypeEnum, reqSequence);
            return;
        }
        if(ReleaseTypeEnum.CRITICAL == releaseTypeEnum){
            // 已知: 号段用尽时, 被消费的号段数据对应的版本 即 当前版本
            long version = signerCache.getVersion(key);
            releaseSegmentAndDeleteRecord(releaseTypeEnum, key, reqSequence, version);
            return;
        }
        if(ReleaseTypeEnum.DOWNTIME == releaseTypeEnum){
            // Reads the persisted segment state for the key; that row is created during
            // SegmentConfig initialization, and without it recovery stops with
            // ERRCODE_CHECK_DB_WITHOUT_INIT.
            DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load("bos_signer_segment", "curseq,maxseq,segmentlength,version",
                    new QFilter("key", "=", key).toArray());
            if(dynamicObjects == null || dynamicObjects.length <= 0){
                throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_CHECK_DB_WITHOUT_INIT.getCode(),
                        ResManager.loadKDString("持久层中无对应数据, 请检查是否初始化过配置!", "RecordSegmentSigner_1", "bos-coderule"));
            }
            // 如果数据在短暂的高可用状态中宕机, 只要产生的号段已经在DB中落盘, 可按照消费记录来规整缓存中的号段状态
            // 取出状态: Curseq maxseq segmentLength
            long curSeq = dynamicObjects[0].getLong("curseq");
            long segmentLength = dynamicObjects[0].getLong("segmentlength");
            long version = dynamicObjects[0].getLong("version");
            // 如果号段有落盘, 意味着version加1了
            long curVersion = version - 1;
            // 1. 根据版本去record表中查询消费信息
            long maxConsumeSeqAtRecord = getMaxConsumeSeqAtRecord(key, curVersion);
            // 0 is what getMaxConsumeSeqAtRecord returns when no row matches, so an empty record
            // set for this version leads straight to a fresh release.
            if(maxConsumeSeqAtRecord == 0){
                // 若没有消费过 或 记录已经删除,
                releaseSegmentAndDeleteRecord(releaseTypeEnum, key, reqSequence, curVersion);
                return;
            }
            // Example: records reach 150 while the stored curseq is 200, so the cache is refilled
            // from the recorded 150 and the stored 200 with the stored segment length and version
            // 4, and no records are deleted.
            if(maxConsumeSeqAtRecord < curSeq){
                // 意味着 已经消费过的号段状态未落db, 只需要更新缓存中的号段状态;
                // 此处不清除record记录
                signerCache.putAll(key, maxConsumeSeqAtRecord, curSeq, segmentLength, curVersion);
                return;
            }
            // Checked before the equality case; this branch only logs, giving key, version and
            // both numbers.
            if(maxConsumeSeqAtRecord > curSeq){
                // 消费序号大于当前号段值属于异常情况, 只记录错误
                logger.error(String.format("[发号器异常-状态宕机]回溯跳号段时,最大消费号大于当前号段," +
                                "key:%s--version:%s--maxConsumeSeqAtRecord:%s--curSeq:%s",
                        key, curVersion, maxConsumeSeqAtRecord, curSeq));
            }
            if(maxConsumeSeqAtRecord == curSeq){
                // 相等则无需更新curSeq, 同时直接删除本版本对应的record
                // 这种情况需要先移动版本, 后删除record
                releaseSegmentAndDeleteRecord(releaseTypeEnum, key, reqSequence, curVersion);
                return;
            }
        }
    }

    /**
     * 释放号段并异步删除对应版本的消费记录
     * @param releaseTypeEnum   发布类型
     * @param key               关键字
     * @param reqSequence       一次请求的条数
     * @param version           版本
     */
    private void releaseSegmentAndDeleteRecord(ReleaseTypeEnum releaseTypeEnum, String key, int reqSequence, long version) {
        // The release runs synchronously first; the record deletion is handed to a one-off pool
        // task, so the caller does not wait for it and a failed delete is only logged.
        releaseSegment(key, releaseTypeEnum, reqSequence);
        // 异步删除对应版本的消费记录
        ThreadPools.executeOnce(ResManager.loadKDString("删除本号段版本对应的消费记录", "RecordSegmentSigner_0", "bos-coderule"), () -> {
            String sql = "delete from t_signer_record where fkey = ? and fversion = ?";
            boolean execute = DB.execute(DBRoute.basedata, sql, new Object[]{key, version});
            if(!execute){
                logger.error(String.format("[发号器异常-状态临界]异步删除消费记录失败,key: %s--version: %s", key, version));
            }
        });
    }

    /**
     * 获取record中指定版本对应的最大消费号
     * @param key key
     * @param version 版本
     * @return 有记录:最大消费号    无记录:0
     */
    private long getMaxConsumeSeqAtRecord(String key, long version){
        // Sorting FCONSUMESEQ descending and keeping the first row yields the maximum for this key
        // and version.
        String sql = "select top 1 FCONSUMESEQ from t_signer_record where fkey = ? and fversion = ? order by FCONSUMESEQ desc";
        return DB.query(DBRoute.basedata, sql, new Object[]{key, version}, rs -> {
            if(rs.next()){
                return rs.getLong("FCONSUMESEQ");
            }
            return 0L;
        });
    }

    @Override
    protected boolean[] releaseSegmentFromDB(String key, long curSeq, long version, long finalChangeSegmentLength, ReleaseTypeEnum releaseTypeEnum) {
        // A one-element array carries the update outcome out of the anonymous transaction class,
        // because captured local variables must be effectively final while an array element can
        // still be written.
        boolean[] isExecute = new boolean[]{false};
        // 发布号段开启事务
        new TransactionHandler(ResManager.loadKDString("[SegmentSigner][releaseSegment]高性能发布号段失败", "AbstractSegmentSigner_1", "bos-coderule")) {
            @Override
            protected void transactionProcess(){
                // 正常发布号段时入库, 把对应的curSeq也插入库中, 根据release的不同枚举来写入上次发号的最大值 或者 当前号段的curseq
                String sql = "update t_signer_segment set fcurseq = fcurseq + ?, fmaxseq = fmaxseq + ?, fversion = fversion + 1 where fkey = ?";
                // Both bounds move by finalChangeSegmentLength and fversion rises by 1 in one
                // statement; e.g. curseq 100 and maxseq 200 with a change of 100 become 200 and
                // 300. If the update reports false, no record is written.
                isExecute[0] = DB.execute(DBRoute.basedata, sql, new Object[]{finalChangeSegmentLength, finalChangeSegmentLength, key});
                if(!isExecute[0]){
                    return ;
                }
                // 写入消费记录
                insertRecordInfo(key, version, curSeq);
                if(ReleaseTypeEnum.INIT == releaseTypeEnum){
                    Config config = ConfigFactory.getInstanceForSearch(key);
                    long initNumber = config.getInitNumber();
                    // 如果是初始化释放, 写入配置时的初始化号到消费记录中
                    insertRecordInfo(key, version, initNumber);
                }
            }
        };
        logger.info("[releaseSegment]发布号段的状态:" + isExecute[0]);
        return isExecute;
    }

    /**
     * 发号时同步DB
     */
    private void insertRecordInfo(String key, long version, long curSeq) {
        // FID and FENTRYID each get a fresh id from DBServiceHelper.genStringId; a failed insert
        // is logged, not thrown, so issuing continues without the record.
        String consumeSql = "insert into t_signer_record(FID, FENTRYID, FKEY, FVERSION, FCONSUMESEQ) VALUES (?, ?, ?, ?, ?)";
        Object[] params = new Object[]{DBServiceHelper.genStringId(), DBServiceHelper.genStringId(), key, version, curSeq};
        boolean execute = DB.execute(DBRoute.basedata, consumeSql, params);
        if (!execute) {
            logger.error(String.format("发号器发号时同步DB失败, key: %s - seq: %s", key, curSeq));
        }
    }

    private void insertDBForConsume(String key, Result result){
        // 仅发号成功时  同步数据库
        if(result.getStatus() == ResultStatus.SUCCESS){
            // The version is read from signerCache at recording time, so the record is filed under
            // whatever version the cache holds after the parent's getBy.
            insertRecordInfo(key, signerCache.getVersion(key), result.getCurseq());
        }
    }

}
