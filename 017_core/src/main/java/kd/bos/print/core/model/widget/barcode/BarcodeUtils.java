/*
 * Draws a barcode into a width by height box from a config map holding the code text, its type and
 * options. toFormat turns the type into a zxing format and zxing encodes the text. QR, Data
 * Matrix, PDF417 and Aztec are scaled module by module by paintMatrix. Every other format goes as
 * one row of bits through a BarcodeContext to WidthCodedPainter, with the code text printed
 * underneath unless it is turned off. A null code or a non-positive size draws nothing.
 */
package kd.bos.print.core.model.widget.barcode;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.EnumMap;
import java.util.Map;

import org.jbarcode.encode.BarSet;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.model.widget.barcode.painter.BarcodeContext;
import kd.bos.print.core.model.widget.barcode.painter.GraphicsForBarcode;
import kd.bos.print.core.model.widget.barcode.painter.WidthCodedPainter;

/**
 * Paints a barcode from the settings the barcode runner made: the code is encoded with zxing (the
 * type mapped to a zxing format), one-dimensional codes are drawn by the width-coded painter with
 * their text below, two-dimensional ones module by module.
 */
public class BarcodeUtils {
    private static final Log log = LogFactory.getLog(BarcodeUtils.class);
    /**
     * Names left over once separators are dropped that spell no zxing format. For example
     * "code39-ext" becomes CODE39EXT, which matches no format name, so it is mapped here to
     * CODE_39.
     */
    private static final Map<String, BarcodeFormat> JBARCODE_NAMES = Map.of("QR", BarcodeFormat.QR_CODE,
            "INTL2OF5", BarcodeFormat.ITF, "CODE39EXT", BarcodeFormat.CODE_39, "CODE93EXT", BarcodeFormat.CODE_93);

    public static void paintBarcode(Graphics g, int width, int height, Map config) {
        String code = (String) config.get("barcode");
        if (code == null || width <= 0 || height <= 0) {
            return;
        }
        BarcodeFormat format = toFormat(config.get("barcodeType"));
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        // Lets zxing encode non-ASCII text as UTF-8 bytes.
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        Object level = config.get("errorCorrectionLevel");
        // An error correction level is passed, as its text, only for QR codes, and is ignored for
        // every other format.
        if (level != null && format == BarcodeFormat.QR_CODE) {
            hints.put(EncodeHintType.ERROR_CORRECTION, level.toString());
        }
        Graphics2D g2 = (Graphics2D) g;
        try {
            if (format == BarcodeFormat.QR_CODE || format == BarcodeFormat.DATA_MATRIX
                    || format == BarcodeFormat.PDF_417 || format == BarcodeFormat.AZTEC) {
                // A width and height of 0 ask zxing for the code at its smallest size, which
                // paintMatrix then scales to fit the box.
                BitMatrix matrix = new MultiFormatWriter().encode(code, format, 0, 0, hints);
                paintMatrix(g2, matrix, width, height);
            } else {
                BitMatrix row = new MultiFormatWriter().encode(code, format, 0, 0, hints);
                paintBars(g2, row, code, width, height, config);
            }
        } catch (WriterException | IllegalArgumentException e) {
            // Text a format cannot hold is logged here and nothing is drawn, because encoding
            // always happens before any painting. The caller sees no exception.
            log.error("条码编码失败：" + code, e);
        }
    }

    /**
     * The designer writes a type as "CODE128", "EAN13", jbarcode as "ean-13" or "code39-ext", and the
     * two-dimensional ones as zxing does ("QR_CODE"): each is the zxing format whose name it spells
     * without separators, or one of jbarcode's own names below; any other is CODE 128.
     */
    private static BarcodeFormat toFormat(Object type) {
        // Separators are stripped and the name is upper-cased, then compared with each format name
        // without underscores. For example "ean-13" gives EAN13, which matches EAN_13, and
        // "QR_CODE" gives QRCODE. A null type becomes "NULL" and falls through to CODE_128.
        String name = String.valueOf(type).replaceAll("[^A-Za-z0-9]", "").toUpperCase();
        for (BarcodeFormat format : BarcodeFormat.values()) {
            if (format.name().replace("_", "").equals(name)) {
                return format;
            }
        }
        return JBARCODE_NAMES.getOrDefault(name, BarcodeFormat.CODE_128);
    }

    private static void paintMatrix(Graphics2D g, BitMatrix matrix, int width, int height) {
        // The module is the largest square that fits both ways, and the leftover space is split
        // evenly as margins. For example, a 21×21 matrix in a 300×200 box gives a module of 200/21
        // ≈ 9.52, a drawn size of 200×200, x0 = 50 and y0 = 0.
        double module = Math.min((double) width / matrix.getWidth(), (double) height / matrix.getHeight());
        double x0 = (width - module * matrix.getWidth()) / 2;
        double y0 = (height - module * matrix.getHeight()) / 2;
        g.setColor(Color.WHITE);
        g.fill(new Rectangle2D.Double(0, 0, width, height));
        g.setColor(Color.BLACK);
        for (int y = 0; y < matrix.getHeight(); y++) {
            for (int x = 0; x < matrix.getWidth(); x++) {
                if (matrix.get(x, y)) {
                    g.fill(new Rectangle2D.Double(x0 + x * module, y0 + y * module, module, module));
                }
            }
        }
    }

    private static void paintBars(Graphics2D g, BitMatrix row, String code, int width, int height, Map config) {
        // Only row 0 is read, since a one-dimensional encoding repeats the same bars on every row.
        boolean[] bits = new boolean[row.getWidth()];
        for (int x = 0; x < bits.length; x++) {
            bits[x] = row.get(x, 0);
        }
        // Text shows unless showText is exactly Boolean.FALSE, so a missing key or the string
        // "false" still shows it.
        boolean showText = !Boolean.FALSE.equals(config.get("showText"));
        int textHeight = 0;
        FontMetrics fm = null;
        if (showText) {
            // The font is a sixth of the box height, but at least 8. For example, a height of 120
            // gives 20, and a height of 30 gives 8.
            Font font = new Font(Font.SANS_SERIF, Font.PLAIN, Math.max(8, height / 6));
            g.setFont(font);
            fm = g.getFontMetrics(font);
            textHeight = fm.getHeight();
        }
        // The bars get the height minus the text strip, so they end above the text. Fractional
        // module widths are allowed only when autoMatch is Boolean.TRUE.
        BarcodeContext context = new BarcodeContext(new BarSet[] {new BarSet(bits)},
                String.valueOf(config.get("barcodeType")), new GraphicsForBarcode(g), width,
                height - textHeight, Boolean.TRUE.equals(config.get("autoMatch")));
        new WidthCodedPainter().doPaint(context);
        if (showText) {
            g.setColor(Color.WHITE);
            // The text strip is cleared to white before the code is written, so the text is never
            // drawn over bars.
            g.fill(new Rectangle2D.Double(0, height - textHeight, width, textHeight));
            g.setColor(Color.BLACK);
            // The text is centred across the width, and its baseline is raised by the descent so
            // letters that hang below the line stay inside the box. Text wider than the box gets a
            // negative x.
            g.drawString(code, (width - fm.stringWidth(code)) / 2, height - fm.getDescent());
        }
    }
}
