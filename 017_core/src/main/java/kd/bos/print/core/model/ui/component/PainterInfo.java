package kd.bos.print.core.model.ui.component;

import kd.bos.print.core.ctrl.print.IVariantParser;

/**
 * What a painter needs to know while it draws: how to fill delayed variables and whether to
 * convert between simplified (1: to simplified) and traditional (2: to traditional) Chinese.
 */
public class PainterInfo {
    public static final int ENCODE_NONE = 0;
    public static final int ENCODE_TO_SIMPLIFIED = 1;
    public static final int ENCODE_TO_TRADITIONAL = 2;

    private final IVariantParser variantParser;
    private int encode = ENCODE_NONE;

    public PainterInfo(IVariantParser variantParser) {
        this.variantParser = variantParser;
    }

    public IVariantParser getVariantParser() {
        return variantParser;
    }

    public int getEncode() {
        return encode;
    }

    public void setEncode(int encode) {
        this.encode = encode;
    }
}
