package kd.bos.print.business.designer.datasource;

import java.util.List;
import java.util.Map;

/**
 * Builds one node of the designer's data source tree: init() sets its key, name and kind, build() the node
 * with its items.
 */
public interface IDsBuilder {

    void init();

    Map<String, Object> build();

    List buildItems();
}
