// Stand-in for the platform's warning schedule: app, warning object, condition, monitor period, message
// receivers and contents, on or off; a JSON bean.
package kd.bos.entity.earlywarn.warnschedule;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.entity.earlywarn.warnschedule.messageconfig.WarnMessageReceiverType;

public class WarnSchedule {
    private boolean enable;
    private String bizAppId;
    private String earlyWarnId;
    private WarnCondition warnCondition = new WarnCondition();
    private Map<String, Object> monitorPeriod = new LinkedHashMap<>();
    private List<WarnMessageReceiverType> receiverTypes = new ArrayList<>();
    private String singleContent;
    private String mergeContent;

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }

    public String getBizAppId() {
        return bizAppId;
    }

    public void setBizAppId(String bizAppId) {
        this.bizAppId = bizAppId;
    }

    public String getEarlyWarnId() {
        return earlyWarnId;
    }

    public void setEarlyWarnId(String earlyWarnId) {
        this.earlyWarnId = earlyWarnId;
    }

    public WarnCondition getWarnCondition() {
        return warnCondition;
    }

    public void setWarnCondition(WarnCondition warnCondition) {
        this.warnCondition = warnCondition;
    }

    public Map<String, Object> getMonitorPeriod() {
        return monitorPeriod;
    }

    public void setMonitorPeriod(Map<String, Object> monitorPeriod) {
        this.monitorPeriod = monitorPeriod;
    }

    public List<WarnMessageReceiverType> getReceiverTypes() {
        return receiverTypes;
    }

    public void setReceiverTypes(List<WarnMessageReceiverType> receiverTypes) {
        this.receiverTypes = receiverTypes;
    }

    public String getSingleContent() {
        return singleContent;
    }

    public void setSingleContent(String singleContent) {
        this.singleContent = singleContent;
    }

    public String getMergeContent() {
        return mergeContent;
    }

    public void setMergeContent(String mergeContent) {
        this.mergeContent = mergeContent;
    }
}
