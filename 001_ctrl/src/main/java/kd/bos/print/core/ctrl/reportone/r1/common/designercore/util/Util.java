/*
 * Converts between pixels and the designer's lometric and pound units using the screen DPI, which
 * is read once when the class loads, and also offers a proximity test and an XML child lookup. The
 * scalar conversions round by adding 0.5 before the int cast truncates toward zero. The Point,
 * Rectangle and Rect overloads overwrite their argument's fields in place.
 */
package kd.bos.print.core.ctrl.reportone.r1.common.designercore.util;

import kd.bos.print.core.ctrl.common.KDToolkit;
import kd.bos.print.core.ctrl.kdf.util.style.Rect;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;

import org.jdom.Element;

public class Util
{

    public static final Color COLOR_INSETS_BACKGROUND = new Color(234, 234, 234);
    public static final Color COLOR_INSETS_LINE       = COLOR_INSETS_BACKGROUND;

    /**
     * True only strictly inside the radius: with target 10 and radii 3, values 8 to 12 pass, but 7
     * and 13 do not.
     */
    public static boolean isNearEnough(int value, int target, int radii)
    {
        return value > target - radii && value < target + radii;
    }

    /**
     * Returns the first child of that name, or creates and appends an empty one so that a later
     * call finds it.
     */
    public static Element getXmlChildNode(Element parent, String childStr)
    {
        Element child = parent.getChild(childStr);
        if (child != null) return child;
        else
        {
            child = new Element(childStr);
            parent.addContent(child);
            return child;
        }
    }

    // 按当前屏幕 DPI 计算的换算比例：0.1 毫米单位/磅 到像素
    private final static float PIXEL_PER_LOMETRIC = KDToolkit.getCurrentDpi() / 254.3f;
    private final static float PIXEL_PER_POUND    = KDToolkit.getCurrentDpi() / 72.0f;

    public static final int lom2Pixel(int lom)
    {
        return (int) (lom * PIXEL_PER_LOMETRIC + 0.5);
    }

    public static final int pixel2Lom(int pixel)
    {
        return (int) (pixel / PIXEL_PER_LOMETRIC + 0.5);
    }

    /**
     * At 96 dpi the factor is 96 / 72 ≈ 1.333, so 12 pounds give 12 × 1.333 + 0.5 = 16.5, which
     * truncates to 16 pixels.
     */
    public static final int pound2Pixel(int pound)
    {
        return (int) (pound * PIXEL_PER_POUND + 0.5);
    }

    public static final int pixel2Pound(int pixel)
    {
        return (int) (pixel / PIXEL_PER_POUND + 0.5);
    }

     public static final void lom2Pixel(Point pt)
     {
         pt.x = lom2Pixel(pt.x);
         pt.y = lom2Pixel(pt.y);
     }

     public static final void lom2Pixel(Rectangle rect)
     {
         rect.x = lom2Pixel(rect.x);
         rect.y = lom2Pixel(rect.y);
         rect.width = lom2Pixel(rect.width);
         rect.height = lom2Pixel(rect.height);
     }

     public static final void pound2Pixel(Point pt)
     {
         pt.x = pound2Pixel(pt.x);
         pt.y = pound2Pixel(pt.y);
     }

     public static final void pound2Pixel(Rect rect)
     {
     rect.setTop(pound2Pixel(rect.getTop()));
     rect.setBottom(pound2Pixel(rect.getBottom()));
     rect.setLeft(pound2Pixel(rect.getLeft()));
     rect.setRight(pound2Pixel(rect.getRight()));
     }

}
