// Stand-in for the platform's stored design metadata of an entity (the type a metadata reader reads it as).
package kd.bos.metadata.entity;

public class DesignEntityMeta {
}
