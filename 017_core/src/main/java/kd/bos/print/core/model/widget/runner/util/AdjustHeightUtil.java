/*
 * Fits text into a cell of a given width, using one lazily created shared instance. Sizes arrive
 * in Mil and are turned into pixels; AdjustHeightRenderer then lays the text out between the
 * minimum and maximum height and reports whether and where it was cut. The text is split at that
 * position, and the used height is turned back into Mil. AdjustInfo returns the height, the text
 * drawn and the rest, which is null when everything fits.
 */
package kd.bos.print.core.model.widget.runner.util;

import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.reportone.r1.print.common.AdjustHeightRenderer;

/**
 * @Description 调整高度设置
 */
public class AdjustHeightUtil {
	
	private static volatile AdjustHeightUtil _instance;
	
	/**
	 * Double-checked locking: the volatile field makes the fully built instance visible to other
	 * threads, and the second null check inside the lock stops two threads from each creating one.
	 */
	public static AdjustHeightUtil getInstance() {
		if(_instance == null) {
			synchronized (AdjustHeightUtil.class) {
				if(_instance == null) {
					_instance = new AdjustHeightUtil();
				}
			}
		}
		return _instance;
	}

   /***
    * 将文本编进指定宽度的单元中，并将单元的高度调整到恰好容纳所有文本
    * @param outputText 输出文本
    * @param style 样式
    * @param cellWidth 单元格宽度,Mil
    * @param minHeight 单元格最小高度,Mil
    * @param maxHeight 单元格最大高度,Mil
    * @return 单元格显示信息
    */
    public AdjustInfo adjustHeight(String outputText, Style style, int cellWidth, int minHeight, int maxHeight) {
        minHeight = Util.lom2Pixel(minHeight)-1;//自动调整高度时，最小高度减去了1个象素
        // The maximum height is also reduced by one pixel, matching the minimum above.
        maxHeight = Util.lom2Pixel(maxHeight) - 1;

        cellWidth = Util.lom2Pixel(cellWidth);
        // A null text is treated as empty, so the renderer and the substring calls below always
        // get a string.
        if (outputText == null) outputText = "";

        AdjustHeightRenderer.Result result = AdjustHeightRenderer.adjustHeight(outputText, style, minHeight, maxHeight, cellWidth);
        String textToDraw;
        String textRemain;

        if (result.isTextCutOff()) {
            int nextStart = result.getCutPosition();
            // With the text "abcdef" and a cut position of 4, "abcd" is drawn here and "ef" is
            // left for the next page.
            textToDraw = outputText.substring(0, nextStart);
            textRemain = outputText.substring(nextStart);
        } else {
            textToDraw = outputText;
            textRemain = null;
        }

        // The renderer's pixel height is turned back into Mil, so the caller gets the same unit it
        // passed in.
        int realHeight = Util.pixel2Lom(result.getUsedHeight());
        return new AdjustInfo(realHeight, textToDraw, textRemain);
    }

    public static class AdjustInfo {
        private int usedHeight;
        private String usedText;
        private String remainText;

        public AdjustInfo(int usedHeight, String usedText, String remainText) {
            this.usedHeight = usedHeight;
            this.usedText = usedText;
            this.remainText = remainText;
        }

        /**
         * 单元格实际高度,Mil
         */
        public int getUsedHeight() {
            return usedHeight;
        }

        public void setUsedHeight(int usedHeight) {
            this.usedHeight = usedHeight;
        }

        /**
         * 单元格中显示的文本
         */
        public String getUsedText() {
            return usedText;
        }

        public void setUsedText(String usedText) {
            this.usedText = usedText;
        }

        /**
         * 剩余待显示的文本(当一页显示不完时,剩余显示被放在下一页),为null表示没有剩余
         */
        public String getRemainText() {
            return remainText;
        }

        public void setRemainText(String remainText) {
            this.remainText = remainText;
        }
        
    }
}
