// Stand-in for the platform's list view utilities: a column's visibility for a list or a lookup list.
package kd.bos.list;

public class ViewCommonUtil {

    public static boolean getListColumnVisible(boolean isList, boolean isLookup, int visible) {
        return (visible & (isLookup ? 2 : 1)) != 0;
    }
}
