package kd.bos.print.core.ctrl.print.config.attribute;

import java.util.concurrent.atomic.AtomicInteger;

import javax.print.attribute.standard.MediaSizeName;

/**
 * A media name outside the standard ones, for a paper of a size of its own (see FreeMediaSize).
 */
public class MediaSizeNameExtend extends MediaSizeName {
    private static final long serialVersionUID = 1L;
    private static final AtomicInteger NEXT = new AtomicInteger(10000);

    protected MediaSizeNameExtend(int value) {
        super(value);
    }

    /**
     * A new name each time, so every job keeps the size given to its own media.
     */
    public static MediaSizeNameExtend create() {
        return new MediaSizeNameExtend(NEXT.getAndIncrement());
    }

    @Override
    public String toString() {
        return "free-media-" + getValue();
    }
}
