/*
 * Builds document numbers for an entity from its enabled code rule. getBatchNumber finds the rule
 * through a cache keyed by business object and computes the sort item that partitions serials. It
 * takes serials from the rule's signer, using break numbers first when non-break is set. Each
 * number joins the values of all entries with the split sign. One timestamp serves the whole
 * batch, so all its numbers share the same date part.
 */
package kd.bos.coderule.service;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import kd.bos.coderule.adaptor.CodeRuleSigner;
import kd.bos.coderule.adaptor.CodeRuleSignerFactory;
import kd.bos.coderule.api.CodeRuleEntryInfo;
import kd.bos.coderule.api.CodeRuleInfo;
import kd.bos.coderule.api.ICodeRuleService;
import kd.bos.coderule.enums.CodeRuleEntryTypeEnum;
import kd.bos.coderule.service.cache.CodeRuleCache;
import kd.bos.coderule.util.CodeRuleUtils;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.orm.datamanager.DataEntityCacheManager;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 编码规则服务: 取业务对象启用的编码规则, 按分录拼出编号 (常量, 日期, 字段值, 流水号);
 * 流水号来自签发器, 规则启用断号补偿时先用断号
 */
public class CodeRuleServiceImpl implements ICodeRuleService {

    /**
     * Appended after each sort item value so that different splits give different keys. For
     * example, "a" then "bc" gives a_split_bc_split_, while "ab" then "c" gives ab_split_c_split_.
     */
    private static final String SPLIT = "_split_";

    @Override
    public String getNumber(String entityNumber, DynamicObject dataEntity, String orgId) {
        List<String> numbers = getBatchNumber(entityNumber, dataEntity, orgId, 1);
        return numbers.isEmpty() ? null : numbers.get(0);
    }

    @Override
    public List<String> getBatchNumber(String entityNumber, DynamicObject dataEntity, String orgId, int count) {
        CodeRuleInfo info = getEnabledCodeRule(entityNumber);
        if (info == null || count <= 0) {
            return Collections.emptyList();
        }
        Date now = new Date();
        // The sort item is computed with the same time as the numbers, so a date sort item always
        // matches the date printed in them.
        String sortItem = getSortItem(info, dataEntity, now);
        // Without a serial entry the slots stay null and buildNumber uses only the other entries,
        // but count numbers are still returned.
        String[] serials = new String[count];
        CodeRuleEntryInfo seqEntry = getSeqEntry(info);
        if (seqEntry != null) {
            CodeRuleSigner signer = CodeRuleSignerFactory.newInstance(info.getId());
            int start = 0;
            // Break numbers fill the first slots in the order the signer returns them, and start
            // counts how many were used.
            if (info.isNonBreak()) {
                for (Integer breakNum : signer.getBreakNums(info, sortItem, count, false)) {
                    serials[start++] = String.valueOf(breakNum);
                }
            }
            // Exactly one free slot is filled with one signerNumber call; more are filled from
            // index start with one signerNumbers call. If break numbers filled every slot, no new
            // serial is drawn.
            if (start == count - 1) {
                serials[start] = String.valueOf(signer.signerNumber(info, seqEntry, sortItem, false));
            } else if (start < count) {
                signer.signerNumbers(info, seqEntry, sortItem, serials, start);
            }
        }
        List<String> numbers = new ArrayList<>(count);
        for (String serial : serials) {
            numbers.add(buildNumber(info, dataEntity, now, serial));
        }
        return numbers;
    }

    /**
     * 业务对象启用的编码规则, 以业务对象id缓存; 启用, 禁用和编辑规则时清除
     */
    private CodeRuleInfo getEnabledCodeRule(String entityNumber) {
        DynamicObject bizObject = BusinessDataServiceHelper.loadSingle("bos_objecttype", "id",
                new QFilter("number", "=", entityNumber).toArray());
        if (bizObject == null) {
            return null;
        }
        Object bizObjectId = bizObject.getPkValue();
        // The cache key is the business object's primary key, so each entity maps to one cached
        // rule.
        DataEntityCacheManager cacheManager = new DataEntityCacheManager(CodeRuleUtils.getDynamicObjectType());
        DynamicObject rule = cacheManager.get(bizObjectId);
        if (rule == null) {
            // The first query fetches only the id of an enabled rule for the object. The full rule
            // is then loaded by that id with the cached type and stored.
            rule = BusinessDataServiceHelper.loadSingle("bos_coderule", "id",
                    new QFilter("bizobjectid", "=", bizObjectId).and(new QFilter("enable", "=", "1")).toArray());
            if (rule == null) {
                return null;
            }
            rule = BusinessDataServiceHelper.loadSingle(rule.getPkValue(), CodeRuleUtils.getDynamicObjectType());
            cacheManager.put(bizObjectId, rule);
        }
        return CodeRuleCache.toCodeRuleInfo(rule);
    }

    private CodeRuleEntryInfo getSeqEntry(CodeRuleInfo info) {
        CodeRuleEntryInfo seqEntry = null;
        // When a rule has more than one serial entry, the last one is used.
        for (CodeRuleEntryInfo entry : info.getRuleEntry()) {
            if (CodeRuleEntryTypeEnum.TYPE_SEQ == CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType())) {
                seqEntry = entry;
            }
        }
        return seqEntry;
    }

    /**
     * 依据: 标为依据的分录的值, 各段后接 _split_; 没有依据时为空串
     */
    private String getSortItem(CodeRuleInfo info, DynamicObject dataEntity, Date now) {
        StringBuilder sortItem = new StringBuilder();
        for (CodeRuleEntryInfo entry : info.getRuleEntry()) {
            // Serial entries are left out. For example, a constant ABC followed by a field whose
            // number is D01 gives ABC_split_D01_split_.
            if (entry.isSortItem() && CodeRuleEntryTypeEnum.TYPE_SEQ != CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType())) {
                sortItem.append(getEntryValue(entry, dataEntity, now)).append(SPLIT);
            }
        }
        return sortItem.toString();
    }

    private String buildNumber(CodeRuleInfo info, DynamicObject dataEntity, Date now, String serial) {
        List<String> parts = new ArrayList<>();
        for (CodeRuleEntryInfo entry : info.getRuleEntry()) {
            if (CodeRuleEntryTypeEnum.TYPE_SEQ == CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType())) {
                // a serial longer than its length is kept whole: cut, it would repeat an earlier number
                String value = serial == null ? "" : serial;
                // A shorter serial is padded to length, on the left with 0 unless the entry sets
                // its own pad character or style. For example, length 4 and serial 7 give 0007.
                parts.add(value.length() >= entry.getLength() ? value : fit(entry, value, "0"));
            } else {
                parts.add(getEntryValue(entry, dataEntity, now));
            }
        }
        // A null split sign joins with nothing. For example, parts ABC and 0007 with sign - give
        // ABC-0007.
        return String.join(info.getSplitSign() == null ? "" : info.getSplitSign(), parts);
    }

    private String getEntryValue(CodeRuleEntryInfo entry, DynamicObject dataEntity, Date now) {
        CodeRuleEntryTypeEnum type = CodeRuleEntryTypeEnum.getEnums(entry.getAttributeType());
        if (type == CodeRuleEntryTypeEnum.TYPE_DATE) {
            // A blank format falls back to yyyyMMdd, the same default the edit page fills in.
            String format = StringUtils.isBlank(entry.getFormat()) ? "yyyyMMdd" : entry.getFormat();
            return new SimpleDateFormat(format).format(now);
        }
        if (type == CodeRuleEntryTypeEnum.TYPE_FIELD) {
            Object value = dataEntity == null || StringUtils.isBlank(entry.getValueAtribute()) ? null : dataEntity.get(entry.getValueAtribute());
            // A referenced object contributes its number and a date is formatted like a date
            // entry. A missing entity or a blank field name gives an empty value.
            if (value instanceof DynamicObject) {
                value = ((DynamicObject) value).get("number");
            }
            if (value instanceof Date) {
                String format = StringUtils.isBlank(entry.getFormat()) ? "yyyyMMdd" : entry.getFormat();
                value = new SimpleDateFormat(format).format((Date) value);
            }
            // Field values are cut to the entry length. Because the default pad is empty, they are
            // padded only when the entry sets a pad character.
            return fit(entry, value == null ? "" : value.toString(), "");
        }
        // Constant entries, and entries whose type is unknown, use the fixed value, or empty text
        // when it is null.
        return entry.getFixVal() == null ? "" : entry.getFixVal();
    }

    /**
     * 按长度补位或截取: 补位字符默认 defaultChar, 补位方式 "1" 补在右边, 否则补在左边;
     * 截取方式 "1" 保留左边, 否则保留右边; 长度为0时不处理
     */
    private String fit(CodeRuleEntryInfo entry, String value, String defaultChar) {
        int length = entry.getLength();
        if (length <= 0) {
            return value;
        }
        // For example, length 3 and value 12345 give 123 with cut style 1, otherwise 345.
        if (value.length() > length) {
            return "1".equals(entry.getCutStyle()) ? value.substring(0, length) : value.substring(value.length() - length);
        }
        String addChar = StringUtils.isEmpty(entry.getAddChar()) ? defaultChar : entry.getAddChar();
        if (addChar.isEmpty()) {
            return value;
        }
        // Only the first character of the pad string is repeated. For example, pad 0, length 5 and
        // value 42 give 00042, or 42000 with add style 1.
        String pad = StringUtils.repeat(addChar.substring(0, 1), length - value.length());
        return "1".equals(entry.getAddStyle()) ? value + pad : pad + value;
    }
}
