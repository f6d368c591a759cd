/*
 * Builds a print page model from print metadata and loads the controls placed on it. parseModel
 * calls parsePage(PrintMetadata), which takes its size from the first PrintFormAp, less the
 * margins, and its footer height from the first Footer. It then calls loadContainer to turn each
 * root item into a report object through parseObject and add it to the page. loadContainer is also
 * called with no metadata to fill a container, such as a layout grid cell, from a control's
 * children; in that case a composite container decides where each object goes. The style cache
 * inherited from the base reader is shared by page styling and object parsing.
 */
package com.dornemex.bos.ctrl.reportone.r1.print.designer.model.io;

import kd.bos.print.core.ctrl.kdf.util.style.StyleAttributes;
import com.dornemex.bos.ctrl.reportone.r1.common.R1Exception;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.data.IR1DataManager;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.element.ICompositeContainer;
import kd.bos.print.core.model.designer.common.IContainer;
import kd.bos.print.core.model.designer.common.IReportObject;
import kd.bos.print.core.model.designer.IR1Page;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.ReportModel;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.AbstractR1XmlReader;
import com.dornemex.bos.ctrl.reportone.r1.common.designercore.model.io.IR1XmlRecursiveReader;
import kd.bos.print.core.ctrl.reportone.r1.print.common.R1PrintInfo;
import kd.bos.print.core.ctrl.reportone.r1.print.common.headfooter.HeaderOrFooterModel;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.data.R1PrintDataManager;
import kd.bos.print.core.model.designer.R1PrintPage;
import kd.bos.print.core.ctrl.reportone.r1.print.designer.model.R1PrintModelHelper;

import java.util.Iterator;
import java.util.Optional;
import java.util.stream.Stream;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.metadata.form.PrintFormAp;
import kd.bos.metadata.form.PrintMetadata;
import kd.bos.metadata.print.control.BaseContainer;
import kd.bos.metadata.print.control.BaseControl;
import kd.bos.metadata.print.control.Footer;

import org.jdom.Element;

/**
 * 打印设计xml解析器
 *
 */
public class R1PrintXmlReader extends AbstractR1XmlReader
{
	private static final Log log = LogFactory.getLog(R1PrintXmlReader.class);
	
	/**
	 * 创建页面
	 */
	public IR1Page createPage()
	{
		// The fallback page when no print form control exists, and the base that
		// parsePage(PrintFormAp) resizes when one does; the print info stored under "pi" starts
		// out as a new default instance.
		IR1Page page = new R1PrintPage();
		
		// 默认页面宽高
		page.setWidthLom(1720);
		page.setHeightLom(2470);
		page.setExtendProperty("pi", new R1PrintInfo()); // 创建默认打印信息
		
		return page;
	}

	public IR1DataManager createDataManager()
	{
		return new R1PrintDataManager();
	}
	
	protected void parseModel(ReportModel model, PrintMetadata meta) throws R1Exception
	{
		// The page is built and set on the model before anything else reads it.
		IR1Page page = parsePage(meta);
		model.setPage(page);
		
		if (!((R1PrintPage)page).isHeightSyncFromPaper())
		{
		}
	}

	private IR1Page parsePage(PrintMetadata meta) throws R1Exception
	{
		PrintFormAp printFormAp = null;
		// Only the first PrintFormAp counts; if there is none, printFormAp stays null and the page
		// keeps the createPage defaults.
		for (BaseControl<?> child : meta.getItems())
		{
			if (child instanceof PrintFormAp)
			{
				printFormAp = (PrintFormAp) child;
				break;
			}
		}
		
		IR1Page page = parsePage(printFormAp);
		// The footer height is set only when a Footer item exists, and the first one wins; its
		// height goes through toString and then parseToInt.
		Stream<BaseControl<?>> footerStream = meta.getItems().stream().filter(item -> item instanceof Footer);
		Optional<BaseControl<?>> footerOpt = footerStream.findFirst();
		if(footerOpt.isPresent()){
			page.setFooterHeight(parseToInt(footerOpt.get().getHeight().toString()));
		}
		
		// Root controls go straight onto the page, because no composite container is passed.
		loadContainer(this, null, null, page, meta);
		
		return page;
	}

	@Override
	protected void parseOthers(ReportModel model, PrintMetadata meta) throws R1Exception
	{
		// Print info is read from the metadata and attached to the model, apart from the page
		// structure.
		R1PrintInfo info = R1PrintInfo.readFromMeta(meta);
		R1PrintModelHelper.setPrintInfo(model, info);
	}
	
	//panel load object
	public void loadContainer(IR1XmlRecursiveReader reader, BaseContainer<?> node, ICompositeContainer compositeContainer,
		IContainer container,PrintMetadata meta) throws R1Exception
	{
		Iterator<?> it = null;
		// Metadata takes precedence over the node; when meta is null, node must be non-null and
		// its children are iterated instead.
		if(meta != null){
			it = meta.getRootItems().iterator();
		}else{
			it = (node.get()).iterator();
		}
		
		while (it.hasNext())
		{
			BaseControl<?> child = (BaseControl<?>) it.next();			
			// Controls for which parseObject returns null are skipped silently.
			IReportObject ro = parseObject(reader, (BaseControl<?>) child,
				getStyleCache() ,meta);
			if (ro != null)
			{
				// With no composite container, each object is added directly; with one, such as a
				// grid, the composite places the object, with the container (for example a cell)
				// as the target.
				if (compositeContainer == null)
					container.addChild(ro, null);
				else
					compositeContainer.addChild(container, ro);				
			}
		}
	}
	
	private IR1Page parsePage(PrintFormAp pageAp)
	{
		R1PrintPage page = (R1PrintPage) createPage();
		
		if (pageAp != null)
		{
			page.setId(pageAp.getId());
			// 计算实际打印区域宽高
			int width =parseToInt(pageAp.getWidth().toString()) - parseToInt(pageAp.getMarginLeft().toString()) - parseToInt(pageAp.getMarginRight().toString());
			int height  =parseToInt(pageAp.getHeight().toString()) - parseToInt(pageAp.getMarginTop().toString()) - parseToInt(pageAp.getMarginBottom().toString());
			page.setWidthLom(width);
			page.setHeightLom(height);
						
			//设置页面默认样式
			String styleKey = "0";
			// The page style comes from the cache entry "0"; if that entry is missing, the page
			// keeps its default style.
			StyleAttributes sa = getStyleCache().getStyle(styleKey);
			if(sa != null){
				page.setStyleAttribute(sa);
			}
			
		}		
		
		return page;
	}
	
	/**
	 * 解析页眉页脚
	 * @param nodeParent 父节点
	 * @param name 页眉或页脚节点名
	 * @return 页眉页脚模型
	 */
    private HeaderOrFooterModel loadHeaderOrFooterModel(Element nodeParent,String name)
    {
    	HeaderOrFooterModel model = new HeaderOrFooterModel();
    	Element element = nodeParent.getChild(name);
    	if(element != null)
    	{
	    	model.setHeightLom(Integer.parseInt(element.getAttributeValue("height")));
	    	model.setLeft(element.getChild("Left").getTextTrim());
			model.setCenter(element.getChild("Center").getTextTrim());
			model.setRight(element.getChild("Right").getTextTrim());
    	}

		return model;
    }
}
