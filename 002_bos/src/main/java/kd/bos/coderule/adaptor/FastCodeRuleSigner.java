/*
 * Issues serial numbers for code rules from a segment-based ID generator, and hands out gap
 * numbers (numbers freed earlier) from two tables. Each call to signerNumber, signerNumbers or
 * updateMaxNumber first stores codeRuleId and sortItem in fields, then calls init to rebuild
 * config and idGen under the key "bas/coderule/" + ruleId + sortItem. The INIT release callback
 * reads those fields when it creates the max-serial row, so they must be set before init runs.
 * Single gap numbers come from T_CR_IntermitNO; batches come from ranges in t_signer_compensator,
 * which generateNums consumes and deleteBreakNums writes back under a lock. reset, updateStep and
 * clean work on the config already stored under the key.
 */
package kd.bos.coderule.adaptor;

import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Supplier;

import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.constant.CodeRuleConstant;
import kd.bos.coderule.domain.MaxserialApi;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.coderule.handler.SyncHandler;
import kd.bos.coderule.service.cache.CodeRuleCache;
import kd.bos.coderule.util.CodeRuleSerialNumUtil;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.dataentity.SqlParameter;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.db.DB;
import kd.bos.db.DBRoute;
import kd.bos.db.tx.TX;
import kd.bos.db.tx.TXHandle;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.generator.Config;
import kd.bos.generator.ConfigFactory;
import kd.bos.generator.IDGen;
import kd.bos.generator.IDGenImpl;
import kd.bos.generator.common.GeneratorException;
import kd.bos.generator.common.Result;
import kd.bos.generator.common.ResultStatus;
import kd.bos.generator.segment.RecordSegmentSigner;
import kd.bos.generator.segment.ReleaseTypeEnum;
import kd.bos.generator.segment.SegmentConfig;
import kd.bos.generator.segment.SegmentSigner;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.QueryServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;

import org.apache.commons.collections4.CollectionUtils;

/**
 * 基于号段发号器的编码规则流水号签发器
 */
public class FastCodeRuleSigner extends AbstractCodeRuleSigner implements CodeRuleConstant {

    /**
     * 默认的缓存区号段长度
     */
    public final static long SEGMENTLENGTH = 1000;
    /**
     * Used as the error code or message whenever the generator reports ResultStatus.FAIL.
     */
    public final static String SIGNER_ERROR = "Signer error";
    /**
     * idGen and config are replaced by every init call; codeRuleId and sortItem hold the latest
     * call's values for the release callback.
     */
    private IDGen idGen;
    private Config config;
    private String sortItem;
    private String codeRuleId;

    /**
     * 初始化号段, 以及获取序列号方法
     * @param isFast 是否为快速模式
     * @param billnoKey 号段缓存key
     * @param startNum 指定的起始号码 （如果号段器中不存在，就以此进行初始化）
     * @param step 发号器步长
     * @param segmentLength 号段大小
     * @param getMaxNumberForInit 可选的获取初始号码方式
     */
    private void init(boolean isFast, String billnoKey, long startNum, int step, long segmentLength, Supplier<Optional<Long>> getMaxNumberForInit) {

        // initNumber is the fallback start for a key that has no segment record yet; the supplier
        // offers the persisted maximum from the max-serial table.
        config = new SegmentConfig.Buidler().setKey(billnoKey)
                .setInitNumber(startNum).setStep(step)
                .setSegmentLength(segmentLength)
                .setGetMaxNumberForInit(getMaxNumberForInit).build();
        // The two branches differ only in the signer builder chosen by the rule's fast flag; both
        // register the same release callback.
        if (isFast) {
            idGen = new IDGenImpl(billnoKey, config, new RecordSegmentSigner.Buidler().setCallbackAtRelease(releaseStatus -> {
                if (ReleaseTypeEnum.INIT == releaseStatus) {
                    // Reads the fields when the callback fires, not when it was built, so it sees
                    // whatever the most recent call stored.
                    MaxserialApi.createUnique(codeRuleId, sortItem);
                }
            }).build());
        } else {
            idGen = new IDGenImpl(billnoKey, config, new SegmentSigner.Buidler().setCallbackAtRelease(releaseStatus -> {
                if (ReleaseTypeEnum.INIT == releaseStatus) {
                    MaxserialApi.createUnique(codeRuleId, sortItem);
                }
            }).build());
        }
    }

    /**
     * Every gap request for a single number is routed to the lowest-serial lookup in
     * T_CR_IntermitNO.
     */
    @Override
    protected String getBreakNumber(CodeRuleInfo codeRuleInfo, String sortItem, boolean isReadNumber) {
        return getBreakNumberFast(codeRuleInfo, sortItem, isReadNumber);
    }

    /**
     * When no row exists, the map is empty, so a read-only call returns null here while a
     * consuming call returns "".
     */
    private String getBreakNumberFast(CodeRuleInfo codeRuleInfo, String sortItem, boolean isReadNumber) {
        Map<String,String> minBreakMap = getMinBreakMap(codeRuleInfo, sortItem);
        String breakId = minBreakMap.get("FID");
        String breakNumber = minBreakMap.get("FSerial");
        // 仅查询断号号码
        if (isReadNumber) {
            return breakNumber;
        }
        // The emptiness check comes after the read-only return, so read-only callers never reach
        // the delete.
        if (CollectionUtils.isEmpty(minBreakMap.entrySet())){
            return "";
        }
        // The number is handed out only if this call's delete succeeded; a failed delete yields ""
        // so the same gap is not reported as taken.
        boolean deleted = deleteBreakId(codeRuleInfo, sortItem, breakId, breakNumber);
        return deleted ? breakNumber : "";
    }

    private Map<String, String> getMinBreakMap(CodeRuleInfo codeRuleInfo, String sortItem) {
        // A blank sort item is stored as "_split_", so the lookup has to use the same value to
        // match.
        if (StringUtils.isBlank(sortItem)) {
            sortItem = "_split_";
        }
        // The SqlParameter names are labels only; the SQL binds them by position to the two "?"
        // placeholders.
        SqlParameter[] params = new SqlParameter[2];
        params[0] = new SqlParameter(":FCodeRuleID", Types.VARCHAR, codeRuleInfo.getId());
        params[1] = new SqlParameter(":FSortItemValue", Types.VARCHAR, sortItem);
        // Ordering by FSerial with TOP 1 returns only the smallest gap for this rule and sort
        // item.
        String sql = "SELECT TOP 1 FID, FSerial FROM T_CR_IntermitNO WHERE FCodeRuleID = ? and FSortItemValue = ? order by FSerial";
        Map<String,String> map = new HashMap<>();
        // The callback fills the map from at most one row; with no row the map stays empty.
        DB.query(DBRoute.basedata, sql, params, (rs) ->{
            if (rs.next()) {
                map.put("FID" ,rs.getString("FID"));
                map.put("FSerial" ,rs.getString("FSerial"));
            }
            return null;
        });
        return map;
    }

    // 删除断号
    private boolean deleteBreakId(CodeRuleInfo codeRuleInfo, String sortItem, String breakId, String breakNumber) {
        String sql = "delete from T_CR_IntermitNO where FID = ?";
        SqlParameter[] params = new SqlParameter[1];
        params[0] = new SqlParameter(":FID", Types.VARCHAR, breakId);
        // requiresNew commits the delete on its own, separate from any transaction the caller has
        // open; on an exception that inner transaction is marked for rollback and false is
        // returned.
        try (TXHandle txHandle = TX.requiresNew()) {
            try {
                return DB.execute(DBRoute.basedata,sql,params);
            } catch (Exception ex) {
                logger.error(String.format("删除断号发生异常， codeRuleId: %s, SerialNumber:%s, sortItemVaule: %s", codeRuleInfo.getId(), breakNumber, sortItem), ex);
                txHandle.markRollback();
                return false;
            }
        }
    }

    /**
     * 从发号器获取流水号
     *
     * @param codeRuleInfo    - 编码规则配置样式信息
     * @param codeRuleEntry   - 编码规则子项对象
     * @param sortItem        - 标准
     * @param isReadNumber    - 是否只查看， true只查看不增加最大号
     * @return 可以占用号
     */
    @Override
    public long signerNumber(CodeRuleInfo codeRuleInfo, CodeRuleEntryInfo codeRuleEntry, String sortItem, boolean isReadNumber) {

        // Must be set before init, because the INIT callback reads these fields.
        codeRuleId = codeRuleInfo.getId();
        this.sortItem = sortItem;

        String billNoKey = this.getBillNoKey(sortItem, codeRuleId);
        // The fallback start is one step below the initial value, matching the read branch that
        // adds a step: initial 1, step 2 gives -1, and -1 + 2 = 1.
        init(codeRuleInfo.isFast(), billNoKey, codeRuleEntry.getInitial() - codeRuleEntry.getStep(),
                (int) codeRuleEntry.getStep(), getSegmentLengthBySerialNumLen(codeRuleEntry.getLength()),
                () -> getMaxNumberForInit(codeRuleEntry, sortItem));
        Result result;
        // read looks at the current value without consuming it; get advances the generator.
        if (isReadNumber) {
            result = idGen.read();
        } else {
            result = idGen.get();
        }
        // A failed result is rethrown with the generator's own exception as the cause.
        if (result.getStatus() == ResultStatus.FAIL) {
            throw new GeneratorException(SIGNER_ERROR, result.getException().getMessage(), result.getException());
        }
        long num = result.getCurseq();
        // 只读的话, 需要考虑步长应用
        if (isReadNumber) {
          // curseq is the last issued value, so one step is added to preview the next one: curseq
          // 10, step 2 shows 12.
          num += codeRuleEntry.getStep();
        }
        logger.info(String.format("[FastCodeRuleSigner][signerNumber]单条生成的号:%s, 步长:%s, 只读属性:%s", num, codeRuleEntry.getStep(), isReadNumber));
        return num;
    }

    // 序列号长度大于4时取默认号段长度, 其余取10的(长度-1)次方
    private long getSegmentLengthBySerialNumLen(int serialNumLen) {
        // Lengths of 5 or more use 1000; shorter ones use 10^(len-1), e.g. length 3 gives 100 and
        // length 1 gives 1; a length of 0 gives 0.1, which the cast truncates to 0.
        if (serialNumLen > 4) {
            return SEGMENTLENGTH;
        } else {
            return (long) (Math.pow(10, (serialNumLen - 1)));
        }
    }

    /**
     * 初始化最大号时, 优先取最大号表, 最大号为0时取编码规则起始号
     * @param codeRuleEntry 编码规则子项
     * @return 初始最大号, 最大号表无记录时为空
     */
    public Optional<Long> getMaxNumberForInit(CodeRuleEntryInfo codeRuleEntry, String sortItem) {

        // The filter uses the codeRuleId field, not an argument, and maps a null sort item to "".
        QFilter qFilter = new QFilter("codeRuleID", "=", codeRuleId).
                and(new QFilter("sortitemvalue", "=", sortItem == null ? "" : sortItem));
        DynamicObjectCollection query = QueryServiceHelper.query
                ("bos_coderule_maxserial","sortitemvalue, maxserial", qFilter.toArray());
        // No stored row means no persisted maximum, so an empty Optional is returned.
        if (CollectionUtils.isEmpty(query)) {
            return Optional.empty();
        }
        // Two or more rows for the same rule and sort item are treated as an error rather than
        // picking one.
        if (query.size() > 1) {
            throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_INIT_MAXSERIAL_DB.getCode(),
                    String.format(ResManager.loadKDString("初始化号段信息时出错, 最大号表查询不到唯一的值. 搜索条件: %s",
                            "FastCodeRuleSigner_1", "bos-coderule"), qFilter.toString()));
        }
        long maxserial = query.get(0).getLong("maxserial");
        // A stored maximum of 0 is treated as unset and replaced with initial - step, the same
        // value used as the fallback start in init.
        if (maxserial == 0) {
            maxserial = codeRuleEntry.getInitial() - codeRuleEntry.getStep();
        }
        return Optional.of(maxserial);
    }

    /**
     * (编码ID + 分录项) -> Key
     * @param sortItem  分录项
     * @param codeRuleID 编码id
     * @return 可以共享的号段配置key
     */
    private String getBillNoKey(String sortItem, String codeRuleID) {

        // A null sort item concatenates as "null". When the result ends in "/", replace removes
        // every slash, not just the last one: "R1a/b/" becomes "R1ab".
        String key = (codeRuleID + sortItem).intern();
        String billnoKey = key;
        if (billnoKey.endsWith("/")) {
            billnoKey = billnoKey.replace("/", "").intern();
        }
        billnoKey = "bas/coderule/" + billnoKey;
        return billnoKey;
    }

    /**
     * 思路:  计算批量的申请的个数, 按步长进行申请,
     * 得到能够申请的最大号码,
     * 最后按照步长逆推出serialNumbers, 从后向前填充数组
     *
     * @param codeRuleInfo    - 编码规则
     * @param codeRuleEntry   - 编码子项
     * @param sortItem        - 排序项值
     * @param serialNumbers   - 序号列表数组
     * @param start           - 传入的数组起始索引
     */
    @Override
    public void signerNumbers(CodeRuleInfo codeRuleInfo, CodeRuleEntryInfo
            codeRuleEntry, String sortItem, String [] serialNumbers, int start) {

        codeRuleId = codeRuleInfo.getId();
        this.sortItem = sortItem;

        String billNoKey = this.getBillNoKey(sortItem, codeRuleId);
        init(codeRuleInfo.isFast(), billNoKey, codeRuleEntry.getInitial() - codeRuleEntry.getStep(),
                (int) codeRuleEntry.getStep(),  getSegmentLengthBySerialNumLen(codeRuleEntry.getLength()),
                () -> getMaxNumberForInit(codeRuleEntry, sortItem));
        // Number of array slots to fill, from start up to the end of the array.
        int reqNum = serialNumbers.length - start;
        int step = (int) codeRuleEntry.getStep();
        // One request reserves step * count values: 3 slots with step 2 reserve 6.
        int maxReqSequence = (step * reqNum);
        // getBy advances by the whole reservation at once; curseq is the highest value reserved.
        Result result = idGen.getBy(maxReqSequence);
        // Unlike the single-number path, a failure here is wrapped in a KDException using the
        // result's error type.
        if(result.getStatus() == ResultStatus.FAIL) {
            ErrorCode errorCode = new ErrorCode(SIGNER_ERROR,
                    result.getErrorType().toString());
            throw new KDException(result.getException(), errorCode);
        }
        long reqSequence = result.getCurseq();
        logger.info(String.format("[FastCodeRuleSigner][signerNumbers]批量生成的最大号:%s, 个数:%s, 步长:%s",
                reqSequence, serialNumbers.length, step));
        // Fills from the back, stepping down from the highest value: curseq 16, step 2, length 5,
        // start 2 gives [2]=12, [3]=14, [4]=16.
        for (int i = serialNumbers.length - 1; i >= start; i--) {

            serialNumbers[i] = reqSequence + "" ;
            reqSequence = (reqSequence - step);
        }
    }

    /**
     * 批量获取断号
     * 按编码规则批量获取断号
     * @param codeRuleInfo 编码规则信息
     * @param sortItem 排序项
     * @param intermitNum 待获取断号个数
     * @param isReadNumber 只读
     * @return 断号列表, 数量少于或等于指定个数
     */
    @Override
    public List<Integer> getBreakNums(CodeRuleInfo codeRuleInfo, String sortItem, int intermitNum,
                                      boolean isReadNumber) {
        // Gaps collected by the parent class come first; intermitNum of -1 means take every gap,
        // and then remainNum is negative, so isAllFlag alone decides.
        List<Integer> allBreakNumbers =
                super.getBreakNums(codeRuleInfo, sortItem, intermitNum, isReadNumber);
        boolean isAllFlag = intermitNum == -1;
        int remainNum = intermitNum - allBreakNumbers.size();
        if (remainNum > 0 || isAllFlag) {
            String billNoKey = getBillNoKey(sortItem, codeRuleInfo.getId());
            // The read-only path runs without the lock and writes nothing back; generateNums
            // changes only the in-memory maps.
            if (isReadNumber) {
                List<Map<String, String>> maps = readAllBreakNums(billNoKey);
                List<Integer> breakNums = generateNums(maps, remainNum, isAllFlag);
                allBreakNumbers.addAll(breakNums);
            } else {
                // 删除断号需要配合加锁
                 new SyncHandler(CodeRuleSerialNumUtil.getDLockKey(codeRuleInfo, sortItem),
                        codeRuleInfo.getName(), codeRuleInfo.getId()){
                     // Reading, picking and writing back happen inside one section held under the
                     // rule's distributed lock key, so two callers cannot take the same range
                     // numbers.
                     @Override
                     protected void syncProcess() {
                         List<Map<String, String>> maps = readAllBreakNums(billNoKey);
                         List<Integer> breakNums = generateNums(maps, remainNum, isAllFlag);
                         allBreakNumbers.addAll(breakNums);
                         if (CollectionUtils.isEmpty(breakNums)) {
                             FastCodeRuleSigner.this.logger.info("CodeRuleServiceImp.getBreakNumber()：没有合适的断号");
                         }
                         // The table is written only when at least one number was taken, since
                         // only then are ranges flagged.
                         if (CollectionUtils.isNotEmpty(breakNums)) {
                             deleteBreakNums(maps);
                         }
                     }
                }.process();
            }
        }
        return allBreakNumbers;
    }

    @Override
    @Deprecated
    public boolean updateMaxNumber(String ruleId, String sortItem, long maxNumber) {
        // This overload always throws; callers must use the CodeRuleInfo version.
        throw new GeneratorException(GeneratorException.ErrorCode.ERRCODE_USE_OBSOLETE_METHOD.getCode(),
                "this is a obsolete method !");
    }

    /**
     * 修改最大号的话, 把 config 号段的 curSeq 也修改
     * @param codeRuleInfo - 编码规则信息
     * @param sortItem - 分录项
     * @param maxNumber - 最大号码
     * @return true or false
     */
    @Override
    public boolean updateMaxNumber(CodeRuleInfo codeRuleInfo, String sortItem, long maxNumber) {

        // Fields are set before init for the release callback, as in signerNumber.
        codeRuleId = codeRuleInfo.getId();
        this.sortItem = sortItem;
        String billNoKey = getBillNoKey(sortItem, codeRuleInfo.getId());
        CodeRuleEntryInfo seqEntry = getCodeRuleEntityWithSerialNum(codeRuleInfo);
        // A rule without a serial-number entry has no generator key to update, so false is
        // returned.
        if (seqEntry == null) {
            return false;
        }
        init(codeRuleInfo.isFast(), billNoKey, seqEntry.getInitial() - seqEntry.getStep(),
                (int) seqEntry.getStep(), getSegmentLengthBySerialNumLen(seqEntry.getLength()),
                () -> getMaxNumberForInit(seqEntry, sortItem));
        // The generator is read for this key first, and a failed result aborts before the current
        // sequence is overwritten.
        Result result = idGen.read();
        if(result.getStatus() == ResultStatus.FAIL) {
            throw new GeneratorException(SIGNER_ERROR, result.getException().getMessage(),
                    result.getException());
        }
        // Returns config.updateCurseq's own result for the key.
        boolean execute = config.updateCurseq(billNoKey, maxNumber);
        logger.info(String.format("[FastCodeRuleSigner][updateMaxNumber]修改最大号状态:%s,传入规则ID:%s,传入依据:%s,最大号:%s",
                execute, codeRuleInfo.getId(), sortItem, maxNumber));
        return execute;
    }

    /**
     * Returns the first entry whose attribute type is TYPE_SEQ; a null rule or no match gives
     * null.
     */
    private CodeRuleEntryInfo getCodeRuleEntityWithSerialNum(CodeRuleInfo codeRuleInfo) {
        if (codeRuleInfo != null) {
            for (CodeRuleEntryInfo codeRuleEntryInfo : codeRuleInfo.getRuleEntry()) {
                if(CodeRuleEntryTypeEnum.TYPE_SEQ.getTypeStr().equals(codeRuleEntryInfo.getAttributeType())) {
                    return codeRuleEntryInfo;
                }
            }
        }
        return null;
    }

    /**
     * 查询批量添加的断号, 按终点升序查询
     * @param key 断号key
     * @return 断号列表
     */
    private List<Map<String, String>> readAllBreakNums(String key) {
        // Ranges are selected by the generator key and ordered by fendseq, so lower ranges are
        // used first.
        String sql = "SELECT fid, fstartseq, fendseq FROM t_signer_compensator WHERE fkey = ? order by fendseq";
        Object[] params = {key};
        List<Map<String, String>> result = new ArrayList<>(8);
        DB.query(DBRoute.basedata,sql, params, (rs) ->{
            while (rs.next()) {
                Map<String, String> tmp = new HashMap<>();
                tmp.put("fid", rs.getString(1));
                tmp.put("fstartseq", rs.getString(2));
                tmp.put("fendseq", rs.getString(3));
                result.add(tmp);
            }
            return null;
        });
        return result;
    }

    /**
     * 在所有范围里, 有目标就取目标
     * @param maps 所有管理的范围
     * @param intermitNum 目标个数
     * @param isAllFlag 是否无限制
     * @return 结果断号,且修改过原始命中的范围
     */
    public List<Integer> generateNums(List<Map<String, String>> maps, int intermitNum, boolean isAllFlag) {

        // Capacity is sized to the request, or 8 when the count is zero or negative.
        List<Integer> breakNums = new ArrayList<>(intermitNum > 0 ? intermitNum : 8);
        if (CollectionUtils.isNotEmpty(maps)) {
            for (Map<String, String> map : maps) {
                int startseq = Integer.parseInt(map.get("fstartseq"));
                int endseq = Integer.parseInt(map.get("fendseq"));
                // Each range is half-open: fstartseq 5 and fendseq 8 give 5, 6, 7, and fstartseq
                // is left at 8.
                for (int i = startseq; i < endseq; i++) {
                    // Stops as soon as the quota is used up, unless every gap was asked for.
                    if (!isAllFlag && intermitNum <= 0) {
                        return breakNums;
                    }
                    breakNums.add(i);
                    // Writing back the next start and flagging "index" is how deleteBreakNums finds
                    // the ranges to shrink or delete.
                    map.put("fstartseq", String.valueOf(i + 1));
                    map.putIfAbsent("index", String.valueOf(true));
                    intermitNum--;
                }
            }
        }
        return breakNums;
    }

    /**
     * 以批处理的形式把当前范围下被占用断号删除
     * @param maps 已经在generateNums方法内部修改过map的集合,
     *             此方法完成最终的删除
     */
    private void deleteBreakNums(List<Map<String, String>> maps) {
        List<Object[]> deleteParamsList = new ArrayList<>();
        List<Object[]> updateParamsList = new ArrayList<>();
        for (Map<String, String> map : maps) {
            String index = map.get("index");
            // Ranges that generateNums never touched have no index flag and are left unchanged.
            if (!String.valueOf(true).equals(index)) {
                continue;
            }
            String fid = map.get("fid");
            int startseq = Integer.parseInt(map.get("fstartseq"));
            int endseq = Integer.parseInt(map.get("fendseq"));
            // A range whose start has reached its end is used up and deleted; otherwise only its
            // new start is saved: 5..8 with two numbers taken saves fstartseq 7.
            if(startseq == endseq) {
                Object[] params = {fid};
                deleteParamsList.add(params);
            } else {
                Object[] params = {startseq, fid};
                updateParamsList.add(params);
            }

        }
        // Deletes and start updates run as two separate batches.
        if (CollectionUtils.isNotEmpty(deleteParamsList)) {
            String deleteSql = "delete from t_signer_compensator where fid = ?";
            DB.executeBatch(DBRoute.basedata, deleteSql, deleteParamsList);
        }
        if (CollectionUtils.isNotEmpty(updateParamsList)) {
            String updateSql = "update t_signer_compensator set fstartseq = ? where fid = ?";
            DB.executeBatch(DBRoute.basedata, updateSql, updateParamsList);
        }
    }

    /**
     * 请注意使用此方法, 会将存量的号丢失掉
     */
    @Override
    public void reset(String codeRuleId, String sortItem, long initNumber) {
        // Reset needs an existing config under the key; it keeps the stored segment length and
        // step and changes only the start number.
        String billNoKey = this.getBillNoKey(sortItem, codeRuleId);
        Config configForSearch = ConfigFactory.getInstanceForSearch(billNoKey);
        if (!configForSearch.isExist()) {
            logger.error("[CodeRuleSignerFast][rebuild]配置信息不存在, 重置错误");
            throw new KDException(new ErrorCode(SIGNER_ERROR, ResManager.loadKDString("发号器rebuild时, 未找到相关配置",
                    "FastCodeRuleSigner_0",  "bos-coderule")));
        }
        long segmentLength = configForSearch.getSegmentLength();
        int step = configForSearch.getStep();
        // The config is rebuilt without the max-serial supplier, so initNumber alone sets where
        // numbering resumes.
        config = new SegmentConfig.Buidler().setKey(billNoKey)
                .setInitNumber(initNumber)
                .setSegmentLength(segmentLength)
                .setStep(step).build();
        config.rebuild();
    }

    /**
     * 更新发号器步长
     * @param codeRuleId 编码id
     * @param sortItem 分录项
     * @param step 步长
     */
    @Override
    public void updateStep(String codeRuleId, String sortItem, int step) {
        String billNoKey = this.getBillNoKey(sortItem, codeRuleId);
        // Changes the step on the config stored under the key, without rebuilding it.
        ConfigFactory.getInstanceForSearch(billNoKey).setStep(step);
    }

    /**
     * 完全清空缓存数据
     * @param codeRuleId 编码id
     * @param sortItem 分录项
     */
    @Override
    public void clean(String codeRuleId, String sortItem) {
        String billNoKey = this.getBillNoKey(sortItem, codeRuleId);
        // Empties the data held for this rule and sort item under the generator key.
        ConfigFactory.getInstanceForSearch(billNoKey).clear();
    }

    @Override
    public boolean isUseDB() {
        // Reports false, so callers do not take this signer for the database-backed path.
        return false;
    }

    @Override
    public void growup(String codeRuleId) {
        // The rule is reloaded, not read from cache; a missing rule or one that is already fast
        // needs no change.
        CodeRuleInfo codeRuleInfo = CodeRuleCache.reloadCodeRuleById(codeRuleId);
        if (codeRuleInfo == null || codeRuleInfo.isFast()) {
            return;
        }
        DynamicObject[] dynamicObjects = BusinessDataServiceHelper.load(new String[]{codeRuleId},
                EntityMetadataCache.getDataEntityType("bos_coderule"));
        // Loads the rule by its id and uses the first returned object, whose isfast flag is set to
        // the character '1'.
        DynamicObject dynamicObject = dynamicObjects[0];
        dynamicObject.set("isfast", '1');
        SaveServiceHelper.save(new DynamicObject[]{dynamicObject});
        // the number service keeps the rule with its mode: the next number must see the switch
        CodeRuleUtils.clearCache(new String[]{codeRuleId});
    }

    /**
     * Unlike getCodeRuleEntityWithSerialNum, this keeps looping and returns the last TYPE_SEQ
     * entry, or null when there is none.
     */
    private CodeRuleEntryInfo getCodeRuleEntryInfo(CodeRuleInfo codeRuleInfo) {
        CodeRuleEntryInfo codeRuleEntryInfo = null;
        for (CodeRuleEntryInfo codeRuleEntry : codeRuleInfo.getRuleEntry()) {
            if (CodeRuleEntryTypeEnum.TYPE_SEQ == CodeRuleEntryTypeEnum.getEnums(codeRuleEntry.getAttributeType())) {
                codeRuleEntryInfo = codeRuleEntry;
            }
        }
        return codeRuleEntryInfo;
    }
}
