// Stand-in for the platform's base class of script print plug-ins (named to the script engine).
package kd.bos.entity.plugin;

public abstract class AbstractKsPrintServicePlugin {
}
