// Stand-in for the platform's field metadata: a field of an entity's design, its column (blank for a field not
// stored) and its features (whether the field takes part in imports and exports; a field's spec in the metadata file
// says "noimport" or "noexport" otherwise).
package kd.bos.metadata.entity.commonfield;

import kd.bos.metadata.entity.EntityItem;

public class Field<T> extends EntityItem<T> {
    private final Features features = new Features();
    private String fieldName;

    public Features getFeatures() {
        return features;
    }

    public String getFieldName() {
        return fieldName;
    }

    public void setFieldName(String fieldName) {
        this.fieldName = fieldName;
    }

    public static class Features {
        private boolean importable = true;
        private boolean exportable = true;

        public boolean isImportable() {
            return importable;
        }

        public void setImportable(boolean importable) {
            this.importable = importable;
        }

        public boolean isExportable() {
            return exportable;
        }

        public void setExportable(boolean exportable) {
            this.exportable = exportable;
        }
    }
}
