// Stand-in for the platform's spreadsheet security check (macros and external links): files pass unchanged here.
package kd.bos.servicehelper.util;

import java.io.InputStream;

public class ExcelHelper {

    public static InputStream excelSecurityVerification(InputStream in, String fileName) {
        return in;
    }
}
