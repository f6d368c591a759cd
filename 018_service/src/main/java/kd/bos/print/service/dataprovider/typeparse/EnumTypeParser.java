/*
 * Selects combo properties for the base parser's scan and rewrites each value it is handed. The
 * value, or each part of a multi-select value, is looked up among the combo's items. The matching
 * item's name is read in the current PrintContext language, with the name's locale value as the
 * fallback. A value with no matching item is printed as it is stored.
 */
package kd.bos.print.service.dataprovider.typeparse;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.print.api.PrintContext;

/**
 * Combo fields print the caption of their item, in the print language, not the stored value; a
 * multi-select combo (",a,b,") prints its captions joined by commas. A value with no item stays.
 */
public class EnumTypeParser extends AbstractTypeParser {

    public EnumTypeParser(Set<String> useFields, MainEntityType mainEntityType) {
        super(useFields, mainEntityType);
    }

    @Override
    protected boolean isTypeProperty(DynamicProperty property) {
        return property instanceof ComboProp;
    }

    @Override
    protected Object parseValue(DynamicProperty property, Object value) {
        if (value == null) {
            return null;
        }
        ComboProp combo = (ComboProp) property;
        // Single-select: the whole stored value is one item key, and an unknown key is returned
        // unchanged rather than as null.
        if (!(combo instanceof MulComboProp)) {
            String caption = caption(combo, value.toString());
            return caption == null ? value : caption;
        }
        List<String> captions = new ArrayList<>();
        // String.split drops only trailing empty parts, so ",a,b," gives "", "a", "b". The leading
        // "" is skipped here, so with captions A and B the result is "A,B"; an unknown key "c" in
        // ",a,c," gives "A,c".
        for (String v : value.toString().split(",")) {
            if (!v.isEmpty()) {
                String caption = caption(combo, v);
                captions.add(caption == null ? v : caption);
            }
        }
        return String.join(",", captions);
    }

    private static String caption(ComboProp combo, String value) {
        for (ValueMapItem item : combo.getComboItems()) {
            if (item.getValue().equals(value)) {
                // When the name has no text in the print language, the locale value is used, so a
                // caption is only null when no item matches.
                String text = item.getName().get(PrintContext.get().getLang());
                return text != null ? text : item.getName().getLocaleValue();
            }
        }
        return null;
    }
}
