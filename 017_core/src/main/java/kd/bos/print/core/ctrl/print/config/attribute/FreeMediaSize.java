package kd.bos.print.core.ctrl.print.config.attribute;

import javax.print.attribute.standard.MediaSize;
import javax.print.attribute.standard.MediaSizeName;

/**
 * A media size that can be changed and may be wider than it is high (a landscape paper given as
 * it is printed); a standard MediaSize is fixed and never wider than high.
 */
public class FreeMediaSize extends MediaSize {
    private static final long serialVersionUID = 1L;
    private float xMicrometers;
    private float yMicrometers;

    public FreeMediaSize(float x, float y, int units, MediaSizeName media) {
        super(Math.min(x, y), Math.max(x, y), units, media);
        setXY(x, y, units);
    }

    public void setXY(float x, float y, int units) {
        xMicrometers = x * units;
        yMicrometers = y * units;
    }

    @Override
    public float getX(int units) {
        return xMicrometers / units;
    }

    @Override
    public float getY(int units) {
        return yMicrometers / units;
    }

    @Override
    public float[] getSize(int units) {
        return new float[] {getX(units), getY(units)};
    }
}
