// Stand-in for the platform's format settings: the main currency's code ("cs") and its amount ("ap") and price ("pp")
// precisions; the host's main currency is CNY with two decimals for both.
package kd.bos.entity.datamodel;

import java.util.HashMap;
import java.util.Map;

public class FmtInfoUtils {

    public static Map<String, Object> getMainCurrencyFmt() {
        Map<String, Object> fmt = new HashMap<>();
        fmt.put("cs", "CNY");
        fmt.put("ap", 2);
        fmt.put("pp", 2);
        return fmt;
    }
}
