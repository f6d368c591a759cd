// Stand-in for the platform's list column of a check-box field.
package kd.bos.list;

public class CheckBoxListColumn extends ListColumn {
}
