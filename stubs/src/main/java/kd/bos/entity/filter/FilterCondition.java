// Stand-in for the platform's filter condition: rows of field, compare type and value; a JSON bean.
package kd.bos.entity.filter;

import java.util.ArrayList;
import java.util.List;

public class FilterCondition {
    private List<FilterRow> filterRow = new ArrayList<>();

    public List<FilterRow> getFilterRow() {
        return filterRow;
    }

    public void setFilterRow(List<FilterRow> filterRow) {
        this.filterRow = filterRow;
    }

    public String toString() {
        return filterRow.toString();
    }

    /** One row of the condition. */
    public static class FilterRow {
        private String fieldName;
        private String compareType;
        private String value;

        public String getFieldName() {
            return fieldName;
        }

        public void setFieldName(String fieldName) {
            this.fieldName = fieldName;
        }

        public String getCompareType() {
            return compareType;
        }

        public void setCompareType(String compareType) {
            this.compareType = compareType;
        }

        public String getValue() {
            return value;
        }

        public void setValue(String value) {
            this.value = value;
        }

        public String toString() {
            return fieldName + " " + compareType + " " + value;
        }
    }
}
