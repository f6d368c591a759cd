// Stand-in for the platform's delete service.
package kd.bos.servicehelper;

import kd.bos.host.Orm;
import kd.bos.orm.query.QFilter;

public class DeleteServiceHelper {

    public static int delete(String entity, QFilter[] filters) {
        return Orm.delete(entity, filters);
    }
}
