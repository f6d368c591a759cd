// Stand-in for the platform's base class of old-engine print plug-ins (a template's plug-ins, by class name).
package kd.bos.entity.plugin;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.BeforeLoadDataArgs;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;

public abstract class AbstractPrintServicePlugin {
    private MainEntityType mainEntityType;

    /** The entity the printed bills are of. */
    public MainEntityType getMainEntityType() {
        return mainEntityType;
    }

    public void setContext(MainEntityType mainEntityType) {
        this.mainEntityType = mainEntityType;
    }

    /** Before a data source is read; setCancel(true) skips the read. */
    public void beforeLoadData(BeforeLoadDataArgs e) {
    }

    /** After a data source is read; setDataEntities replaces its rows. */
    public void customPrintDataEntities(CustomPrintDataEntitiesArgs e) {
    }
}
