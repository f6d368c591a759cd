// Stand-in for the platform's list grid view: the container of a list's columns.
package kd.bos.list;

import kd.bos.form.container.Container;

public class ListGridView extends Container {
}
