// Stand-in for the platform's internationalisation service interface.
package kd.bos.inte.api;

import java.util.List;

public interface IInteService {

    List<EnabledLang> getLocalLangForPrint(String type);
}
