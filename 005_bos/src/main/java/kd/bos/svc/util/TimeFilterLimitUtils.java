/*
 * Enforces a maximum query span on date filters and trims the date comparison options offered.
 * check reads the start and end literals from each time filter's text and throws a business
 * exception when the gap exceeds the limit from getQueryMonthInterval. filterContainerInit uses
 * reflection on the filter container's scheme view to narrow the comparison choices for the listed
 * time fields. Both methods take the list of field names that count as time fields.
 */
package kd.bos.svc.util;

import java.lang.reflect.Field;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.filter.CompareType;
import kd.bos.exception.KDBizException;
import kd.bos.filter.CommonDateFilterColumn;
import kd.bos.filter.FilterColumn;
import kd.bos.filter.SchemeFilterColumn;
import kd.bos.filter.SchemeFilterView;
import kd.bos.form.control.events.FilterContainerInitEvent;
import kd.bos.form.events.FilterContainerInitArgs;
import kd.bos.form.field.ComboItem;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;

/**
 * @Description : 时间过滤条件限制
 *
 */
public class TimeFilterLimitUtils {
    private static Log logger = LogFactory.getLog(TimeFilterLimitUtils.class);

    /**
     * 检查查询时间范围
     * @param qfilters
     * @return
     */
    public static boolean check(List<QFilter> qfilters,List<String> timeFieldList) {
        // The limit in months becomes a day count below as months times 31, so 3 months allows up
        // to 93 days.
        int intervalMonth = getQueryMonthInterval();
        boolean checkResult = true;
        if (qfilters != null && !qfilters.isEmpty()) {
            for (QFilter qFilter : qfilters) {
                // 非时间过滤字段,跳过
                if (!timeFieldList.contains(qFilter.getProperty())) {
                    continue;
                }
                String strTime = qFilter.toString();
                List<QFilter.QFilterNest> nests = qFilter.getNests(true);
                // Time filters without nested conditions are skipped.
                if (nests == null || nests.isEmpty()) {
                    continue;
                }
                String sTime = null;
                String eTime = null;
                // The start is the text inside the first pair of single quotes and the end is the
                // text inside the second pair; for example, a filter text of the form ... 'X' and
                // ... 'Y' yields X and Y.
                try {
                    // 过滤掉[all]
                    strTime = strTime.substring(strTime.indexOf('\'') + 1);
                    // 拆分日期1
                    sTime = strTime.substring(0, strTime.indexOf('\''));
                    // 拆分日期2
                    strTime = strTime.substring(strTime.indexOf('\'') + 1);
                    strTime = strTime.substring(strTime.indexOf('\'') + 1);
                    eTime = strTime.substring(0, strTime.indexOf('\''));

                    // Both values must match "yyyy-MM-dd HH:mm:ss". If either is missing or fails to
                    // parse, the error is logged and the method returns at once, so any later filters are not
                    // checked.
                    DateTimeFormatter format = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    // 转 localDate
                    LocalDateTime sLocalDate = LocalDateTime.parse(sTime, format);
                    LocalDateTime eLocalDate = LocalDateTime.parse(eTime, format);
                    // DAYS.between counts whole days, dropping any partial day. It is negative
                    // when the end precedes the start, and such a span passes.
                    long days = ChronoUnit.DAYS.between(sLocalDate, eLocalDate);
                    // With the limit of 3, a span of 93 days passes and 94 days throws; the
                    // message is filled with the month limit.
                    if (days > (intervalMonth * 31)) {
                        checkResult = false;
                        throw new KDBizException(String.format(
                                ResManager.loadKDString("时间查询范围不能超过%d个月。",
                                        "LogOperactionListPlugin_0", "bos-log-formplugin"),
                                getQueryMonthInterval()));

                    }
                    checkResult = true;
                }catch (KDBizException bizExp)
                {
                    // The range violation is rethrown so it reaches the caller instead of being
                    // swallowed by the generic catch below.
                    throw bizExp;
                }catch (Exception px)
                {
                    logger.error(px);
                    return checkResult;
                }

            }
            return checkResult;
        }
        // A null or empty filter list counts as within range.
        return true;
    }

    /**
     * 最多查询的月份 默认
     * @return
     */
    public static int getQueryMonthInterval() {
        // Fixed at 3 months; both check and filterContainerInit read it.
        return 3;
    }

    /**
     * 初始化的时间相关条件处理
     * @param args
     */
    public static void filterContainerInit(FilterContainerInitArgs args,List<String> timeFieldList) {
        try {
            List<FilterColumn> filterColumnList = args.getCommonFilterColumns();

            // Combo items from every common date filter column are gathered into one list.
            List<ComboItem> comboItems = new ArrayList(16);
            for (FilterColumn filterColumn : filterColumnList) {
                if (filterColumn instanceof CommonDateFilterColumn) {
                    comboItems.addAll(((CommonDateFilterColumn) filterColumn).getComboItems());
                }
            }

            Iterator<ComboItem> iterator = comboItems.iterator();
            while (iterator.hasNext()) {
                ComboItem item = iterator.next();
                //移除最近下月
                if ("24".equals(item.getValue()) && getQueryMonthInterval() < 3) {
                    iterator.remove();
                    break;
                }
            }
            //修改搜索方案匹配值
            List<String> ids = Arrays.asList("13", "11", "10", "61", "63", "92", "24");
            // The scheme filter view is read through reflection by the field name schemeFilterView
            // on the event's runtime class. If that class lacks the field, getDeclaredField throws
            // and the catch below logs it.
            FilterContainerInitEvent event = args.getFilterContainerInitEvent();
            //反射获取搜索方案视图
            Field field = event.getClass().getDeclaredField("schemeFilterView");
            field.setAccessible(true);
            SchemeFilterView schemeFilterView = (SchemeFilterView) field.get(event);
            List<FilterColumn> filterColumns = schemeFilterView.getFilterColumns();
            for (FilterColumn column : filterColumns) {
                //时间控件
                if (timeFieldList.contains(column.getFieldName())) {
                    // Each scheme column whose field name is a time field is cast to
                    // SchemeFilterColumn, and its compareTypes list is edited in place, so only
                    // compare types whose id is in ids stay offered.
                    SchemeFilterColumn schemeFilterColumn = (SchemeFilterColumn) column;
                    Field field1 = (schemeFilterColumn.getClass()).getDeclaredField("compareTypes");
                    field1.setAccessible(true);
                    List<CompareType> compareTypes = (List<CompareType>) field1.get(schemeFilterColumn);
                    //移除日期时间控件下拉项控件
                    compareTypes.removeIf(temp -> !ids.contains(temp.getId()));
                }
            }

        } catch (Exception e) {
            // Any failure is logged and not rethrown, so changes made before it stay in place and
            // the remaining steps are skipped.
            logger.error("移除操作时间过去三个月出异常", e);
        }

    }
}
