// Stand-in for the platform's grid base: its selection state.
package kd.bos.form.control;

import kd.bos.form.container.Container;

public abstract class AbstractGrid extends Container {

    public static class GridState {
        private boolean selectAllRows;
        private int currentPageIndex = 1;
        private int pageRows = 20;
        private final java.util.Map<String, Object> state = new java.util.HashMap<>();

        /** The page the grid shows (1 for the first). */
        public int getCurrentPageIndex() {
            return currentPageIndex;
        }

        public void setCurrentPageIndex(int currentPageIndex) {
            this.currentPageIndex = currentPageIndex;
        }

        public int getPageRows() {
            return pageRows;
        }

        public void setPageRows(int pageRows) {
            this.pageRows = pageRows;
        }

        /** A value of the client's grid state (e.g. "selDatas", the selected rows' values). */
        public Object get(String key) {
            return state.get(key);
        }

        public void put(String key, Object value) {
            state.put(key, value);
        }

        public boolean isSelectAllRows() {
            return selectAllRows;
        }

        public void setSelectAllRows(boolean selectAllRows) {
            this.selectAllRows = selectAllRows;
        }
    }
}
