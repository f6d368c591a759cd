// Stand-in for the platform's list column of a time field.
package kd.bos.list;

public class TimeListColumn extends ListColumn {
}
