/*
 * Holds the message part of the warn schedule editor: the receivers and the single and merged
 * message contents. Receivers are kept as JSON in the page cache, while the msg_receiver field
 * only shows their text form; the contents live directly in the model. init loads all three from
 * the schedule, checkData requires receivers and a single content, and assemble writes all three
 * back.
 */
package kd.bos.designer.earlywarn.schedule.widget;

import java.util.ArrayList;
import java.util.List;

import com.alibaba.fastjson.JSON;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.designer.earlywarn.kit.StringKit;
import kd.bos.entity.datamodel.IDataModel;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;
import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;
import kd.bos.form.IFormView;
import kd.bos.form.IPageCache;
import kd.bos.metadata.earlywarn.warnschedule.WarnScheduleMetadata;

/**
 * 监控方案的消息：接收人、单条消息内容、合并消息内容
 */
public class WSEditMessageViewHolder {

    private static final String RECEIVER = "msg_receiver";
    private static final String SINGLE_CONTENT = "msg_single_content";
    private static final String MERGE_CONTENT = "msg_merge_content";
    private static final String CACHE_RECEIVERS = "receiverTypes";
    private static final String BOS_EARLYWARN = "bos-designer-plugin";

    private final IFormView view;
    private final IDataModel model;
    private final IPageCache pageCache;

    public WSEditMessageViewHolder(IFormView view, IDataModel model, IPageCache pageCache) {
        this.view = view;
        this.model = model;
        this.pageCache = pageCache;
    }

    public void init(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        model.beginInit();
        try {
            // Values go through the public setters so the cache and the display field stay in
            // step; the model is then marked unchanged.
            setSelectedReceiverTypes(schedule.getReceiverTypes());
            setSingleContent(schedule.getSingleContent());
            setMergeContent(schedule.getMergeContent());
        } finally {
            model.endInit();
        }
        model.setDataChanged(false);
    }

    public boolean checkData() {
        String tip = null;
        // The merged content is optional; only the receivers and the single content are required.
        if (getSelectedReceiverTypes().isEmpty()) {
            tip = ResManager.loadKDString("请设置消息接收人。", "WSEditMessageViewHolder_0", BOS_EARLYWARN);
        } else if (StringKit.isBlank(getSingleContent())) {
            tip = ResManager.loadKDString("请设置预警消息内容。", "WSEditMessageViewHolder_1", BOS_EARLYWARN);
        }
        if (tip != null) {
            view.showTipNotification(tip);
        }
        return tip == null;
    }

    public void assemble(WarnScheduleMetadata meta) {
        WarnSchedule schedule = meta.getWarnSchedule();
        schedule.setReceiverTypes(getSelectedReceiverTypes());
        schedule.setSingleContent(getSingleContent());
        schedule.setMergeContent(getMergeContent());
    }

    public List<WarnMessageReceiverType> getSelectedReceiverTypes() {
        String json = pageCache.get(CACHE_RECEIVERS);
        // Each call parses a new list from the cache, so edits to the returned list have no effect
        // until it is passed to setSelectedReceiverTypes.
        return StringKit.isBlank(json) ? new ArrayList<>() : JSON.parseArray(json, WarnMessageReceiverType.class);
    }

    public void setSelectedReceiverTypes(List<WarnMessageReceiverType> types) {
        // A null list is cached as an empty array and shown as an empty string, so the getter
        // still returns a list.
        pageCache.put(CACHE_RECEIVERS, JSON.toJSONString(types == null ? new ArrayList<>() : types));
        // The display text is the list's toString, so it depends on how WarnMessageReceiverType
        // renders itself.
        model.setValue(RECEIVER, types == null ? "" : types.toString());
    }

    public String getSingleContent() {
        return StringKit.toSafeString(model.getValue(SINGLE_CONTENT));
    }

    public void setSingleContent(String content) {
        // Null content is stored as an empty string.
        model.setValue(SINGLE_CONTENT, StringKit.toSafeString(content));
    }

    public String getMergeContent() {
        return StringKit.toSafeString(model.getValue(MERGE_CONTENT));
    }

    public void setMergeContent(String content) {
        model.setValue(MERGE_CONTENT, StringKit.toSafeString(content));
    }

    /**
     * 预警对象换了，消息中的字段和接收人字段随之失效
     */
    public void changeEarlyWarn() {
        // Clears the receivers and both contents so nothing from the previous early warn remains.
        setSelectedReceiverTypes(new ArrayList<>());
        setSingleContent("");
        setMergeContent("");
    }
}
