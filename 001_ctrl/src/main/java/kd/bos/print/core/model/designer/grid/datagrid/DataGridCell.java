/*
 * A data-grid cell that also acts as a container of report objects and carries currency grouping
 * settings: a divide-character count, a divide model, and a flag for formatting again after group
 * subtotals. Children sit in a list that is created lazily. The cell's insets come from its
 * style's left and top padding and are converted from lom to pixels. Any point accepts a child,
 * and layout parameters are ignored.
 */
package kd.bos.print.core.model.designer.grid.datagrid;

import kd.bos.print.core.ctrl.kdf.util.render.r1print.DivideModel;
import kd.bos.print.core.ctrl.kdf.util.render.r1print.ICurrencySupport;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.grid.biz.AbstractDataGridCell;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.model.designer.grid.ICellValueSupported;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.ArrayList;
import java.util.List;

public class DataGridCell extends AbstractDataGridCell implements IContainer, ICellValueSupported,
        ICurrencySupport {

    /**
     * A raw list that getChildren creates on first use; getChildrenCount reads the field directly,
     * so counting does not create it.
     */
    private ArrayList children;

    /** 分割字符数量,默认为-1 */
    private int divideChar = -1;

    /**
     * getDivideModel creates a default on first read, and again after setDivideModel(null), so
     * that getter never returns null.
     */
    private DivideModel divideModel;

    private boolean sumAfterFormat;

    /**
     * 获取分组小计后分组元素再次格式化操作
     * 
     * @return
     */
    public boolean isSumAfterFormat() {
        return sumAfterFormat;
    }

    /**
     * 分组小计后分组元素再次格式化操作
     * 
     * @param sumAfterFormat
     */
    public void setSumAfterFormat(boolean sumAfterFormat) {
        this.sumAfterFormat = sumAfterFormat;
    }

    /**
     * 添加子对象
     * 
     * @param child
     *            子对象
     * @param layoutParm
     *            布局参数
     */
    public void addChild(IReportObject child, String layoutParm) {
        // layoutParm is ignored and children are appended in call order; nothing checks for
        // duplicates, so the same child can be added twice.
        getChildren().add(child);
    }

    /**
     * 是否可添加子对象
     * 
     * @param ptAtThis
     *            光标位置
     * @return 如果可添加则返回 true,否则返回 false
     */
    public boolean isCanAddChild(Point ptAtThis) {
        return true;
    }

    public int getChildrenCount() {
        if (children == null) return 0;
        return children.size();
    }

    public List getChildren() {
        if (children == null) {
            children = new ArrayList();
        }
        return children;
    }

    public void removeChild(IReportObject child) {
        // Only the first equal entry is removed; calling this on a cell with no children first
        // creates the empty list.
        getChildren().remove(child);
    }

    public int getInsetsXLom() {
        Style style = getStyle();
        if (style != null) {
            // With no style the inset is 0; with a style, its padding object is dereferenced
            // directly.
            return style.getPadding().getLeft();
        }
        return 0;
    }

    public int getInsetsYLom() {
        Style style = getStyle();
        if (style != null) {
            return style.getPadding().getTop();
        }
        return 0;
    }

    public int getInsetsWidthLom() {
        return 0;
    }

    public int getInsetsHeightLom() {
        return 0;
    }

    public Rectangle getInsetRect(String layoutParm) {
        // Example: left padding 10 lom and top padding 5 lom give (10, 5, 0, 0) in lom, which
        // lom2Pixel then converts inside this same rectangle.
        Rectangle rect = new Rectangle(getInsetsXLom(), getInsetsYLom(), getInsetsWidthLom(),
                getInsetsHeightLom());
        Util.lom2Pixel(rect);
        return rect;
    }

    public void layout() {
    }

    public String getLayoutParm(Point ptAtThis) {
        // No position has its own layout parameter, which fits addChild ignoring it.
        return null;
    }

    public boolean isCurrencyColumnSupport() {
        return true;
    }

    public int getDivideCharNums() {

        // Stays -1 until setDivideCharNums is called.
        return divideChar;
    }

    public void setDivideCharNums(int divideCharNums) {
        divideChar = divideCharNums;

    }

    public DivideModel getDivideModel() {
        if (divideModel == null) {
            divideModel = new DivideModel();
        }
        return divideModel;
    }

    public void setDivideModel(DivideModel model) {
        this.divideModel = model;
    }

}
