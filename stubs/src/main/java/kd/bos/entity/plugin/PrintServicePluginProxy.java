// Stand-in for the platform's print-service plug-in proxy of the old print engine; the new engine
// only carries it.
package kd.bos.entity.plugin;

public class PrintServicePluginProxy {
}
