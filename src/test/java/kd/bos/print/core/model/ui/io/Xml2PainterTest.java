/*
 * Checks that Xml2Painter.parseImage decodes an ImageCell element whose text is a Java-serialized
 * object in Base64. An ImageIcon yields its image with the original size, while any other
 * serialized object yields a result whose image is null.
 */
package kd.bos.print.core.model.ui.io;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;

import javax.swing.ImageIcon;

import org.jdom.Element;
import org.junit.jupiter.api.Test;

/**
 * An image cell read back from the print XML, whose text is a serialized icon in Base64.
 */
class Xml2PainterTest {

    /**
     * Java-serializes the object and puts the Base64 of the bytes as the element's text, the form
     * parseImage decodes.
     */
    private static Element imageCell(Object content) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(content);
        }
        Element xml = new Element("ImageCell");
        xml.setText(Base64.getEncoder().encodeToString(bytes.toByteArray()));
        return xml;
    }

    @Test
    void anImageCellTakesOnlyAnIcon() throws IOException {
        // A 3 × 2 picture, so swapped width and height would fail the checks below.
        BufferedImage picture = new BufferedImage(3, 2, BufferedImage.TYPE_INT_ARGB);
        Xml2Painter reader = new Xml2Painter(new HashMap<>());

        Image image = reader.parseImage(imageCell(new ImageIcon(picture))).getImage();
        assertEquals(3, image.getWidth(null));
        assertEquals(2, image.getHeight(null));

        // A serializable list that is not an icon: parseImage still returns a result, but its
        // image is null.
        List<String> other = new ArrayList<>(List.of("a"));
        assertNull(reader.parseImage(imageCell(other)).getImage());
    }
}
