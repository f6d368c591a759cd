// Stand-in for the platform's mobile list view.
package kd.bos.list;

public interface IMobileListView extends kd.bos.form.IMobileView, IListView {
}
