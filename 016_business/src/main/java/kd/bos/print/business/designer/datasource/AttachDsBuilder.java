package kd.bos.print.business.designer.datasource;

import kd.bos.dataentity.resource.ResManager;

/**
 * The attachment panel data source: a node without fields of its own.
 */
public class AttachDsBuilder extends BaseDsBuilder {

    @Override
    public void init() {
        this.key = "attachment";
        this.name = ResManager.loadKDString("附件", "AttachDsBuilder_0", PROJECT_NAME, new Object[0]);
        this.dsType = DsType.Attach;
    }
}
