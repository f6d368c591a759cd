/*
 * Number field holding a BigInteger, zero by default, with in-place addition of another such field
 * or of a plain number, and ordering by numeric value.
 */
package kd.bos.print.core.data.field;

import java.math.BigDecimal;
import java.math.BigInteger;

import org.jetbrains.annotations.NotNull;

public class BigIntegerField extends NumberField<BigIntegerField> {

    public BigIntegerField() {
        this(BigInteger.ZERO);
    }

    /**
     * The value must be exactly a BigInteger, since the base setValue compares classes; anything
     * else raises FieldIllegalException.
     */
    public BigIntegerField(BigInteger val) {
        super(val);
    }

    @Override
    public Class<?> getFieldType() {
        return BigInteger.class;
    }

    @Override
    public BigInteger getValue(){
        return (BigInteger) super.getValue();
    }

    @Override
    public void add(BigIntegerField field) {
        this.value = this.getValue().add(field.getValue());
    }

    /**
     * Only BigDecimal, Integer and Long are added; any other Number, such as a Double or Short,
     * leaves the value unchanged. A BigDecimal loses its fraction toward zero, so 2.9 adds 2 and
     * -2.9 adds -2.
     */
    @Override
    public void addNum(Number val) {
        if(val instanceof BigDecimal) {
            this.value = getValue().add(((BigDecimal) val).toBigInteger());
        }else if(val instanceof Integer){
            this.value = getValue().add(BigInteger.valueOf(val.intValue()));
        }else if(val instanceof Long){
            this.value = getValue().add(BigInteger.valueOf(val.longValue()));
        }
    }

    @Override
    public void setZero() {
        this.value = BigInteger.ZERO;
    }

    @Override
    public int compareTo(@NotNull BigIntegerField obj) {
        return this.getValue().compareTo(obj.getValue());
    }
}
