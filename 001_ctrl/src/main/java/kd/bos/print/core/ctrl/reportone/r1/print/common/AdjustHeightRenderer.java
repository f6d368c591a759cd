package kd.bos.print.core.ctrl.reportone.r1.print.common;

import kd.bos.print.core.ctrl.kdf.util.style.Rect;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;
import kd.bos.print.core.model.ui.view.StyleRender;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;
import kd.bos.print.core.ctrl.swing.KDFont;

import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.Toolkit;

public class AdjustHeightRenderer {
	
	/**
	 * Draws the text into the rectangle, honouring the vertical alignment of the style.
	 * @param graphics
	 * @param rect
	 * @param text
	 * @param property
	 */
    public static void draw(Graphics graphics, Rectangle rect, String text, Style property){
	String drawText = text;
	Result result = drawing(null, drawText, property, 0, rect.height, rect.width, 0);
	int fixingHeight = 0;
	if (property.getVerticalAlign() == Styles.VerticalAlignment.TOP) {
	    fixingHeight = 0;
	} else if (property.getVerticalAlign() == Styles.VerticalAlignment.MIDDLE) {
	    fixingHeight = (rect.height - result.getUsedHeight()) / 2;
	} else {
	    fixingHeight = rect.height - result.getUsedHeight();
	}
	drawing(graphics, drawText, property, 0, rect.height + fixingHeight, rect.width, fixingHeight);
    }

	
	public static Result adjustHeight(String text, Style fsproperty,int minheight,int maxheight,int width) {
		Rectangle rect = StyleRender.getContentBounds(width, minheight, fsproperty);
		width = rect.width;
        minheight = rect.height;
        rect = StyleRender.getContentBounds(width, maxheight, fsproperty);
        maxheight = rect.height;
        
		String drawText = text;
		Result result = drawing(null, drawText, fsproperty,minheight,maxheight, width, 0);
		// add padding and border width 
		Rect padding = fsproperty.getPadding();
		int topBorderWidth = padding.getTop();
		int bottomBorderWidth = padding.getBottom();
		if (fsproperty != null) {
			topBorderWidth += fsproperty.getBorderLineStyle(Styles.Position.TOP).getWidth();
			bottomBorderWidth += fsproperty.getBorderLineStyle(Styles.Position.BOTTOM).getWidth();
		}
		result.usedHeight += topBorderWidth + bottomBorderWidth;
		return result;
	}

	/**
	 * Cuts text, and draw
	 *
	 * @param graphics
	 * @param drawText
	 * @param style
	 * @param minHeight
	 * @param maxHeight
	 * @param width
	 * @param offsetY
	 * @return the used height and the cutting position
	 */
	private static Result drawing(Graphics graphics, String drawText, Style style,int minHeight,int maxHeight, int width,int offsetY) {
		
		Font font = createFont(style, style.getKDFont().getSize());
		if(font==null){
			font = style.getFont();
		}
	    final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
	    final int lineSpacing = Util.pound2Pixel((int) style.getLinespacing());
	    final int wordSpacing = Util.pound2Pixel((int) style.getWordspacing());
	    Graphics g = null;
	    if(graphics != null) {
		//set color and font and so on.
			g = graphics.create(
					style.getPadding().getLeft(),
					style.getPadding().getTop(),
					width, maxHeight);
			g.setColor(style.getFontColor());
			Font f = createFont(style,style.getKDFont().getSize());
			g.setFont(f);
	    }
	    try {
	    //The starting site of per line text
	    int x = 0;
	    int y = fontMetrics.getAscent() + offsetY;
	    // Notice: all the cuttings are index with in 'drawText'
	    int length = drawText.length();
	    // The first char of current line
	    int lineStart = 0;
	    // If Enter is detected, the following text should get to a new line.
	    boolean manualLineBreak = false;
	    // Whether or not only have one line
	    boolean oneLine = true;
	    //Traversing every char
	    for(int i = 0; i < length; i++) {
		int cursorX = 0;
		char ch = drawText.charAt(i);
		int charWidth = fontMetrics.charWidth(ch);
		if (charWidth == 0) {
		    if (ch == '\n') {
			// Manual line break
			cursorX = width + 1;
			manualLineBreak = true;
		    } else {
			// Other zero-width characters keep the current position
			cursorX = x;
		    }
		} else {
		    // x + character width
		    cursorX = x + charWidth;
		}
		if(cursorX > width) {
			int move = i;
			if (manualLineBreak) {
			    // Manual line break
			    drawLineText(g, drawText.substring(lineStart, move),y, style, width,true);//markup draw
			    // Reset manual line break
			    manualLineBreak = false;
				lineStart = move;
		    } else {
				move = PunctuationMuster.cutIndex(move, lineStart, drawText, fontMetrics, wordSpacing, width);
				i = move;
				//To prevent it from exceeding the width, the width of a line is summed up again.
				int count = 0;
				for(int j =0; j < drawText.substring(lineStart,i).length(); j++){
					int charWidth2 = fontMetrics.charWidth(drawText.substring(lineStart,i).charAt(j));
					if(charWidth2 != 0){
						count += charWidth2;
					}
				}
				if(count <= width){
					drawLineText(g, drawText.substring(lineStart, i),y, style, width, false);
					lineStart = i;
				}else{
					drawLineText(g, drawText.substring(lineStart, i - 1),y, style, width, false);
					lineStart = i - 1;
				}
				
			}
			int cutTextPosition = i;
			if(y + fontMetrics.getHeight() + fontMetrics.getDescent() + lineSpacing > maxHeight) {
					if (oneLine && (y + fontMetrics.getDescent() > maxHeight)){
			            return Result.create(maxHeight, 0, length, true);
			    }else{			    		
			    		return Result.create(maxHeight, cutTextPosition, length, false);
			    }
			} else {
			    if (i != length - 1)
				y += lineSpacing;
			    x = 0;
			    cursorX = charWidth;
			    y += (fontMetrics.getHeight() + 1);
			    oneLine = false;
			}
		}
		if (i == length - 1) {
		    // Draw the last line
		    drawLineText(g, drawText.substring(lineStart, length), y, style, width,true);
		}
		if (charWidth > 0) {
		    x = cursorX + wordSpacing;
		}
	    }
	    
	    //Summed up adjustments, can not over the maximum, minimum can not be less than the minimum.
	    y += fontMetrics.getDescent();
		if(y>maxHeight){
			y = maxHeight;
			if (oneLine) return Result.create(y, 0, length, true);
		}
		if(y<minHeight){
			y = minHeight;
		}
	    return Result.create(y,length,length,false);
	    } finally {
	        if (g != null) {
	            g.dispose();
	        }
	    }
	}
	
	private static Font createFont(Style style, int defaultSize) {
		int fontStyle = 0;
		fontStyle += style.isBold()?Font.BOLD:0;
		fontStyle += style.isItalic()?Font.ITALIC:0;
		return KDFont.loadFontFromJAR(style.getFontName(), fontStyle, defaultSize);
	 }

	private static void drawLineText(Graphics g, String drawText, int y, Style style, int width,boolean lastLine){
		if(g != null) {
			Font font = createFont(style, style.getKDFont().getDrawingSize());
			font=g.getFont();
			final FontMetrics fontMetrics = Toolkit.getDefaultToolkit().getFontMetrics(font);
			int wordSpacing = Util.pound2Pixel((int) style.getWordspacing());
			int x=0;
			int[] distribution={wordSpacing,0};
		       
			int countCharLength=0;
			int totalCharLength=0;
			for(int i = 0 ,length = drawText.length(); i < length; i ++){
				char ch = drawText.charAt(i);
				int charWidth = fontMetrics.charWidth(ch);
				if(charWidth!=0){
					countCharLength++;//Include and count spaces.
					totalCharLength += charWidth;	
				}
			}			
			if (style.getHorizontalAlign() == Styles.HorizontalAlignment.CENTER) {
				x = (width - totalCharLength - (countCharLength - 1) * wordSpacing) / 2;
			} else if (style.getHorizontalAlign() == Styles.HorizontalAlignment.RIGHT) {
				x = width  - totalCharLength - (countCharLength - 1) * wordSpacing;//right alignment with word spacing fixed then draw from left
			} 
			if(style.getHorizontalAlign() == Styles.HorizontalAlignment.LEFT || x < 0) {
			    x = 1;
			    if(!lastLine){
					distribution = PunctuationMuster.getWordsSpace(width, totalCharLength, countCharLength);
				}
			}
		
			for(int i = 0 ,length = drawText.length(); i < length; i ++){
				char ch = drawText.charAt(i);
				g.drawString(String.valueOf(ch), x, y);
				if(fontMetrics.charWidth(ch)!=0){
					if (i <= distribution[1]-1){
						x++;
					}
					x += fontMetrics.charWidth(ch) + distribution[0];
			    }		        
	        }
		}		 
		
	}

	
	
	public static class Result
	{
        /**
         * Final used height of the text box
         */
        private int usedHeight;
        /**
         * The cutting position index in the whole text. If it equals the length of the text, there is no cutting. The range is [0, Length of Text]
         */
        private int cutPosition;
        /**
         * Whether or not the text is cut off
         */
        private boolean isCutOff; // cutting XOR full
        /**
         * Whether or not the field should be throw away
         */
        private boolean isThrowAwayField;

        public static Result create(int usedHeight, int cutPosition, int length, boolean isThrowAwayField) {
            Result result = new Result();
            result.usedHeight = usedHeight;
            result.cutPosition = cutPosition;
            result.isCutOff = (cutPosition != length);
            result.isThrowAwayField = isThrowAwayField;
            return result;
        }

        public int getUsedHeight() {
            return this.usedHeight;
        }

        public boolean isTextCutOff() {
            return this.isCutOff;
        }

        public int getCutPosition() {
            return this.cutPosition;
        }

        public boolean isThrowAway() {
            return this.isThrowAwayField;
        }
    };
}
