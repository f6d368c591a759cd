// The host's organisation service: every stored organisation (bos_org) belongs to every org view.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.org.api.IOrgService;

public class HostOrgService implements IOrgService {

    public List<Long> getAllOrg(String viewType) {
        List<Long> ids = new ArrayList<>();
        for (DynamicObject org : Orm.load("bos_org")) {
            ids.add((Long) org.getPkValue());
        }
        return ids;
    }
}
