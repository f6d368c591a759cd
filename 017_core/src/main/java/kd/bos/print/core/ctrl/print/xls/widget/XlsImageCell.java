/*
 * Picture node that holds an AWT image and a scale mode and refuses children. toXml wraps the
 * image in an ImageIcon, serializes it with Java serialization, Base64-encodes the bytes as the
 * element text and appends the common attributes.
 */
package kd.bos.print.core.ctrl.print.xls.widget;

import java.awt.Image;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.util.Base64;

import javax.swing.ImageIcon;

import org.jdom.Element;

/**
 * A picture, anchored over the cells of its box.
 */
public class XlsImageCell extends AbstractXlsNode {
    private Image image;
    private int scaleModel;

    public void setImage(Image image) {
        this.image = image;
    }

    public Image getImage() {
        return image;
    }

    public void setScaleModel(int scaleModel) {
        this.scaleModel = scaleModel;
    }

    public int getScaleModel() {
        return scaleModel;
    }

    @Override
    public void addNode(IXlsNode node) {
        // A picture is a leaf, so any addNode call on it fails with this exception.
        throw new UnsupportedOperationException("a picture holds no children");
    }

    /**
     * The picture as a serialized icon in Base64, as the page cache reads it back.
     */
    @Override
    public Element toXml() {
        Element xml = new Element("image");
        // Without an image the element has no text, only the common attributes.
        if (image != null) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            // The stream is closed before toByteArray is called, so every serialized byte has been
            // flushed into bos.
            try (ObjectOutputStream out = new ObjectOutputStream(bos)) {
                out.writeObject(new ImageIcon(image));
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            xml.setText(Base64.getEncoder().encodeToString(bos.toByteArray()));
        }
        xml.addContent(commonXml());
        return xml;
    }
}
