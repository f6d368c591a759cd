// Stand-in for the platform's toolbar item click listener.
package kd.bos.form.control.events;

public interface ItemClickListener {

    void itemClick(ItemClickEvent evt);
}
