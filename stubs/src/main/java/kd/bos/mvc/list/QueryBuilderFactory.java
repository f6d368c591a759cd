// Stand-in for the platform's query-builder factory: a query over the provider's entity.
package kd.bos.mvc.list;

import kd.bos.entity.list.IListDataProvider;
import kd.bos.entity.list.QueryBuilder;

public class QueryBuilderFactory {

    public static QueryBuilder createQueryBuilder(IListDataProvider provider, int start, int limit, boolean custom) {
        return new QueryBuilder(provider.getEntityName());
    }
}
