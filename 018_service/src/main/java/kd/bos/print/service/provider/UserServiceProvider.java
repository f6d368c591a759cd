/*
 * Exposes the current request's tenant id, user name and user id to the print core, reading
 * RequestContext anew on each call.
 */
package kd.bos.print.service.provider;

import kd.bos.context.RequestContext;
import kd.bos.print.core.service.IUserService;

public class UserServiceProvider implements IUserService {
    public String getTenantId() {
        return RequestContext.get().getTenantId();
    }

    public String getUserName() {
        return RequestContext.get().getUserName();
    }

    public String getUserId() {
        return RequestContext.get().getUserId();
    }
}
