// Stand-in for the platform's entity type of a bill (metadata "kind": "bill").
package kd.bos.entity;

public class BillEntityType extends MainEntityType {

    public BillEntityType(String name) {
        super(name);
    }
}
