// Stand-in for the platform's internationalisation service interface: the languages enabled for printing, and
// number and currency formats by format id.
package kd.bos.inte.api;

import java.util.List;
import java.util.Map;

public interface IInteService {

    List<EnabledLang> getLocalLangForPrint(String type);

    Map<String, Object> getFormat(Long formatId);

    /** A user's date format (SimpleDateFormat pattern). */
    String getDateFormat(Long userId);

    /** A user's time formats; "timeFormat" is the pattern of a time of day. */
    Map<String, String> getTimeFormat(Long userId);
}
