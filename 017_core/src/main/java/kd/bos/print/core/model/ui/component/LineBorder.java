package kd.bos.print.core.model.ui.component;

/**
 * A line drawn around a painter; its type is the line kind's number.
 */
public class LineBorder implements IDecorate {
    private static final String NAME = "LineBorder";

    private int type;

    public static String getName() {
        return NAME;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
