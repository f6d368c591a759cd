// Stand-in for the platform's split panel sides.
package kd.bos.form.control;

public enum SplitDirection {
    left, right, up, down
}
