// Stand-in for the platform's design metadata reader: a form's entities and fields as the designers see them,
// built from its metadata file (kd.bos.host.DesignMeta).
package kd.bos.metadata.dao;

import kd.bos.dataentity.metadata.IDataEntityType;
import kd.bos.host.DesignMeta;
import kd.bos.metadata.AbstractMetadata;

public class MetadataReader {

    public MetadataReader() {
    }

    public MetadataReader(boolean useCache) {
    }

    public AbstractMetadata readMeta(String id, IDataEntityType type, boolean withRuntime) {
        return DesignMeta.read(id);
    }
}
