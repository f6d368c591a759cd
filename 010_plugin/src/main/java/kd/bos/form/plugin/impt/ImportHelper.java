/*
 * Checks parsed import bills before they are saved, and works out column widths for export.
 * invalidBill walks the caller's bill list and runs the recursive checkValues on each non-empty
 * bill. A bill that fails a check, or throws, is removed from the list and counted as a failure on
 * the import logger. checkValues also rewrites cells in place: administrative-division names
 * become ids, combo captions become stored values, and boolean text becomes true or false. So the
 * bills left in the list are already converted. The division lookup cache is shared by every bill
 * in one call.
 */
package kd.bos.form.plugin.impt;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.utils.StringUtils;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.datamodel.ORMUtil;
import kd.bos.entity.plugin.ImportLogger;
import kd.bos.entity.property.AdminDivisionProp;
import kd.bos.entity.property.BooleanProp;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.FlexProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.parameter.SystemParamServiceHelper;

public class ImportHelper {

    private static Log log = LogFactory.getLog(ImportHelper.class);

    private static final String BOS_IMPORT = "bos-import";
    //引入数据校验为真时支持的字符串
    private static Set<String> TRUE = new HashSet<>(Arrays.asList(ResManager.loadKDString("是", "ImportHelper_0", BOS_IMPORT), ResManager.loadKDString("真", "ImportHelper_1", BOS_IMPORT), ResManager.loadKDString("勾选", "ImportHelper_2", BOS_IMPORT), ResManager.loadKDString("对", "ImportHelper_3", BOS_IMPORT), "true", "yes", "ok"));

    public static void invalidBill(List<ImportBillData> billdatas, ImportLogger logger) {
        // A fresh cache is used, so division names are looked up at most once per call.
        invalidBill(billdatas, logger, new HashMap<>());
    }

    public static void invalidBill(List<ImportBillData> billdatas, ImportLogger logger, Map<String, Object> cachedAdminDivision) {
        // Maps a row index to the display names of required fields that are blank. It is shared
        // across bills and cleared after each failed bill, so gaps from one bill are never
        // reported under the next.
        Map<Integer, List<String>> needInput = new HashMap<>(billdatas.size());
        for (Iterator<ImportBillData> it = billdatas.iterator(); it.hasNext(); ) {
            // 先校验，存在错误的话整单都不要
            ImportBillData bill = it.next();
            // Empty bills are not checked and stay in the list.
            if (bill.isEmpty()) {
                continue;
            }
            try {
                // A false result means at least one problem was logged or recorded in needInput.
                // The whole bill is dropped, not just the bad row.
                if (!checkValues(bill.getEntityMapping(), bill.getData(), needInput, logger, bill.getStartIndex(), cachedAdminDivision)) {
                    if (!needInput.isEmpty()) {
                        //输出必录字段校验错误结果
                        for (Map.Entry<Integer, List<String>> required : needInput.entrySet()) {
                            logger.log(required.getKey(), String.format(ResManager.loadKDString("数据行或者分录行存在必录项未录入：%s", "ImportHelper_4", BOS_IMPORT), String.join(",", required.getValue())));
                        }
                        needInput.clear();
                    }
                    // Removing through the iterator keeps the loop over the caller's list free of
                    // ConcurrentModificationException.
                    it.remove();
                    logger.fail();
                }
            } catch (Throwable throwable) {
                log.error(throwable);
                if (SystemParamServiceHelper.isShowStackTrace()) {
                    logger.log(bill.getStartIndex(), throwable);
                } else {
                    logger.log(bill.getStartIndex(), ResManager.loadKDString("数据包校验出现异常,请查看日志分析", "ImportHelper_5", BOS_IMPORT));
                }
                needInput.clear();
                it.remove();
                logger.fail();
            }
        }
    }

    /**
     * 计算列宽
     *
     * @param caption            导出字段名称
     * @param defColWidth        界面上原始的列宽
     * @param designatedColWidth 指定列宽
     * @return 列宽
     **/
    public static int calcColumnWidth(String caption, int defColWidth, double designatedColWidth) {
        //计算宽度
        if (designatedColWidth > 0) {
            // Example: a designated width of 2.5 returns 2.5 * 8 * 32 = 640.
            return (int) (designatedColWidth * 8 * 32);
        }
        int colWidth = 0;
        try {
            // 256 / 8 is integer division, giving 32. Example: defColWidth 100 and a caption of
            // four GBK bytes give max(100 * 32 * 2 = 6400, (4 + 12) * 256 = 4096) = 6400.
            colWidth = Math.max((defColWidth * (256 / 8)) * 2, (caption.getBytes("GBK").length + 12) * 256);
        } catch (UnsupportedEncodingException e) {
            // Falls back to the platform default charset, with 8 rather than 12 bytes of padding.
            colWidth = (caption.getBytes().length + 8) * 256;
        }
        // Caps the result at 51200 however long the caption is.
        return Math.min(colWidth, 50 * 1024);
    }

    /**
     * Recursive. index is the bill's start row, and entry rows are checked with index + i. Every
     * column is visited even after a failure, so all problems in a bill get logged in one pass.
     * Returns false if any column or nested row fails.
     */
    private static boolean checkValues(ImportEntityMapping mapping, JSONObject data, Map<Integer, List<String>> needInput, ImportLogger logger, int index, Map<String, Object> cachedAdminDivision) {
        boolean isValid = true;
        if (data != null) {
            String adminSplit = "/";
            Object val = null;
            for (Map.Entry<String, ImportEntityMapping.ColInfo> col : mapping.getCols().entrySet()) {
                String fieldKey = col.getKey();
                ImportEntityMapping.ColInfo colInfo = col.getValue();
                IDataEntityProperty prop = colInfo.getProperty();
                val = data.get(fieldKey);
                // A key present with a null value skips every check, including the required one.
                // fillBlankValues in the sheet handler adds such nulls for absent columns.
                if (data.containsKey(fieldKey) && val == null) {
                    continue;
                }
                // Blank strings and empty maps both count as missing. A missing non-required
                // column is simply skipped.
                if (StringUtils.isBlank(val) || val instanceof Map && ((Map) val).isEmpty()) {
                    if (colInfo.isMustInput()) {
                        List<String> needInputFields = needInput.get(index);
                        if (null == needInputFields) {
                            needInput.put(index, needInputFields = new ArrayList<>(32));
                        }
                        needInputFields.add(colInfo.getDisplayName());

                        isValid = false;
                    }
                    continue;
                }

                if (prop instanceof AdminDivisionProp) {//行政区划填写的不是id,转换为id
                    // Path separators become underscores before lookup; for example "A/B/C" is
                    // looked up as "A_B_C".
                    String fullName = ((String) val).replace(adminSplit.charAt(0), '_');
                    Object adminId = cachedAdminDivision.get(fullName);
                    if (adminId == null) {
                        adminId = ORMUtil.getAdminDivisionByName(fullName);
                        cachedAdminDivision.put(fullName, adminId);
                    }
                    // On a match the name in the data is replaced by the id.
                    if (StringUtils.isNotBlank(adminId)) {
                        data.put(fieldKey, adminId);
                    } else {
                        logger.log(index, ResManager.loadKDString("行政区划填写不正确，系统中无法匹配到", "ImportHelper_6", BOS_IMPORT) + val + "，" + ResManager.loadKDString("请修改后重新引入", "ImportHelper_7", BOS_IMPORT));
                        isValid = false;
                    }
                } else if (prop instanceof ComboProp) {//枚举项
                    List<ValueMapItem> items = ((ComboProp) prop).getComboItems();
                    if (items != null && !items.isEmpty()) {
                        // For a multi-select combo, the cell is split on commas and every item
                        // whose name appears is kept. A single combo takes the first item whose
                        // name equals the whole cell. Example: cell "X,Y" with items X→1 and Y→2
                        // stores "1,2", in item-list order.
                        List<String> cellValueSplit = Arrays.asList(((String) val).split(","));
                        List<String> values = new ArrayList<>();
                        boolean isMulCombo = prop instanceof MulComboProp;
                        for (ValueMapItem item : items) {
                            if (isMulCombo ? cellValueSplit.contains(item.getName().toString()) : item.getName().toString().equals(val)) {
                                values.add(item.getValue());
                                if (!isMulCombo) {
                                    break;
                                }
                            }
                        }
                        // An unmatched non-blank cell is logged, but the field is still
                        // overwritten with the empty join.
                        if (StringUtils.isNotBlank(val) && values.isEmpty()) {
                            logger.log(index, prop.getDisplayName() + ResManager.loadKDString("匹配不到下拉选项：", "ImportHelper_8", BOS_IMPORT) + val);
                            isValid = false;
                        }
                        data.put(fieldKey, String.join(",", values));
                    }
                } else if (prop instanceof BooleanProp) {
                    // Example: "Yes" becomes true, while "0" or "no" becomes false.
                    data.put(fieldKey, TRUE.contains(((String) val).toLowerCase()));
                } else if (prop instanceof FlexProp && val instanceof Map) {
                    Map<String, Object> flexItem = (Map<String, Object>) val;
                    for (Map.Entry<String, Object> entry : flexItem.entrySet()) {
                        Object flexValueobj = entry.getValue();
                        // An empty inner map means neither a number nor a name was given for that
                        // flex key. One message is logged per such key.
                        if (flexValueobj instanceof Map && ((Map<String, String>) flexValueobj).isEmpty()) {//Map表示无ID数据
                            String msg = colInfo.getDisplayName() + ":" + '\"' + entry.getKey() + '\"';
                            msg = String.format(ResManager.loadKDString("%s的编码或名称至少填一项", "ImportHelper_9", BOS_IMPORT), msg);
                            logger.log(index, msg);
                            isValid = false;
                        }
                    }
                }
            }
            for (Map.Entry<String, ImportEntityMapping> subMapping : mapping.getEntries().entrySet()) {
                JSONArray rows = data.getJSONArray(subMapping.getKey());
                if (rows != null && !rows.isEmpty()) {
                    int size = rows.size();
                    for (int i = 0; i < size; i++) {
                        // The recursive call comes first in the expression, so every entry row is
                        // checked even after an earlier failure.
                        isValid = checkValues(subMapping.getValue(), rows.getJSONObject(i), needInput, logger, index + i, cachedAdminDivision) && isValid;
                    }
                }
            }
        }
        return isValid;
    }

}
