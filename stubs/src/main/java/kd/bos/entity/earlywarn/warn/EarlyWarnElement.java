// Stand-in for the platform's warning element: the data source, the custom condition form and the plug-ins of a
// warning object. The engine takes the one enabled plug-in of a kind; it must be a class of the kind's interface.
package kd.bos.entity.earlywarn.warn;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnDataSource;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageCompiler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnMessageHandler;
import kd.bos.entity.earlywarn.warn.plugin.IEarlyWarnWriteOut;

public class EarlyWarnElement {
    private String dataSourceId = "";
    private String conditionFormId = "";
    private List<EWPlugin> dataSources = new ArrayList<>();
    private List<EWPlugin> writeOuts = new ArrayList<>();
    private List<EWPlugin> messageCompilers = new ArrayList<>();
    private List<EWPlugin> messageHandlers = new ArrayList<>();
    private List<EWPlugin> customReceivers = new ArrayList<>();

    public String getDataSourceId() {
        return dataSourceId;
    }

    public void setDataSourceId(String dataSourceId) {
        this.dataSourceId = dataSourceId == null ? "" : dataSourceId;
    }

    public String getConditionFormId() {
        return conditionFormId;
    }

    public void setConditionFormId(String conditionFormId) {
        this.conditionFormId = conditionFormId == null ? "" : conditionFormId;
    }

    public List<EWPlugin> getDataSources() {
        return dataSources;
    }

    public void setDataSources(List<EWPlugin> dataSources) {
        this.dataSources = dataSources;
    }

    public List<EWPlugin> getWriteOuts() {
        return writeOuts;
    }

    public void setWriteOuts(List<EWPlugin> writeOuts) {
        this.writeOuts = writeOuts;
    }

    public List<EWPlugin> getMessageCompilers() {
        return messageCompilers;
    }

    public void setMessageCompilers(List<EWPlugin> messageCompilers) {
        this.messageCompilers = messageCompilers;
    }

    public List<EWPlugin> getMessageHandlers() {
        return messageHandlers;
    }

    public void setMessageHandlers(List<EWPlugin> messageHandlers) {
        this.messageHandlers = messageHandlers;
    }

    public List<EWPlugin> getCustomReceivers() {
        return customReceivers;
    }

    public void setCustomReceivers(List<EWPlugin> customReceivers) {
        this.customReceivers = customReceivers;
    }

    public IEarlyWarnDataSource getDataSource() {
        return enabled(dataSources, IEarlyWarnDataSource.class);
    }

    public IEarlyWarnWriteOut getWriteOutPlugIn() {
        return enabled(writeOuts, IEarlyWarnWriteOut.class);
    }

    public IEarlyWarnMessageCompiler getMessageCompiler() {
        return enabled(messageCompilers, IEarlyWarnMessageCompiler.class);
    }

    public IEarlyWarnMessageHandler getMessageHandler() {
        return enabled(messageHandlers, IEarlyWarnMessageHandler.class);
    }

    /** A new instance of the first enabled plug-in, or null when none is on. */
    private static <T> T enabled(List<EWPlugin> plugins, Class<T> type) {
        for (EWPlugin p : plugins) {
            if (p.isEnabled()) {
                try {
                    Class<?> cls = Class.forName(p.getClassName());
                    if (!type.isAssignableFrom(cls)) {
                        throw new IllegalArgumentException(p.getClassName() + " is no " + type.getSimpleName());
                    }
                    return type.cast(cls.getDeclaredConstructor().newInstance());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalArgumentException(p.getClassName() + ": " + e, e);
                }
            }
        }
        return null;
    }
}
