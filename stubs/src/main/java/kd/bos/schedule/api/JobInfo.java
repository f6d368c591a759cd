// Stand-in for the platform's scheduler job: what it runs (a service method of an app, with parameters), when (a
// cron expression) and whether it is on.
package kd.bos.schedule.api;

import java.util.Map;

/**
 * Plain holder of a scheduled job's settings with no checks: each getter returns what its setter
 * stored, params is kept by reference, and enable starts false.
 */
public class JobInfo {
    private String id;
    private String number;
    private String name;
    private String appId;
    private String serviceName;
    private String methodName;
    private Map<String, Object> params;
    private String cronExpression;
    private boolean enable;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getServiceName() {
        return serviceName;
    }

    public void setServiceName(String serviceName) {
        this.serviceName = serviceName;
    }

    public String getMethodName() {
        return methodName;
    }

    public void setMethodName(String methodName) {
        this.methodName = methodName;
    }

    public Map<String, Object> getParams() {
        return params;
    }

    public void setParams(Map<String, Object> params) {
        this.params = params;
    }

    public String getCronExpression() {
        return cronExpression;
    }

    public void setCronExpression(String cronExpression) {
        this.cronExpression = cronExpression;
    }

    public boolean isEnable() {
        return enable;
    }

    public void setEnable(boolean enable) {
        this.enable = enable;
    }
}
