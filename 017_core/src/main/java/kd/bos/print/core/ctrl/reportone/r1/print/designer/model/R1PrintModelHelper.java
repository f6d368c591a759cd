package kd.bos.print.core.ctrl.reportone.r1.print.designer.model;

import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter.LongPageModeHeadFooterModel;
import kd.bos.print.core.model.designer.R1PrintPage;

/**
 * Reads page settings kept among a designed page's extend properties.
 */
public class R1PrintModelHelper {
    public static final String KEY_HEAD_FOOTER_OF_LONG_PAGE_MODE = "headFooterOfLongPageMode";

    /**
     * The long-page header and footer set on the page, or null when none is set or both are empty.
     */
    public static LongPageModeHeadFooterModel getHeadFooterOfLongPageMode(R1PrintPage page) {
        Object hfm = page.getExtendProperty(KEY_HEAD_FOOTER_OF_LONG_PAGE_MODE);
        if (hfm instanceof LongPageModeHeadFooterModel && !((LongPageModeHeadFooterModel) hfm).isEmpty()) {
            return (LongPageModeHeadFooterModel) hfm;
        }
        return null;
    }

    /**
     * The paper settings of an old-style template, kept with its model.
     */
    public static R1PrintInfo getPrintInfo(com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel model) {
        Object info = model.getExtendProperty("pi");
        return info instanceof R1PrintInfo ? (R1PrintInfo) info : new R1PrintInfo();
    }

    public static void setPrintInfo(com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel model,
            R1PrintInfo info) {
        model.setExtendProperty("pi", info);
    }
}
