// Stand-in for the platform's flex service: the dimensions a base-data row uses (none are kept here).
package kd.bos.flex;

import java.util.ArrayList;
import java.util.List;

public class FlexService {

    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object baseId, String flexPropertyKey) {
        return new ArrayList<>();
    }

    public static List<Long> getBaseUseFlexProperties(String entityNumber, Object baseId, String flexPropertyKey, boolean fromDb) {
        return new ArrayList<>();
    }
}
