// Stand-in for the platform's options of an entity's property tree: the key field, the entry's name before its
// fields' ids, and the kinds of fields shown.
package kd.bos.metadata.treebuilder;

import java.util.ArrayList;
import java.util.List;

public class PropTreeBuildOption {
    private boolean includePKField;
    private boolean includeEntryEntityAsKeyPrefix;
    private final List<Class<?>> matchedClassTypes = new ArrayList<>();

    public boolean isIncludePKField() {
        return includePKField;
    }

    public void setIncludePKField(boolean includePKField) {
        this.includePKField = includePKField;
    }

    public boolean isIncludeEntryEntityAsKeyPrefix() {
        return includeEntryEntityAsKeyPrefix;
    }

    public void setIncludeEntryEntityAsKeyPrefix(boolean includeEntryEntityAsKeyPrefix) {
        this.includeEntryEntityAsKeyPrefix = includeEntryEntityAsKeyPrefix;
    }

    public void addMatchedClassTypes(Class<?> type) {
        matchedClassTypes.add(type);
    }

    /** Whether a property is of a kind shown (all when none is named). */
    public boolean matches(Object property) {
        return matchedClassTypes.isEmpty() || matchedClassTypes.stream().anyMatch(c -> c.isInstance(property));
    }
}
