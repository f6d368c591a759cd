// Stand-in for the platform's design metadata of a reference field: the entity it references and the
// referenced properties it loads.
package kd.bos.metadata.entity.businessfield;

import java.util.HashSet;
import java.util.Set;

import kd.bos.metadata.entity.commonfield.Field;

public abstract class AbstractBasedataField<T> extends Field<T> {
    private String baseEntityId;
    private final Set<String> runtimeRefProps = new HashSet<>();

    public String getBaseEntityId() {
        return baseEntityId;
    }

    public void setBaseEntityId(String baseEntityId) {
        this.baseEntityId = baseEntityId;
    }

    public Set<String> getRuntimeRefProps() {
        return runtimeRefProps;
    }
}
