/*
 * Field holding a Map. Its setValue skips the base class check, which would reject every concrete
 * map because, for example, a HashMap's class is not Map.class; null is accepted.
 */
package kd.bos.print.core.data.field;

import java.util.Map;

public class MapField extends Field<Map> {

    public MapField(Map val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return Map.class;
    }

    @Override
    public void setValue(Map val){
        this.value = val;
    }

}
