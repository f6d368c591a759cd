// Stand-in for the platform's message: title, tag, content, kind, receivers and a link.
package kd.bos.workflow.engine.msg.info;

import java.util.List;

public class MessageInfo {
    private String title;
    private String tag;
    private String content;
    private String messageType;
    private List<Long> userIds;
    private String contentUrl;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setMessageType(String messageType) {
        this.messageType = messageType;
    }

    public void setUserIds(List<Long> userIds) {
        this.userIds = userIds;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    @Override
    public String toString() {
        return "[" + messageType + "] " + title + " (" + tag + ") to " + userIds + ": " + content + " " + contentUrl;
    }
}
