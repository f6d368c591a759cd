// Stand-in for the platform's flex metadata utilities: the entity type of a flex field's dimensions.
package kd.bos.entity.flex;

import java.util.List;

import kd.bos.entity.FlexEntityType;

public class FlexEntityMetaUtils {

    public static FlexEntityType getBasedataPropFlexEntityType(String billEntityNumber, String flexPropName, long flexTypeId,
        List<Long> flexPropertyIds) {
        return new FlexEntityType(billEntityNumber + "_" + flexPropName);
    }
}
