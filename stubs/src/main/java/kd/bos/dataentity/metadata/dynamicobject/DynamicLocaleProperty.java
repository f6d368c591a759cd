// Stand-in for the platform's locale property (a row's texts per language).
package kd.bos.dataentity.metadata.dynamicobject;

public class DynamicLocaleProperty extends DynamicProperty {

    public DynamicLocaleProperty(String name) {
        super(name, Object.class, null, null);
    }
}
