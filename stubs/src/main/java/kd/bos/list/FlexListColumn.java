// Stand-in for the platform's list column of a flex (auxiliary property) field.
package kd.bos.list;

public class FlexListColumn extends ListColumn {
}
