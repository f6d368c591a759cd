/*
 * Dialog for four upload rate limits: per second, minute, hour and day. afterCreateNewData loads
 * the saved values. The OK button calls confirmParam("upload"), which treats "0" as unset, checks
 * that each value is a positive integer and builds the result map. That map also carries a
 * readable "configTips" summary and is returned to the parent. confirmParam is protected and also
 * accepts "download", so the same flow can serve the download-limit form.
 */
package kd.bos.form.plugin.param;

import java.util.EventObject;
import java.util.LinkedHashMap;
import java.util.Map;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.control.Button;
import kd.bos.form.plugin.AbstractFormPlugin;
import kd.bos.util.StringUtils;

/**
 * 上传限制参数设置插件
 * 
 * <pre>
 * 包含对应按钮操作
 * </pre>
 * 
 * 
 */
public class AttachUploadLimitPlugin extends AbstractFormPlugin {

    /**
     * 字段key：每秒钟限制次数
     */
    private static final String FIELD_SECONDLIMIT = "secondlimit";

    /**
     * 字段key：每分钟限制次数
     */
    private static final String FIELD_MINUTELIMIT = "minutelimit";

    /**
     * 字段key：每小时限制次数
     */
    private static final String FIELD_HOURLIMIT = "hourlimit";

    /**
     * 字段key：每天限制次数
     */
    private static final String FIELD_DAYLIMIT = "daylimit";

    /**
     * 对应按钮key：确定
     */
    protected static final String BUTTON_OK = "btnok";

    /**
     * 正整数规则校验
     */
    private static final String POSITIVE_NUMBER_REGEX = "^[1-9]\\d*$";

    /**
     * 注册监听器
     *
     * @param e
     */

    @Override
    public void registerListener(EventObject e) {
        this.addClickListeners(BUTTON_OK);
    }

    /**
     * 查询参数，将参数配置填入页面
     *
     * @param e
     */

    @Override
    public void afterCreateNewData(EventObject e) {
        // The map comes from the parent's saved JSON content field. The parent has already removed
        // configTips from it, so only the four limit keys are read here.
        Map<String, Object> data = this.getView().getFormShowParameter().getCustomParams();
        if (data != null && data.size() > 0) {
            this.getModel().setValue(FIELD_SECONDLIMIT, data.get(FIELD_SECONDLIMIT));
            this.getModel().setValue(FIELD_MINUTELIMIT, data.get(FIELD_MINUTELIMIT));
            this.getModel().setValue(FIELD_HOURLIMIT, data.get(FIELD_HOURLIMIT));
            this.getModel().setValue(FIELD_DAYLIMIT, data.get(FIELD_DAYLIMIT));
        }
    }

    /**
     * 对应按钮操作
     * 
     */
    @Override
    public void click(EventObject evt) {
        if (!(evt.getSource() instanceof Button)) {
            return;
        }
        Button btn = (Button) evt.getSource();
        if (BUTTON_OK.equals(btn.getKey())) {// 点击的确定按钮
            confirmParam("upload");
        }
    }

    /**
     * 确认上传/下载限制
     * 
     * <pre>
     * 每秒钟/分钟/小时/天上传或下载次数
     * </pre>
     * 
     * @param pageType
     */
    protected void confirmParam(String pageType) {
        String type;
        // The page type only picks the word put into messages and tips. Any other value returns at
        // once, without returning data or closing.
        if ("upload".equals(pageType)) {
            type = ResManager.loadKDString("上传", "AttachUploadLimitPlugin_9", "bos-attachment", new Object[0]);
        } else if ("download".equals(pageType)) {
            type = ResManager.loadKDString("下载", "AttachUploadLimitPlugin_10", "bos-attachment", new Object[0]);
        } else {
            return;
        }

        Map<String, Object> config = new LinkedHashMap<String, Object>();
        StringBuilder configTips = new StringBuilder();
        // formatZero makes a limit of exactly "0" blank. A zero limit then skips validation and
        // adds no tip.
        String secondlimit = formatZero(String.valueOf(this.getModel().getValue(FIELD_SECONDLIMIT)));
        String minutelimit = formatZero(String.valueOf(this.getModel().getValue(FIELD_MINUTELIMIT)));
        String hourlimit = formatZero(String.valueOf(this.getModel().getValue(FIELD_HOURLIMIT)));
        String daylimit = formatZero(String.valueOf(this.getModel().getValue(FIELD_DAYLIMIT)));

        // The regex accepts only digits with a non-zero first digit: "15" passes, while "015",
        // "-3" and "1.5" fail. Fields are checked in the order second, minute, hour, day. The
        // first failure shows its message and returns without closing the dialog.
        if (!StringUtils.isBlank(secondlimit) && !secondlimit.matches(POSITIVE_NUMBER_REGEX)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("“每秒钟限制%s次数”字段值类型为正整数。",
                "AttachUploadLimitPlugin_5", "bos-attachment", new Object[0]), type));
            return;
        } else if (!StringUtils.isBlank(minutelimit) && !minutelimit.matches(POSITIVE_NUMBER_REGEX)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("“每分钟限制%s次数”字段值类型为正整数。",
                "AttachUploadLimitPlugin_6", "bos-attachment", new Object[0]), type));
            return;
        } else if (!StringUtils.isBlank(hourlimit) && !hourlimit.matches(POSITIVE_NUMBER_REGEX)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("“每小时限制%s次数”字段值类型为正整数。",
                "AttachUploadLimitPlugin_7", "bos-attachment", new Object[0]), type));
            return;
        } else if (!StringUtils.isBlank(daylimit) && !daylimit.matches(POSITIVE_NUMBER_REGEX)) {
            this.getView().showErrorNotification(String.format(ResManager.loadKDString("“每天限制%s次数”字段值类型为正整数。",
                "AttachUploadLimitPlugin_8", "bos-attachment", new Object[0]), type));
            return;
        }

        // When all four values are blank, the map stays empty. The parent then writes an empty
        // string to both the summary field and the content field.
        if (!StringUtils.isBlank(secondlimit + minutelimit + hourlimit + daylimit)) {// 字段有值才保存
            config.put(FIELD_SECONDLIMIT, secondlimit);
            config.put(FIELD_MINUTELIMIT, minutelimit);
            config.put(FIELD_HOURLIMIT, hourlimit);
            config.put(FIELD_DAYLIMIT, daylimit);
            // Each non-blank limit adds one segment followed by a full-width comma, in the order
            // second, minute, hour, day.
            if (!StringUtils.isBlank(secondlimit) && Long.parseLong(secondlimit) > 0) {
                configTips
                    .append(String.format(
                        ResManager.loadKDString("每秒钟限制%s%s次", "AttachUploadLimitPlugin_1", "bos-attachment", new Object[0]),
                        type, secondlimit));
                configTips.append("，");
            }
            if (!StringUtils.isBlank(minutelimit) && Long.parseLong(minutelimit) > 0) {
                configTips
                    .append(String.format(
                        ResManager.loadKDString("每分钟限制%s%s次", "AttachUploadLimitPlugin_2", "bos-attachment", new Object[0]),
                        type, minutelimit));
                configTips.append("，");
            }
            if (!StringUtils.isBlank(hourlimit) && Long.parseLong(hourlimit) > 0) {
                configTips
                    .append(String.format(
                        ResManager.loadKDString("每小时限制%s%s次", "AttachUploadLimitPlugin_3", "bos-attachment", new Object[0]),
                        type, hourlimit));
                configTips.append("，");
            }
            if (!StringUtils.isBlank(daylimit) && Long.parseLong(daylimit) > 0) {
                configTips.append(String.format(
                    ResManager.loadKDString("每天限制%s%s次", "AttachUploadLimitPlugin_4", "bos-attachment", new Object[0]),
                    type, daylimit));
                configTips.append("，");
            }
            // This drops the trailing comma. The builder holds at least one segment here because
            // some limit is non-blank. For example, upload with second "5" and day "1000" gives
            // "每秒钟限制上传5次，每天限制上传1000次".
            configTips.deleteCharAt(configTips.length() - 1);
            // configTips is only a display string. The parent's setUserConfig shows it in the
            // summary field and strips it before storing the JSON.
            config.put("configTips", configTips.toString());
        }
        this.getView().returnDataToParent(config);
        this.getView().close();
    }

    /**
     * 将"0"视为未设置，转为空串
     * 
     * @param numberString
     * @return
     */
    private String formatZero(String numberString) {
        // Only the exact string "0" is converted. Values such as "00" are left unchanged and later
        // fail the positive-integer check.
        if ("0".equals(numberString)) {
            return "";
        }
        return numberString;
    }

}
