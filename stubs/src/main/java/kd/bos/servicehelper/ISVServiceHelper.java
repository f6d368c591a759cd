// Stand-in for the platform's ISV helper.
package kd.bos.servicehelper;

import kd.bos.isv.ISVInfo;
import kd.bos.isv.ISVService;

public class ISVServiceHelper {

    public static ISVInfo getISVInfo() {
        return ISVService.getISVInfo();
    }
}
