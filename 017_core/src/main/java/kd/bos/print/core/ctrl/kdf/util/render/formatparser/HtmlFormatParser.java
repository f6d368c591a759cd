/*
 * Converts a string written in a small HTML subset (font with size, color and face; b, i, u, s)
 * into an AttributedString. The string's text is the decoded plain text, and its attributes come
 * from a base Style plus the tags. parse resets the per-call state and then calls buildText.
 * readTags uses getNextSect to split the source into tag and text sections, collecting the plain
 * text and recording each matched tag pair as a range of plain-text offsets. buildStyles turns
 * those ranges into attributes and splits overlapping ranges into disjoint pieces; addDefaultStyle
 * combines each piece with the base style, and buildText applies them. Malformed or unsupported
 * input raises HtmlFormatParseException.
 */
package kd.bos.print.core.ctrl.kdf.util.render.formatparser;

import java.awt.Color;
import java.awt.font.TextAttribute;
import java.text.AttributedString;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.Stack;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.print.core.ctrl.kdf.util.render.util.Tools;
import kd.bos.print.core.ctrl.kdf.util.style.ShareStyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Style;
import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import kd.bos.print.core.ctrl.kdf.util.style.Styles;

/**
 * Parsing state lives in instance fields, so an instance handles one parse at a time; parse resets
 * that state on entry so the instance can be reused.
 */
public class HtmlFormatParser implements IParser {  
	
	/**
	 * getNextSect replaces this with Tools.htmlCode's result on each call, and pos indexes into
	 * that replaced string.
	 */
	private String source;
	/**
	 * Tags whose end tag has been seen, pushed in the order they close, each carrying begin and
	 * end offsets into the plain text.
	 */
	private Stack stackTag;
	private ArrayList indexStyles;
	/**
	 * Plain text gathered from text sections after entity decoding; it becomes the
	 * AttributedString's text.
	 */
	private StringBuilder bufSource;
	/**
	 * Set by getNextSect so readTags knows whether the section just returned was a tag's inner
	 * text or plain text.
	 */
	private boolean isTag = false;
	private int pos=0;
	
	/**
	 * Length of plain text collected so far; a tag records this as its offset when it opens or
	 * closes.
	 */
	private int count;
	private Style style;
		
	public HtmlFormatParser(){
		stackTag = new Stack();
		bufSource = new StringBuilder();
		indexStyles = new ArrayList();
	}
	
	/**
	 * Every field is cleared before a parse; bufSource gets a fresh builder rather than being
	 * emptied.
	 */
	private void prepare(){
		this.source = null;
		this.count = 0;
		this.style = null;
		this.pos = 0;
		this.isTag = false;
		this.stackTag.clear();
		this.bufSource = new StringBuilder();
		this.indexStyles.clear();
	}
	
	@Override  
    public AttributedString parse(String source, Style style) {
		this.prepare();
        this.source = source;
        this.style = style;
        
        // Null or blank input yields null, as does input made only of tags (see buildText).
        if(null == this.source || this.source.trim().length() == 0){
        	return null;
        }
        
        return this.buildText();
	}	
	
	//分析Tag，构造属性，返回分析后的字符串
	private void readTags(){
		// Tags waiting for their end tag; the most recent one must close first, so crossed nesting
		// such as <b><i></b></i> fails with a mismatch error.
		Stack openTags = new Stack();		
		IndexTag tag = null;
		while(this.hasNext()){
			String sect = this.getNextSect();
			if(isTag){
				// The offset is the plain-text length so far, not a source position, so every
				// range indexes the decoded text.
				tag = new IndexTag(sect,count);

				if(tag.isEndTag()){ //如果是结束标签
					IndexTag openTag = openTags.isEmpty() ? null : (IndexTag)openTags.pop();
					if(openTag == null){
						throw new HtmlFormatParseException(ResManager.loadKDString("源文本中有HTML语法错误，标签\"", "HtmlFormatParser_0", "bos-print-core", new Object[0]) + tag.getTagName() + ResManager.loadKDString("\"尚未开始就已经结束", "HtmlFormatParser_1", "bos-print-core", new Object[0]));
					}
					if(!openTag.getTagName().equals(tag.getTagName())){
						throw new HtmlFormatParseException(ResManager.loadKDString("源文本中有HTML语法错误，标签\"", "HtmlFormatParser_0", "bos-print-core", new Object[0]) + openTag.getTagName() + ResManager.loadKDString("\"与结束标签\"", "HtmlFormatParser_2", "bos-print-core", new Object[0]) + tag.getTagName() + ResManager.loadKDString("\"不匹配", "HtmlFormatParser_3", "bos-print-core", new Object[0]));
					}
					// Ranges are half-open and end where the end tag appears. Example: in
					// "a<b>cd</b>e", <b> is seen at count 1 and </b> at count 3, so b covers "cd"
					// in "acde".
					openTag.setEndIndex(tag.getBeginIndex());
					// Inner tags close first, so they are pushed before their enclosing tags and
					// popped after them in buildStyles.
					stackTag.push(openTag);
				}
				else{
					openTags.push(tag);
				}														
			}
			else{
				bufSource.append(sect);
				// count grows by the decoded length, which keeps offsets aligned with bufSource.
				count += sect.length();
			}
		}
		
		if(! openTags.isEmpty()){
			throw new HtmlFormatParseException(ResManager.loadKDString("源文本中有HTML语法错误，未结束标签数目：", "HtmlFormatParser_4", "bos-print-core", new Object[0]) + openTags.size());
		}
	}	
	
	//依据标签设置属性
	private void buildStyles(){
		IndexAttributes attris;
		LinkedList styleList = new LinkedList();
		// Each closed tag becomes one IndexAttributes over its range; tag names are already
		// lowercased, so <B> and <b> take the same branch.
		while(false == stackTag.isEmpty()){            
            IndexTag tag;            
            tag = (IndexTag)stackTag.pop(); 
            StyleAttributes styleAttris = Styles.getEmptySA();  
            if(tag.getTagName().equals("font")){
            	String strSize = tag.getAttribute("size");
            	if(null != strSize && strSize.trim().length() > 0){
            		try{
            			// A size that is not a whole integer is rethrown with the original
            			// exception as cause.
            			int iSize = Integer.parseInt(strSize);
            			styleAttris.setFontSize(iSize);
            		}
            		catch(Exception err){
            			throw new HtmlFormatParseException(ResManager.loadKDString("HTML语法错误，Font节点的size属性必须是数字", "HtmlFormatParser_5", "bos-print-core", new Object[0]) ,err);
            		}
            	}
            	
            	String strColor = tag.getAttribute("color");
            	if(null != strColor && strColor.trim().length() > 0){
            		styleAttris.setFontColor(this.parseColor(strColor));
            	}
            	
            	String strFace = tag.getAttribute("face");
            	if(null != strFace && strFace.trim().length() > 0){
            		styleAttris.setFontName(strFace.trim());
            	}
            }
            else if(tag.getTagName().equals("b")){
            	styleAttris.setBold(true);
            }
            else if(tag.getTagName().equals("i")){
            	styleAttris.setItalic(true);
            }
            else if(tag.getTagName().equals("u")){
            	styleAttris.setUnderline(true);
            }
            else if(tag.getTagName().equals("s")){
            	styleAttris.setStrikeThrough(true);
            }
            else{
            	// Any tag other than font, b, i, u and s aborts the parse.
            	throw new HtmlFormatParseException(ResManager.loadKDString("发现不支持的标签：", "HtmlFormatParser_6", "bos-print-core", new Object[0]) + tag.getTagName());
            }
            attris = new IndexAttributes(styleAttris, tag.getBeginIndex(), tag.getEndIndex());            
            styleList.add(attris);
        }
        ArrayList listAttrises = new ArrayList();
        //处理交叉的属性范围，采用NonOrthogonal方式消除交叉
        while(!styleList.isEmpty()){
        	attris = (IndexAttributes)styleList.removeFirst();
        	int endIndex = styleList.size();
        	int i=0;
        	for(i=0;i<endIndex;i++){
        		IndexAttributes tempAttris =(IndexAttributes)styleList.get(i);
        		IndexAttributes[] arrayAttris = this.reGroupStyles(attris,tempAttris);
        		if(arrayAttris == null){
        			continue;
        		}
        		int j=0;
        		for(j=0;j<arrayAttris.length;j++){
        			if(arrayAttris[j] != null){
        				styleList.addLast(arrayAttris[j]);
        			}
        		}
        		// Index i still points at the partner because the pieces were appended after it.
        		styleList.remove(i);
        		break;
        	}
        	// i equals endIndex only when the loop finished without a break, meaning no overlap
        	// was found.
        	if(i==endIndex){
        		listAttrises.add(attris);
        	}
        }
        //处理默认的属性
        this.addDefaultStyle(listAttrises);
	}
	
	//增加默认的文本属性
	private void addDefaultStyle(ArrayList listAttrises){
            
        // In Styles.getStyle, the base style from parse is listed after each piece's own
        // attributes.
        ShareStyleAttributes defStyle = this.style;
        //利用Attribute之间的父子关系动态设置其父亲Attribute，即继承关系
        for(int i=0;i<listAttrises.size();i++){
        	IndexAttributes ia = (IndexAttributes)listAttrises.get(i);
        	IndexStyle isTemp = new IndexStyle(
        			Styles.getStyle(new ShareStyleAttributes[] {ia.getAttris(),defStyle}),
        			ia.getBeginIndex(),
        			ia.getEndIndex());
        	this.indexStyles.add(isTemp);
        }		
	}
	
	
	// 重组两个属性的关系
	// 如果有交叉，返回一个数组，索引1代表交集的Attributes,然后根据数组内容可以生成最终的属性列表。
	private IndexAttributes[] reGroupStyles(IndexAttributes iaMain,
			IndexAttributes iaNext) {
		// Because ranges are half-open, touching ranges such as [0,2) and [2,4) do not overlap. An
		// empty range lying strictly inside another still counts as overlapping and splits it.
		if (iaMain.getBeginIndex() >= iaNext.getEndIndex()
				|| iaMain.getEndIndex() <= iaNext.getBeginIndex()) {
			return null;
		}

		// Slot 0 holds the part before the overlap, slot 1 the merged overlap and slot 2 the part
		// after; slots 0 and 2 stay null when there is nothing there.
		IndexAttributes[] attris = new IndexAttributes[3];

		// 首先处理包含关系
		if (iaMain.getEndIndex() >= iaNext.getEndIndex()
				&& iaMain.getBeginIndex() <= iaNext.getBeginIndex()) {

			// When iaMain encloses iaNext they swap, so the enclosed range's attributes are listed
			// first in the merge. Example: b [0,6) around i [2,4) yields b [0,2), i+b [2,4), b
			// [4,6).
			IndexAttributes temp = iaMain;
			iaMain = iaNext;
			iaNext = temp;
		}

		// iaMain与iaNext 相交，下面计算相交的属性
		int newBeginIndex = (iaMain.getBeginIndex() > iaNext.getBeginIndex()) ? iaMain
				.getBeginIndex()
				: iaNext.getBeginIndex();
		// The overlap runs from the later begin to the earlier end.
		int newEndIndex = (iaMain.getEndIndex() < iaNext.getEndIndex()) ? iaMain
				.getEndIndex()
				: iaNext.getEndIndex();

		ShareStyleAttributes sa = Styles
				.mergeSSA(new ShareStyleAttributes[] { iaMain.getAttris(),
						iaNext.getAttris() });
		IndexAttributes ia = new IndexAttributes(sa,newBeginIndex,newEndIndex);
		attris[1] = ia;

		// The leading piece comes from whichever range starts earlier; with equal begins, neither
		// branch creates one.
		if (iaMain.getBeginIndex() < iaNext.getBeginIndex()) {
			if (iaMain.getBeginIndex() < newBeginIndex) {
				attris[0] = new IndexAttributes(iaMain.getAttris(),iaMain.getBeginIndex(),newBeginIndex);
			}
		} else {
			if (iaNext.getBeginIndex() < newBeginIndex) {
				attris[0] = new IndexAttributes(iaNext.getAttris(),iaNext.getBeginIndex(),newBeginIndex);
			}
		}

		// Likewise, the trailing piece comes from whichever range ends later.
		if (iaMain.getEndIndex() > iaNext.getEndIndex()) {
			if (iaMain.getEndIndex() > newEndIndex) {
				attris[2] = new IndexAttributes(iaMain.getAttris(), newEndIndex,iaMain.getEndIndex());
			}
		} else {
			if (iaNext.getEndIndex() > newEndIndex) {
				attris[2] = new IndexAttributes(iaNext.getAttris(), newEndIndex,iaNext.getEndIndex());
			}
		}
		return attris;
	}
	
	private AttributedString buildText(){
		this.readTags();
		// Input such as "<b></b>" leaves no plain text and returns null before any styles are
		// built.
		if(this.bufSource.length() == 0){
			return null;
		}
		this.buildStyles();
		// The base style is applied over the whole text first. The per-range values added below
		// replace it on their ranges, because AttributedString keeps the last value set for an
		// attribute at each position.
		AttributedString as = new AttributedString(this.bufSource.toString());

		// 添加默认文本属性
		as.addAttribute(TextAttribute.FONT, style.getKDFont());
		if (style.isUnderline()) {
			as.addAttribute(TextAttribute.UNDERLINE,
					TextAttribute.UNDERLINE_ON);
		}
		if (style.isStrikeThrough()) {
			as.addAttribute(TextAttribute.STRIKETHROUGH,
					TextAttribute.STRIKETHROUGH_ON);
		}
		if(style.getFontColor() != null){
			as.addAttribute(TextAttribute.FOREGROUND, style
					.getFontColor());
		}
			
		for (int i = 0; i < this.indexStyles.size(); i++) {
			// 添加HTML文本中设置的属性
			IndexStyle is = (IndexStyle) indexStyles.get(i);
			// Empty ranges come from tags with nothing between them. They are skipped because
			// AttributedString rejects a begin index that is not below the end index.
			if (is.getBeginIndex() >= is.getEndIndex()) {
				continue;
			}
			// Ranges only switch underline and strikethrough on; a range without them keeps
			// whatever the whole-text defaults set.
			if (is.getStyle().isUnderline()) {
				as.addAttribute(TextAttribute.UNDERLINE,
						TextAttribute.UNDERLINE_ON, is.getBeginIndex(), is
								.getEndIndex());
			}
			if (is.getStyle().isStrikeThrough()) {
				as.addAttribute(TextAttribute.STRIKETHROUGH,
						TextAttribute.STRIKETHROUGH_ON, is.getBeginIndex(),
						is.getEndIndex());
			}		
			if(is.getStyle().getFontColor() != null){
				as.addAttribute(TextAttribute.FOREGROUND, is.getStyle()
						.getFontColor(), is.getBeginIndex(), is.getEndIndex());
			}
			// The font is set on every range because each piece's style already combines the tag
			// attributes with the base style.
			as.addAttribute(TextAttribute.FONT, is.getStyle().getKDFont(), is
					.getBeginIndex(), is.getEndIndex());
		}
		return as;
	}
	
	private String getNextSect(){
		source = Tools.htmlCode(source);
		String strResult;
		if(source.startsWith("<",pos)){
			isTag = true;
			int tagEndIndex =source.indexOf('>', pos);
			if(tagEndIndex < 0){
				throw new HtmlFormatParseException(ResManager.loadKDString("发现未结束的HTML标签，段起始位置：", "HtmlFormatParser_7", "bos-print-core", new Object[0]) + pos);
			}
			// A second '<' before the closing '>' is rejected as a syntax error.
			int tagIndex =source.indexOf('<', pos+1);
			if(tagIndex > 0){
				if(tagEndIndex >= tagIndex ){
					throw new HtmlFormatParseException(ResManager.loadKDString("输入的源字符串中有HTML语法错误，段起始位置为：", "HtmlFormatParser_8", "bos-print-core", new Object[0]) + pos);
				}
			}
			// This returns the tag's inner text without the brackets, for example "font size=3"
			// from "<font size=3>".
			strResult = source.substring(pos + 1, tagEndIndex);			
			pos = tagEndIndex + 1;
		}
		else{
			isTag = false;
			int endIndex = source.indexOf('<', pos);
			if(endIndex < 0){
				endIndex = source.length();
			}
			int endTagIndex = source.indexOf('>', pos);
			// A '>' appearing in plain text before the next '<' or the end is treated as a syntax
			// error.
			if(endTagIndex >= 0 && endTagIndex <= endIndex){
				throw new HtmlFormatParseException(ResManager.loadKDString("输入的源字符串中有HTML语法错误，段起始位置为：", "HtmlFormatParser_8", "bos-print-core", new Object[0]) + pos);
			}
			strResult = source.substring(pos, endIndex);
			//先解码，给给定的原始字符串进行解码
			strResult = Tools.htmlDecode(strResult);
			pos = endIndex;
		}		
		return strResult;
	}
	
	private boolean hasNext(){
		return pos < source.length();
	}
	
	
	
	/**
	 * The expected form is #rrggbb: characters 1-2, 3-4 and 5-6 are read as hex, so "#00ff99"
	 * gives red 0, green 255, blue 153. The first character is not checked and anything after the
	 * seventh is ignored. A short string or a non-hex digit raises HtmlFormatParseException.
	 */
	private Color parseColor(String strColor){
		Color color = null;
		try{
			String strR = strColor.substring(1, 3);
			String strG = strColor.substring(3, 5);
			String strB = strColor.substring(5, 7);
			color = new Color(Integer.parseInt(strR, 16),Integer.parseInt(strG, 16), Integer.parseInt(strB, 16));
		}
		catch(Exception err){
			throw new HtmlFormatParseException(ResManager.loadKDString("输入的颜色表达式不合法，正确格式如：#00ff99", "HtmlFormatParser_9", "bos-print-core", new Object[0]),err);
		}
		return color;
	}

	/**
	 * Holds a tag's trimmed inner text and the plain-text offsets where it opens and closes;
	 * endIndex stays -1 until setEndIndex is called.
	 */
	static final class IndexTag{
		
		private String strTag;
		private int beginIndex =-1;
		private int endIndex =-1;
		
		public IndexTag(String tag,int iPos){
			this.strTag = tag.trim();
			this.beginIndex = iPos;
		}
		
		/**
		 * End tags drop the leading slash. For other tags, the name runs up to the first space, so
		 * "font color=#ff0000" gives "font". Names are lowercased.
		 */
		public String getTagName(){
			if(this.isEndTag()){
				return strTag.substring(1).toLowerCase();
			}
			
			int nameEnd = strTag.indexOf(" "); //假定名字与属性之间是空格
			if(nameEnd < 0){
				nameEnd = strTag.length();
			}			
			return strTag.substring(0, nameEnd).toLowerCase();		
		}
		
		/**
		 * Finds "item=" after position 0 and reads up to the next space, stripping the first and
		 * last characters when the value starts with a quote. Example: font size="3" reads "\"3\""
		 * and returns 3. Returns null when the attribute is absent.
		 */
		public String getAttribute(String item){
			String strResult = null;
			int itemPos = strTag.indexOf(item + "=");
			if (itemPos > 0) {
				int beginIndex = strTag.indexOf("=", itemPos) + 1;
				int endIndex = strTag.indexOf(" ", beginIndex + 1);
				if (endIndex < 0) {
					endIndex = strTag.length();
				}
				strResult = strTag.substring(beginIndex, endIndex);
				if (strResult.startsWith("\"") || strResult.startsWith("'")) {
					strResult = strResult.substring(1, strResult.length() - 1);
				}
			}
			return strResult;
		}
		
		public int getBeginIndex(){
			return this.beginIndex;
		}
		
		public String getStrTag(){
			return this.strTag;
		}

		public boolean isEndTag(){
			return strTag.startsWith("/");
		}

		/**
		 * @return the endIndex
		 */
		public int getEndIndex() {
			return endIndex;
		}

		/**
		 * @param endIndex the endIndex to set
		 */
		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}

		/**
		 * @param beginIndex the beginIndex to set
		 */
		public void setBeginIndex(int beginIndex) {
			this.beginIndex = beginIndex;
		}
	}	
	
	/**
	 * A final, non-overlapping piece of text together with its fully combined Style.
	 */
	static final class IndexStyle{
				
		private Style style;
		private int beginIndex;
		private int endIndex;
		
		public IndexStyle(Style style,int iBegin,int iEnd){
			this.style = style;
			this.beginIndex = iBegin;
			this.endIndex = iEnd;
		}
		
		public IndexStyle(IndexAttributes ia){
			this.beginIndex = ia.getBeginIndex();
			this.endIndex = ia.getEndIndex();
			this.style = Styles.getStyle(new ShareStyleAttributes[]{ia.getAttris()});
		}
		
		/**
		 * @return the beginIndex
		 */
		public int getBeginIndex() {
			return beginIndex;
		}
		/**
		 * @return the endIndex
		 */
		public int getEndIndex() {
			return endIndex;
		}

		public Style getStyle(){
			return this.style;
		}
	}
	
	/**
	 * A text range carrying only its tags' attributes, or the attributes merged from overlapping
	 * tags, before the base style is added.
	 */
	static final class IndexAttributes {
		private ShareStyleAttributes attris;	
		private int beginIndex;
		private int endIndex;
		
		public IndexAttributes(ShareStyleAttributes attris,int iBegin,int iEnd){
			this.attris = attris;			
			this.beginIndex = iBegin;
			this.endIndex = iEnd;
		}
		
		public ShareStyleAttributes getAttris(){
			return this.attris;
		}
		/**
		 * @return the beginIndex
		 */
		public int getBeginIndex() {
			return beginIndex;
		}
		/**
		 * @return the endIndex
		 */
		public int getEndIndex() {
			return endIndex;
		}

		/**
		 * @param beginIndex the beginIndex to set
		 */
		public void setBeginIndex(int beginIndex) {
			this.beginIndex = beginIndex;
		}

		/**
		 * @param endIndex the endIndex to set
		 */
		public void setEndIndex(int endIndex) {
			this.endIndex = endIndex;
		}

		/**
		 * @param attris the attris to set
		 */
		public void setAttris(ShareStyleAttributes attris) {
			this.attris = attris;
		}
		
	}
	
	/**
	 * Unchecked, so syntax, nesting, attribute and unsupported-tag errors all reach parse's caller
	 * without a throws clause.
	 */
	public static final class HtmlFormatParseException extends RuntimeException {
		private static final long serialVersionUID = -906990374015580427L;

		public HtmlFormatParseException() {
		}
		
		public HtmlFormatParseException(String message) {
			super(message);
		}
		
		public HtmlFormatParseException(String message, Throwable cause) {
			super(message, cause);
		}
		
		public HtmlFormatParseException(Throwable cause) {
			super(cause);
		}
	}

}
