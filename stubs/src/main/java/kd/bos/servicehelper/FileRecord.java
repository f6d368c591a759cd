// Stand-in for the platform's file record: a stored or cached file's URL, kind, user and time.
package kd.bos.servicehelper;

import java.util.Date;

public class FileRecord {
    private String url;
    private String type;
    private long userId;
    private Date createTime;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getUserId() {
        return userId;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }
}
