// Stand-in for the platform's warning schedule metadata: id, number, name and the schedule.
package kd.bos.metadata.earlywarn.warnschedule;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.earlywarn.warnschedule.WarnSchedule;

public class WarnScheduleMetadata {
    private String id;
    private String number = "";
    private LocaleString name = new LocaleString("");
    private WarnSchedule warnSchedule = new WarnSchedule();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public LocaleString getName() {
        return name;
    }

    public void setName(LocaleString name) {
        this.name = name;
    }

    public WarnSchedule getWarnSchedule() {
        return warnSchedule;
    }

    public void setWarnSchedule(WarnSchedule warnSchedule) {
        this.warnSchedule = warnSchedule;
    }

    public String getBizappId() {
        return warnSchedule.getBizAppId();
    }
}
