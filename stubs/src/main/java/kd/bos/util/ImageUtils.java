// Stand-in for the platform's image helper: scaling with java.awt, written in the source's format.
package kd.bos.util;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;

public class ImageUtils {

    public static void scale(InputStream in, OutputStream out, double scale) throws IOException {
        byte[] bytes = in.readAllBytes();
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        write(bytes, src, (int) Math.max(1, Math.round(src.getWidth() * scale)),
            (int) Math.max(1, Math.round(src.getHeight() * scale)), 0, out);
    }

    public static void scale(InputStream in, OutputStream out, int width, int height) throws IOException {
        byte[] bytes = in.readAllBytes();
        write(bytes, ImageIO.read(new ByteArrayInputStream(bytes)), width, height, 0, out);
    }

    public static void rotateAndscale(InputStream in, OutputStream out, double degree, double scale) throws IOException {
        byte[] bytes = in.readAllBytes();
        BufferedImage src = ImageIO.read(new ByteArrayInputStream(bytes));
        write(bytes, src, (int) Math.max(1, Math.round(src.getWidth() * scale)),
            (int) Math.max(1, Math.round(src.getHeight() * scale)), degree, out);
    }

    private static void write(byte[] bytes, BufferedImage src, int w, int h, double degree, OutputStream out) throws IOException {
        BufferedImage dst = new BufferedImage(w, h, src.getColorModel().hasAlpha() ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
        Graphics2D g = dst.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        if (degree != 0) {
            g.setTransform(AffineTransform.getRotateInstance(Math.toRadians(degree), w / 2.0, h / 2.0));
        }
        g.drawImage(src, 0, 0, w, h, null);
        g.dispose();
        ImageIO.write(dst, format(bytes), out);
    }

    private static String format(byte[] bytes) throws IOException {
        try (ImageInputStream iis = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(iis);
            return readers.hasNext() ? readers.next().getFormatName() : "png";
        }
    }
}
