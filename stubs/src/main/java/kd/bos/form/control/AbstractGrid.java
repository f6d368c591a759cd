// Stand-in for the platform's grid base: its selection state.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public abstract class AbstractGrid extends Container {

    public static class GridState {
        private boolean selectAllRows;

        public boolean isSelectAllRows() {
            return selectAllRows;
        }

        public void setSelectAllRows(boolean selectAllRows) {
            this.selectAllRows = selectAllRows;
        }
    }
}
