// Stand-in for the platform's internationalisation service: a user's formats (the defaults here).
package kd.bos.servicehelper.inte;

import kd.bos.entity.format.FormatObject;

public class InteServiceHelper {

    public static FormatObject getUserFormat(long userId) {
        return new FormatObject();
    }
}
