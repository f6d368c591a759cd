package kd.bos.print.service.dataprovider.typeparse;

import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.property.PrintCountProp;

/**
 * A print-count field prints the count this print makes: the print operation adds it to the
 * stored count only after the print is done.
 */
public class PrintCountTypeParser extends AbstractTypeParser {

    public PrintCountTypeParser(Set<String> useFields, MainEntityType mainEntityType) {
        super(useFields, mainEntityType);
    }

    @Override
    protected boolean isTypeProperty(DynamicProperty property) {
        return property instanceof PrintCountProp;
    }

    @Override
    protected Object parseValue(DynamicProperty property, Object value) {
        return (value instanceof Number ? ((Number) value).intValue() : 0) + 1;
    }
}
