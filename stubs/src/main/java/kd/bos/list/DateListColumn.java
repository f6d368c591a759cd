// Stand-in for the platform's list column of a date field.
package kd.bos.list;

public class DateListColumn extends ListColumn {
}
