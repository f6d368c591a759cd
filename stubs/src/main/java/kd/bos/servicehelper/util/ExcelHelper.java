// Stand-in for the platform's spreadsheet security check (macros and external links): files pass unchanged here.
package kd.bos.servicehelper.util;

import java.io.InputStream;

public class ExcelHelper {

    public static boolean cellEqual(org.apache.poi.ss.usermodel.CellType a, org.apache.poi.ss.usermodel.CellType b) {
        return a == b;
    }

    public static InputStream excelSecurityVerification(InputStream in, String fileName) {
        return in;
    }
}
