// Stand-in for the platform's list column of a combo field (its captions).
package kd.bos.list;

public class ComboListColumn extends ListColumn {
}
