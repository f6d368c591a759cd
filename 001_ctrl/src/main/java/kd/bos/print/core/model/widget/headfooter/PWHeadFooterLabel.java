package kd.bos.print.core.model.widget.headfooter;

import kd.bos.print.core.model.widget.PWText;

/**
 * 页眉 页脚里面的标签控件，数值可以是页码、页数，长表模式下的标题等
 * 用此控件以便于遍历标注
 *
 */
public class PWHeadFooterLabel extends PWText {

}
