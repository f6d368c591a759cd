// Stand-in for the platform's form plug-in proxy (the service that raises a form's plug-in events).
package kd.bos.form.plugin;

public class FormViewPluginProxy {
}
