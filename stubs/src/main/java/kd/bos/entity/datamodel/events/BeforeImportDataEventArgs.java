// Stand-in for the platform's event before imported data fills a bill: the source data by field.
package kd.bos.entity.datamodel.events;

import java.util.EventObject;
import java.util.Map;

public class BeforeImportDataEventArgs extends EventObject {
    private static final long serialVersionUID = 1L;
    private final Map<String, Object> sourceData;

    public BeforeImportDataEventArgs(Object source, Map<String, Object> sourceData) {
        super(source);
        this.sourceData = sourceData;
    }

    public Map<String, Object> getSourceData() {
        return sourceData;
    }
}
