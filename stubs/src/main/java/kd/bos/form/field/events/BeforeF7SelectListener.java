// Stand-in for the platform's lookup (F7) listener.
package kd.bos.form.field.events;

public interface BeforeF7SelectListener {

    void beforeF7Select(BeforeF7SelectEvent event);
}
