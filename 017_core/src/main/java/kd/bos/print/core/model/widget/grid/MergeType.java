package kd.bos.print.core.model.widget.grid;

/**
 * A grid cell's part in a merge: none, the top left cell holding the block, or a covered cell.
 */
public enum MergeType {
    None, Merged, BeMerged
}
