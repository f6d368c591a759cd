package kd.bos.print.core.ctrl.kdf.util;

import java.awt.Image;
import java.io.ByteArrayInputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Reads Windows bitmaps, which the AWT toolkit does not decode.
 */
public class BMPReader {

    public static Image loadBitMap(byte[] bytes) {
        try {
            return ImageIO.read(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            return null;
        }
    }
}
