// Stand-in for the platform's entity metadata cache: the entity types built from the metadata files.
package kd.bos.entity;

import kd.bos.host.Meta;

public class EntityMetadataCache {

    public static MainEntityType getDataEntityType(String number) {
        return Meta.type(number);
    }
}
