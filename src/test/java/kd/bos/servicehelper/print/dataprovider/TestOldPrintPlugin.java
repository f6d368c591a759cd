/*
 * Acts as the template plug-in that QueryDataProviderTest names in its metadata, and it touches
 * only the data source named "memo". When loading starts, it cancels that source's normal load. It
 * then supplies a single row itself, built on a type with a single text property, carrying the
 * main entity's name and the requested keys. All other sources are left to the provider.
 */
package kd.bos.servicehelper.print.dataprovider;

import java.util.ArrayList;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicObjectType;
import kd.bos.entity.plugin.AbstractPrintServicePlugin;
import kd.bos.entity.plugin.args.BeforeLoadDataArgs;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.entity.property.TextProp;

/** A template plug-in of the tests: the "memo" data source is cancelled and filled by the plug-in. */
public class TestOldPrintPlugin extends AbstractPrintServicePlugin {

    @Override
    public void beforeLoadData(BeforeLoadDataArgs e) {
        // Cancelling stops the provider's own query for memo, so the rows come only from the
        // method below.
        if ("memo".equals(e.getDataSourceName())) {
            e.setCancel(true);
        }
    }

    @Override
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        if ("memo".equals(e.getDataSourceName())) {
            // The row type is built here, with only a "text" property, so no entity metadata is
            // needed for memo.
            DynamicObjectType type = new DynamicObjectType("memo");
            TextProp text = new TextProp("text", null);
            type.registerSimpleProperty(text);
            DynamicObject row = new DynamicObject(type);
            // Shows which entity and which keys the plug-in was called with. For keys 1001 and
            // 1003 the text is "plug-in rows for demo_printbill [1001, 1003]".
            row.set("text", "plug-in rows for " + getMainEntityType().getName() + " " + e.getPkIds());
            List<DynamicObject> rows = new ArrayList<>();
            rows.add(row);
            e.setDataEntities(rows);
        }
    }
}
