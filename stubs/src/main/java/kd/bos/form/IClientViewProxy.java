// Stand-in for the platform's client proxy: what the plug-in asks of the browser (served by HostView).
package kd.bos.form;

public interface IClientViewProxy {

    void addAction(String action, Object param);

    void invokeControlMethod(String key, String method, Object... args);
}
