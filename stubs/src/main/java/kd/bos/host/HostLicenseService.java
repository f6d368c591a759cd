// Stand-in for the platform's licence server. It always refuses: no licence is ever found valid, so the tenant runs
// unlicensed and every print carries that licence type as its watermark.
package kd.bos.host;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.license.api.ILicenseService;

public class HostLicenseService implements ILicenseService {

    @Override
    public String getLicenseType() {
        return ResManager.loadKDString("未授权", "HostLicenseService_0", "bos-host");
    }
}
