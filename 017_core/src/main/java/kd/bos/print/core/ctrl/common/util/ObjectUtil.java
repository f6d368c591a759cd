package kd.bos.print.core.ctrl.common.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.util.Base64;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * Objects kept as text in the print XML: a serialized image icon in Base64.
 */
public class ObjectUtil {
    private static final Log log = LogFactory.getLog(ObjectUtil.class);

    private ObjectUtil() {
    }

    /**
     * The image icon the text holds; null when it holds none that can be read or holds an object of
     * another class.
     */
    public static Object stringToObject(String text) {
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getMimeDecoder().decode(text)))) {
            in.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
                    "javax.swing.ImageIcon;javax.swing.ImageIcon$AccessibleImageIcon;!*"));
            return in.readObject();
        } catch (IOException | ClassNotFoundException | IllegalArgumentException e) {
            log.error("object text not read", e);
            return null;
        }
    }
}
