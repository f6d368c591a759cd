// The host's internationalisation service: the languages the host knows (kd.bos.lang.Lang) are all enabled.
package kd.bos.host;

import java.util.ArrayList;
import java.util.List;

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
}
