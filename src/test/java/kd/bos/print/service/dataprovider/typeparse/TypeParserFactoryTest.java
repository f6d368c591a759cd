/*
 * Tests that the enum and print-count type parsers rewrite loaded bill data for printing. A bill
 * with a combo status, a print count, and an entry whose multi-combo tags field holds several
 * values is parsed with the print language set to en_US. Combo values become their item captions
 * in that language, and the print count includes this print.
 */
package kd.bos.print.service.dataprovider.typeparse;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.junit.jupiter.api.Test;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.LocaleString;
import kd.bos.entity.BillEntityType;
import kd.bos.entity.EntryType;
import kd.bos.entity.ValueMapItem;
import kd.bos.entity.property.ComboProp;
import kd.bos.entity.property.EntryProp;
import kd.bos.entity.property.MulComboProp;
import kd.bos.entity.property.PrintCountProp;
import kd.bos.print.api.PrintContext;

class TypeParserFactoryTest {

    private static ComboProp combo(ComboProp prop) {
        // Item A has an English caption. Item C has only its default caption, which shows how a
        // missing translation prints.
        LocaleString draft = new LocaleString("暂存");
        draft.put("en_US", "Draft");
        prop.getComboItems().add(new ValueMapItem("A", draft));
        prop.getComboItems().add(new ValueMapItem("C", new LocaleString("已审核")));
        return prop;
    }

    /** Combo values print their item's caption in the print language, in the header and the entries; print counts count this print. */
    @Test
    void combosPrintTheirCaptionsAndPrintCountsThisPrint() {
        BillEntityType bill = new BillEntityType("bill");
        bill.registerProperty(combo(new ComboProp("status", null)), false);
        bill.registerProperty(new PrintCountProp("printcount", null), false);
        EntryType entry = new EntryType("entryentity");
        entry.registerProperty(combo(new MulComboProp("tags", null)), false);
        bill.registerProperty(new EntryProp("entryentity", entry), false);
        DynamicObject row = new DynamicObject(bill);
        row.set("status", "A");
        row.set("printcount", 2);
        DynamicObject line = new DynamicObject(entry);
        // A multi-combo value lists its codes between commas. X matches no item.
        line.set("tags", ",A,C,X,");
        row.getDynamicObjectCollection("entryentity").add(line);
        Set<String> fields = new HashSet<>(Arrays.asList("status", "printcount", "entryentity.tags", "entryentity.id"));

        // The language is set before parsing and set to zh_CN afterwards.
        PrintContext.get().setLang("en_US");
        for (int type : new int[] {TypeParserFactory.TYPE_ENUM, TypeParserFactory.TYPE_PRINT_COUNT}) {
            // Each parser first scans the bill type for its fields, then rewrites the rows. Both
            // steps run for each type.
            AbstractTypeParser parser = TypeParserFactory.getTypeParser(type, fields, bill);
            parser.scanTypeFields();
            parser.processTypeField(Collections.singletonList(row), fields);
        }
        PrintContext.get().setLang("zh_CN");

        assertEquals("Draft", row.get("status"));
        // The stored count 2 becomes 3, counting this print.
        assertEquals(3, row.get("printcount"));
        // A becomes Draft, C keeps its default caption, the unmatched X stays, and the outer
        // commas are dropped.
        assertEquals("Draft,已审核,X", line.get("tags"));
    }
}
