// The host's internationalisation service: the languages the host knows (kd.bos.lang.Lang) are all enabled; it keeps
// no format schemes.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.inte.api.EnabledLang;
import kd.bos.inte.api.IInteService;
import kd.bos.lang.Lang;

public class HostInteService implements IInteService {
    private static final String[] NAMES = {"中文简体", "中文繁體", "English"};

    public List<EnabledLang> getLocalLangForPrint(String type) {
        List<EnabledLang> langs = new ArrayList<>();
        for (Lang lang : Lang.values()) {
            langs.add(new EnabledLang(lang.name(), NAMES[lang.ordinal()]));
        }
        return langs;
    }

    /** Every user writes dates as yyyy-MM-dd. */
    public String getDateFormat(Long userId) {
        return "yyyy-MM-dd";
    }

    /** Every user writes times as HH:mm:ss. */
    public Map<String, String> getTimeFormat(Long userId) {
        Map<String, String> formats = new java.util.HashMap<>();
        formats.put("timeFormat", "HH:mm:ss");
        return formats;
    }

    /** The host keeps no number or currency format schemes, so no id names one. */
    public Map<String, Object> getFormat(Long formatId) {
        throw new IllegalArgumentException("no format " + formatId);
    }
}
