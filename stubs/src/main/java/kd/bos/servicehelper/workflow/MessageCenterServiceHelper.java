// Stand-in for the platform's message centre: a message sent to users is recorded.
package kd.bos.servicehelper.workflow;

import kd.bos.host.HostLog;
import kd.bos.workflow.engine.msg.info.MessageInfo;

public class MessageCenterServiceHelper {

    public static Long sendMessage(MessageInfo info) {
        HostLog.record("message sent " + info);
        return 0L;
    }
}
