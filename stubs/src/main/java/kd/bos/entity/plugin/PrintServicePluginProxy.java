// Stand-in for the platform's old print engine plug-in proxy: a template's enabled plug-ins, made from their class
// names, and its events fired on each in turn. The new engine only carries it.
package kd.bos.entity.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.entity.MainEntityType;
import kd.bos.entity.plugin.args.BeforeLoadDataArgs;
import kd.bos.entity.plugin.args.CustomPrintDataEntitiesArgs;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class PrintServicePluginProxy {
    private static final Log log = LogFactory.getLog(PrintServicePluginProxy.class);
    private final List<AbstractPrintServicePlugin> plugins = new ArrayList<>();

    public PrintServicePluginProxy() {
    }

    /** Plug-ins from maps with "className" (a class not found or not a print plug-in is left out, logged). */
    public PrintServicePluginProxy(List<Map<String, Object>> pluginMaps) {
        for (Map<String, Object> m : pluginMaps) {
            Object className = m.get("className");
            if (className == null) {
                continue;
            }
            try {
                Object p = Class.forName(className.toString()).getDeclaredConstructor().newInstance();
                if (p instanceof AbstractPrintServicePlugin) {
                    plugins.add((AbstractPrintServicePlugin) p);
                } else {
                    log.error("print plug-in " + className + " is not an AbstractPrintServicePlugin");
                }
            } catch (ReflectiveOperationException | LinkageError e) {
                log.error("print plug-in " + className + " not loaded: " + e);
            }
        }
    }

    public List<AbstractPrintServicePlugin> getPlugins() {
        return plugins;
    }

    public void setContext(MainEntityType mainEntityType) {
        plugins.forEach(p -> p.setContext(mainEntityType));
    }

    public void fireBeforeLoadData(BeforeLoadDataArgs e) {
        plugins.forEach(p -> p.beforeLoadData(e));
    }

    public void fireCustomPrintDataEntities(CustomPrintDataEntitiesArgs e) {
        plugins.forEach(p -> p.customPrintDataEntities(e));
    }
}
