// Stand-in for the platform's filter condition bean (a saved filter of a data source).
package kd.bos.entity.filter;

public class FilterCondition {
}
