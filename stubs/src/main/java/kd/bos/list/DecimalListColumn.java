// Stand-in for the platform's decimal list column.
package kd.bos.list;

public class DecimalListColumn extends ListColumn {

    public boolean isZeroShow() {
        return getSrcFieldProp() instanceof kd.bos.entity.property.DecimalProp
            && ((kd.bos.entity.property.DecimalProp) getSrcFieldProp()).isZeroShow();
    }
}
