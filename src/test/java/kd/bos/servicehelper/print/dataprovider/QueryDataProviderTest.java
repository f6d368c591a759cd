/*
 * Tests the data the old print engine's provider returns for each data-source type: main bill,
 * entry rows, referenced entity, attachment panel, workflow line and plug-in data. The seed runs
 * once for the whole class, so rows saved by one test, such as the attachment, remain for later
 * tests. Each test builds a provider from a form-metadata row whose only plug-in is
 * TestOldPrintPlugin. It describes a data source by id, type code and used fields, links it to the
 * bill's id through a parameter, and checks the rows that getData returns.
 */
package kd.bos.servicehelper.print.dataprovider;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.dornemex.bos.ctrl.reportone.r1.print.data.IPrintDataProvider;
import com.dornemex.bos.ctrl.reportone.r1.print.data.R1PrintDataSortItem;
import com.dornemex.bos.ctrl.reportone.r1.print.data.SystemR1PrintDataParameter;
import com.dornemex.bos.ctrl.reportone.r1.print.data.SystemR1PrintDataSource;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.filter.FilterCondition;
import kd.bos.host.HostScript;
import kd.bos.host.Meta;
import kd.bos.host.Orm;
import kd.bos.host.Seed;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.print.core.ctrl.common.variant.Variant;
import kd.bos.servicehelper.print.NotePrintService;

/**
 * The old engine's data of a template's data sources, by branch.
 */
class QueryDataProviderTest {

    /**
     * BeforeAll runs once, so every test reads one shared seeded database.
     */
    @BeforeAll
    static void seed() {
        System.setProperty("host.resources", "examples");
        HostScript.reset();
        Seed.load("print-templates");
        Seed.load("cloud-print");
        Seed.load("print-old");
    }

    private static IPrintDataProvider provider(Object... pks) {
        DynamicObject row = new DynamicObject(Meta.type("bos_formmeta"));
        row.set("id", "t_plugin");
        // The metadata lists TestOldPrintPlugin as the template's plug-in and has no items; the
        // plug-in is what handles the memo source.
        row.set("data", "{\"paper\": {\"plugins\": [{\"className\": \"" + TestOldPrintPlugin.class.getName() + "\"}]}, \"items\": []}");
        // The keys are copied into a mutable list, and their order sets the order of the main
        // rows.
        return NotePrintService.createDataProvider("", "demo_printbill", new PrintMetadata(row), new ArrayList<>(Arrays.asList(pks)));
    }

    /**
     * The used fields decide which columns the provider loads; entry and reference fields carry
     * their source's prefix.
     */
    private static SystemR1PrintDataSource ds(String id, String dsType, String... fields) {
        SystemR1PrintDataSource ds = new SystemR1PrintDataSource();
        ds.setId(id);
        ds.setDsType(dsType);
        ds.getUsedFields().addAll(Arrays.asList(fields));
        return ds;
    }

    private static void param(SystemR1PrintDataSource ds, String source, String field, Object value) {
        // The parameter is named after the data source and ties it to one field of another source,
        // whose value is given directly here.
        SystemR1PrintDataParameter p = new SystemR1PrintDataParameter("p" + ds.getId());
        p.setAssociateSource(source);
        p.setAssociateField(field);
        p.setValue(new Variant(value));
        ds.addParam(p);
    }

    /** The main entity's rows in the order of the keys, numbers rounded to their scale with the value kept beside. */
    @Test
    void mainRowsInKeyOrderWithNumbers() throws Exception {
        // Keys 1003 then 1001 come back in that order, not sorted by id.
        List<DynamicObject> rows = provider(1003L, 1001L).getData(ds("demo_printbill", "1", "billno", "amount", "billstatus"));
        assertEquals(Arrays.asList("PB-003", "PB-001"), Arrays.asList(rows.get(0).getString("billno"), rows.get(1).getString("billno")));
        assertEquals(new BigDecimal("1234.50"), rows.get(1).get("amount"));
        // compareTo is used here because equals on BigDecimal also compares scale, and the kept
        // value may not have scale 2.
        assertEquals(0, new BigDecimal("1234.5").compareTo((BigDecimal) rows.get(1).get("amount_ori_")));
        assertEquals(new BigDecimal("1234.50"), rows.get(1).get("amount_svc_decimal"));
        // the combo's value as its caption (typeparse)
        assertEquals("已审核", rows.get(1).getString("billstatus"));
    }

    /** Entry rows of one bill, sorted by a field (then seq), and filtered by an expression. */
    @Test
    void entryRowsSortedAndFiltered() throws Exception {
        IPrintDataProvider p = provider(1001L);
        // Type "2" is an entry source. The parameter below supplies the bill id that selects its
        // rows.
        SystemR1PrintDataSource entry = ds("entryentity", "2", "entryentity.material", "entryentity.qty", "entryentity.price");
        param(entry, "demo_printbill", "id", 1001L);
        // 螺丝 has qty 100 and 螺母 has qty 200, since the filter qty < 150 keeps only 螺丝. The
        // expected order puts 螺母 first, so sort type 1 orders by descending qty here.
        entry.setSortFields(Collections.singletonList(new R1PrintDataSortItem("qty", 1)));
        List<DynamicObject> rows = p.getData(entry);
        assertEquals(Arrays.asList("螺母", "螺丝"), Arrays.asList(rows.get(0).getString("material"), rows.get(1).getString("material")));
        Map<String, List<String>> exps = new HashMap<>();
        exps.put("entryentity", Collections.singletonList("entryentity.qty < 150"));
        // Filter expressions are set on the provider and keyed by data-source id, so a fresh
        // provider is used for the filtered read.
        IPrintDataProvider filtered = provider(1001L);
        filtered.setFilterExps(exps);
        rows = filtered.getData(entry);
        assertEquals(1, rows.size());
        assertEquals("螺丝", rows.get(0).getString("material"));
    }

    /** A referenced entity (dsType 9) by the key its field holds; rows only with a filter condition. */
    @Test
    void referencedEntityRows() throws Exception {
        SystemR1PrintDataSource ref = ds("demo_customer", "9", "demo_customer.name", "demo_customer.phone");
        // The parameter carries the customer key 301 that the bill's field holds.
        param(ref, "demo_printbill", "id", 301L);
        assertTrue(provider(1001L).getData(ref).isEmpty(), "no filter condition, no rows");
        // Even an empty FilterCondition is enough to return the referenced row.
        ref.setFilterCondition(new FilterCondition());
        List<DynamicObject> rows = provider(1001L).getData(ref);
        assertEquals(1, rows.size());
        assertEquals("星河商贸", rows.get(0).getString("name"));
    }

    /** The attachment panels' file names, one row; no workflow data without a workflow. */
    @Test
    void attachmentsAndWorkflow() throws Exception {
        DynamicObjectType attType = Meta.type("bos_attachment");
        DynamicObject att = new DynamicObject(attType);
        att.set("FBillType", "demo_printbill");
        // The bill's key is stored as text in FInterID, even though the bill key is a long
        // elsewhere.
        att.set("FInterID", "1001");
        att.set("fattachmentpanel", "attachmentpanel");
        att.set("fattachmentname", "合同.pdf");
        // The saved row stays in the shared database for any test that runs later.
        Orm.save(att);
        SystemR1PrintDataSource panel = ds("attachpanel", "3", "attachpanel.attachmentpanel");
        param(panel, "demo_printbill", "id", 1001L);
        List<DynamicObject> rows = provider(1001L).getData(panel);
        assertEquals("合同.pdf", rows.get(0).getString("attachmentpanel"));
        // Type "5" is a workflow source, and bill 1001 has no workflow, so it returns nothing
        // rather than failing.
        SystemR1PrintDataSource line = ds("workflow.approveline", "5", "workflow.approveline.opinion");
        param(line, "demo_printbill", "id", 1001L);
        assertTrue(provider(1001L).getData(line).isEmpty());
    }

    /** The template's plug-in cancels a data source and gives its rows, with the bills' keys. */
    @Test
    void pluginGivesRows() throws Exception {
        // The plug-in's text records the entity name and the key list in the order given.
        List<DynamicObject> rows = provider(1001L, 1003L).getData(ds("memo", "6", "memo.text"));
        assertEquals("plug-in rows for demo_printbill [1001, 1003]", rows.get(0).getString("text"));
    }
}
