package kd.bos.form.plugin.impt;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.alibaba.fastjson.JSON;

import org.junit.jupiter.api.Test;

import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.ImportLogger;

class ImportHelperTest {

    static {
        System.setProperty("host.resources", "examples");
    }

    /** A bill whose check fails on an exception is dropped and the message goes to that bill's row. */
    @Test
    void aFailingCheckIsLoggedAtItsBill() {
        Map<Integer, String> names = new HashMap<>();
        names.put(0, "billno");
        names.put(1, "urgent");
        ImportEntityMapping m = ImportEntityMapping.create(EntityMetadataCache.getDataEntityType("demo_bill"), names, new HashMap<>());
        List<ImportBillData> bills = new ArrayList<>();
        bills.add(new ImportBillData(JSON.parseObject("{\"billno\":\"A\",\"entryentity\":[{\"urgent\":\"是\"}]}"), 4, 4, m));
        // a value no cell gives (a number where the check expects text)
        bills.add(new ImportBillData(JSON.parseObject("{\"billno\":\"B\",\"entryentity\":[{\"urgent\":5}]}"), 7, 8, m));
        ImportLogger logger = new ImportLogger("file");
        ImportHelper.invalidBill(bills, logger);
        assertEquals(1, bills.size());
        assertEquals(1, logger.getFailed());
        assertEquals("{7=[数据包校验出现异常,请查看日志分析]}", logger.getLogs().toString());
        assertEquals(Boolean.TRUE, bills.get(0).getData().getJSONArray("entryentity").getJSONObject(0).get("urgent"));
    }
}
