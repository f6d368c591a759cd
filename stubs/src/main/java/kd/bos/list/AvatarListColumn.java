// Stand-in for the platform's avatar list column.
package kd.bos.list;

public class AvatarListColumn extends ListColumn {
}
