// The host's user service: the request's user.
package kd.bos.host;

import kd.bos.service.IUserService;

public class HostUserService implements IUserService {

    public long getCurrentUserId() {
        return kd.bos.context.RequestContext.get().getCurrUserId();
    }
}
