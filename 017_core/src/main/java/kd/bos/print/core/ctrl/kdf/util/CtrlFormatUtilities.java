package kd.bos.print.core.ctrl.kdf.util;

import java.text.DateFormatSymbols;
import java.util.Locale;

/**
 * Date and time symbols of the user's locale for the controls' formats.
 */
public class CtrlFormatUtilities {

    protected static DateFormatSymbols getDateFormatSymbols() {
        return DateFormatSymbols.getInstance(Locale.getDefault());
    }
}
