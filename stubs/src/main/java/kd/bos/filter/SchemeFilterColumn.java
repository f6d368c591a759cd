// Stand-in for the platform's scheme filter column; it keeps its compare types in a private field.
package kd.bos.filter;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.filter.CompareType;

public class SchemeFilterColumn extends FilterColumn {
    private List<CompareType> compareTypes = new ArrayList<>();

    public SchemeFilterColumn(String fieldName, List<CompareType> compareTypes) {
        super(fieldName);
        this.compareTypes.addAll(compareTypes);
    }

    @Override
    public String toString() {
        return getFieldName() + compareTypes;
    }
}
