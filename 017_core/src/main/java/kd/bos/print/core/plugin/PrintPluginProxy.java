/*
 * Builds a list of print plugins from configuration maps and passes each print event on to them.
 * The constructor turns each map into a plugin, either by instantiating a class or by running a
 * script, and registerPlugin can add more afterwards. Each fire method hands the same event object
 * to every plugin in list order, so later plugins see changes made by earlier ones. destory ends
 * the script executor that createScriptPlugin began.
 */
package kd.bos.print.core.plugin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.TypesContainer;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.plugin.AbstractKsPrintServicePlugin;
import kd.bos.exception.KDBizException;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.plugin.event.AfterLoadDataEvent;
import kd.bos.print.core.plugin.event.AfterOutputWidgetEvent;
import kd.bos.print.core.plugin.event.BeforeLoadDataEvent;
import kd.bos.print.core.plugin.event.BeforeOutputWidgetEvent;
import kd.bos.print.core.plugin.event.CustomDataLoadEvent;
import kd.bos.script.ScriptExecutor;

public class PrintPluginProxy {

    private static Log log = LogFactory.getLog(PrintPluginProxy.class);

    private List<IPrintPlugin> plugIns = new ArrayList<>();

    /**
     * Set by createScriptPlugin; destory ends it only if it was set.
     */
    private ScriptExecutor scriptExecutor;

    /**
     * Each map needs an Integer "Type" and a "ClassName"; a missing or non-integer Type fails the
     * unboxing cast. Type 0 loads a class, type 1 runs a script, and any other type is skipped.
     */
    public PrintPluginProxy(List<Map<String, Object>> plugins) {
        for (Map<String, Object> ins: plugins){
            int type = (int) ins.get("Type");
            String className = (String) ins.get("ClassName");
            if (0 == type) {
                //class type类型
                try {
                    IPrintPlugin splugin = (IPrintPlugin) TypesContainer.createInstance(className);
                    plugIns.add(splugin);
                } catch (Exception e) {
                    // A class plugin that fails to load is only logged, so the proxy is still
                    // built without it.
                    log.error("##print_plugin_error:className:" + className + e.getMessage());
                }
            } else if (1 == type) {
                //script type类型
                try {
                    IPrintPlugin splugin = createScriptPlugin(className);
                    if (splugin != null) {
                        plugIns.add(splugin);
                    }
                } catch (Exception e) {
                    // A script failure ends the executor before throwing, so construction stops
                    // with a KDBizException.
                    destory();
                    throw new KDBizException(ResManager.loadKDString("KS打印插件转换异常", "PrintPluginProxy_0",
                            "bos-print-core", new Object[0]) + e.getMessage());
                }
            }
        }
    }

    public void registerPlugin(IPrintPlugin plugIn) {
        plugIns.add(plugIn);
    }


    /**
     * Runs the named plugin script after requiring AbstractKsPrintServicePlugin, then takes the
     * object the script left under "plugin" in the context; the constructor skips a null result.
     */
    public IPrintPlugin createScriptPlugin(String scriptName){
        String script = EntityMetadataCache.getPluginScripts(scriptName);
        scriptExecutor = ScriptExecutor.getOrCreate();
        scriptExecutor.init(ctx -> {
            ctx.require(AbstractKsPrintServicePlugin.class.getName());
        });
        scriptExecutor.begin();
        scriptExecutor.exec(script);
        return (IPrintPlugin) scriptExecutor.getContext().get("plugin");
    }

    public void destory(){
        if (scriptExecutor != null) {
            scriptExecutor.end();
        }
    }

    /**
     * An exception from one plugin ends the loop, so plugins after it do not get the event.
     */
    public void fireBeforeLoadData(BeforeLoadDataEvent evt) {
        for (IPrintPlugin pl : plugIns) {
            pl.beforeLoadData(evt);
        }
    }

    public void fireAfterLoadData(AfterLoadDataEvent evt) {
        for(IPrintPlugin pl:plugIns){
            pl.afterLoadData(evt);
        }
    }

    public void fireLoadCustomData(CustomDataLoadEvent evt){
        for(IPrintPlugin pl:plugIns){
            pl.loadCustomData(evt);
        }
    }

    public void fireBeforeOutputWidget(BeforeOutputWidgetEvent evt){
        for(IPrintPlugin pl:plugIns){
            pl.beforeOutputWidget(evt);
        }
    }

    public void fireAfterOutputWidget(AfterOutputWidgetEvent evt){
        for(IPrintPlugin pl:plugIns){
            pl.afterOutputWidget(evt);
        }
    }
}
