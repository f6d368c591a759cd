// Stand-in for the platform's attachment-field helper: the bills that refer to an attachment-field row, from the
// bd_attachment row's refentity.
package kd.bos.servicehelper.attachment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.host.Orm;

public class AttachmentFieldServiceHelper {

    @SuppressWarnings("rawtypes")
    public static List<Map> getAttachmentRefList(Object pk) {
        List<Map> refs = new ArrayList<>();
        DynamicObject row = Orm.loadSingle("bd_attachment", pk);
        if (row != null && row.getString("refentity") != null) {
            Map<String, Object> ref = new HashMap<>();
            ref.put("refEntityKey", row.getString("refentity"));
            refs.add(ref);
        }
        return refs;
    }
}
