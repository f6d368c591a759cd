// Stand-in for the platform's old-engine print event before a data source is read: a plug-in may cancel the read.
package kd.bos.entity.plugin.args;

public class BeforeLoadDataArgs {
    private boolean cancel;
    private final String dataSourceName;

    public BeforeLoadDataArgs(boolean cancel, String dataSourceName) {
        this.cancel = cancel;
        this.dataSourceName = dataSourceName;
    }

    public boolean isCancel() {
        return cancel;
    }

    public void setCancel(boolean cancel) {
        this.cancel = cancel;
    }

    public String getDataSourceName() {
        return dataSourceName;
    }
}
