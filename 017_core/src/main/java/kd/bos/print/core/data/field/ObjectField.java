package kd.bos.print.core.data.field;

/**
 * 打印领域对象
 *
 */
public class ObjectField extends Field<Object> {

    public ObjectField(Object obj) {
        super(obj);
    }

    @Override
    public void setValue(Object val){
        this.value = val;
    }

    @Override
    public Class<?> getFieldType() {
        return Object.class;
    }
}
