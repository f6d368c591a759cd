// Stand-in for the platform's filter container: the list's filter panel, which holds no extra filter here.
package kd.bos.filter;

import kd.bos.form.container.Container;

public class FilterContainer extends Container {

    public void refresh() {
    }

    public void bindData(Object data) {
    }
}
