/*
 * Backs a font management form: it fills the tenant and ISV fields on load, reads the font name
 * from each file uploaded to the attachment panel, and on save copies the record's stored font
 * attachments into KDFont's font directory. Upload and remove events keep the "fontname" field in
 * step with the panel. afterDoOperation finds attachments by the record's primary key and the bill
 * type bos_fontmanagement. Each file name is checked against the directory before anything is
 * written.
 */
package kd.bos.form.plugin.print;

import com.dornemex.bos.ctrl.swing.KDFont;

import java.awt.Font;
import java.awt.FontFormatException;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.EventObject;
import java.util.Map;
import java.util.Set;

import kd.bos.base.AbstractBasePlugIn;
import kd.bos.cache.CacheFactory;
import kd.bos.cache.TempFileCache;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.fileservice.FileServiceFactory;
import kd.bos.form.control.AttachmentPanel;
import kd.bos.form.control.events.UploadEvent;
import kd.bos.form.control.events.UploadListener;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.isv.ISVService;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

public class ManageFontsPlugin extends AbstractBasePlugIn implements UploadListener
{
  private static final Log log = LogFactory.getLog(ManageFontsPlugin.class);
  private static final String ATTACHMENT_PANEL = "fontattachment";

  @Override
  public void registerListener(EventObject e)
  {
    super.registerListener(e);
    // The cast assumes the form has an attachment panel keyed fontattachment; uploads and removals
    // on it are then routed to upload and remove below.
    AttachmentPanel panel = (AttachmentPanel)getView().getControl("fontattachment");
    panel.addUploadListener(this);
  }

  @Override
  public void afterBindData(EventObject e)
  {
    super.afterBindData(e);

    getModel().setValue("isv", ISVService.getISVInfo().getName());

    getModel().setValue("tenantid", RequestContext.get().getTenantId());

    // Clears the changed flag so the values filled in just above are not treated as user edits.
    getModel().setDataChanged(false);
  }

  public void upload(UploadEvent e) {
    // A null event and a null URL array give the same error notification and stop without touching
    // the model.
    if (null == e) {
      getView().showErrorNotification(
        ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ManageFontsPlugin_0", "bos-form-business", new Object[0]));
      return;
    }

    Object[] args = e.getUrls();
    if (null == args) {
      getView().showErrorNotification(
        ResManager.loadKDString("文件上传失败，请确认文件服务器zk配置是否正确！", "ManageFontsPlugin_0", "bos-form-business", new Object[0]));
      return;
    }

    for (Object arg : args) {
      Map argMap = (Map)arg;
      String url = (String)argMap.get("url");
      // Each uploaded URL points into the temporary file cache; try-with-resources closes its
      // stream after the font is read.
      TempFileCache cache = CacheFactory.getCommonCacheFactory().getTempFileCache();
      try (InputStream input = cache.getInputStream(url))
      {
        // With several uploads, each one overwrites "fontname", so only
        // the last readable font is kept.
        Font f = Font.createFont(Font.TRUETYPE_FONT, input);
        getModel().setValue("fontname", f.getName());
      } catch (FontFormatException e1) {
        // A file that is not a readable TrueType font is only logged, so fontname keeps its
        // earlier value.
        log.error(e1.getMessage());
      } catch (IOException e1) {
        log.error(e1.getMessage());
      }
    }
  }

  public void remove(UploadEvent e) {
    Object[] urls = e.getUrls();
    // Nothing changes when no URL is reported; removing any file clears fontname, whichever file
    // it was.
    if ((null == urls) || (urls.length == 0)) {
      return;
    }

    getModel().setValue("fontname", "");
  }

  @Override
  public void afterDoOperation(AfterDoOperationEventArgs afterDoOperationEventArgs) {
    super.afterDoOperation(afterDoOperationEventArgs);
    // Only the save operation copies fonts; other operation keys have no effect here.
    if (afterDoOperationEventArgs.getOperateKey().equals("save")) {
      DynamicObject dataEntity = getModel().getDataEntity();
      String tempFontDir = KDFont.getFontFilesDir();
      Set<String> fileNames = KDFont.getFontFileNames();
      // A record without a primary key gives a null innerId, so the filter compares FInterID with
      // null.
      String innerId = dataEntity.getPkValue() == null ? null : dataEntity.getPkValue().toString();

      QFilter[] attachmentFilters = { new QFilter("FInterID", "=", innerId), new QFilter("FBillType", "=", "bos_fontmanagement") };

      Map<Object, DynamicObject> dynColl = BusinessDataServiceHelper.loadFromCache("bos_attachment", attachmentFilters);

      for (Map.Entry attachmentEntry : dynColl.entrySet())
      {
        DynamicObject attachmentObj = (DynamicObject)attachmentEntry.getValue();
        if ((attachmentObj == null) || 
          (attachmentObj.get("FAttachmentName") == null) || 
          (attachmentObj.get("FFileId") == null)) {
          continue;
        }
        String name = attachmentObj.get("FAttachmentName").toString();
        String path = attachmentObj.get("FFileId").toString();

        // A name already in KDFont's file-name set is skipped before download, so that font is not
        // fetched again.
        if (fileNames.contains(name)) {
          continue;
        }
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole attachment is downloaded into memory first, then written out from the byte
        // array.
        FileServiceFactory.getAttachmentFileService().download(path, bos, "");
        ByteArrayInputStream inputStream = new ByteArrayInputStream(bos.toByteArray());
        try
        {
          String tempJARFontPath = tempFontDir + File.separatorChar + name;
          File tempFontFile = new File(tempJARFontPath);
          // Names such as ../x that resolve outside the font directory are logged and skipped, and
          // the loop continues.
          if (!isInsideDir(tempFontDir, tempFontFile)) {
            log.error("打印 ：字体文件名无效:" + name);
            continue;
          }
          // If the file already exists, only an error line is logged; the stream below still opens
          // it and replaces its contents.
          if (!tempFontFile.createNewFile()) {
            log.error("创建失败！");
          }
          FileOutputStream fos = new FileOutputStream(tempFontFile);
          Throwable primaryError = null;
          try {
            byte[] bytes = new byte[1024];
            int index = 0;
            // Copies 1024 bytes at a time; read returns -1 once the array is exhausted.
            while ((index = inputStream.read(bytes)) != -1) {
              fos.write(bytes, 0, index);
              fos.flush();
            }
          } catch (Throwable writeError) {
            primaryError = writeError; throw writeError;
          }
          finally {
            // Closes the stream; when writing failed, a close failure is attached to the write
            // error as suppressed, so the write error is the one thrown.
            if (fos != null) if (primaryError != null) try { fos.close(); } catch (Throwable closeError) { primaryError.addSuppressed(closeError); } else fos.close(); 
          }
          log.info("打印 ： 已成功将" + name + "写入字体目录 :" + tempJARFontPath);
        }
        catch (IOException e) {
          log.error("打印 ：将" + name + "写入字体目录失败:" + e);
        }
      }
    }
  }

  /**
   * Compares canonical paths, which resolve .. and symbolic links. Appending a separator keeps a
   * sibling such as /fonts2/a.ttf from matching the base /fonts, while /fonts/a.ttf matches the
   * prefix /fonts/.
   */
  private static boolean isInsideDir(String dir, File file) throws IOException {
    String base = new File(dir).getCanonicalPath();
    String prefix = base.endsWith(File.separator) ? base : base + File.separator;
    return file.getCanonicalPath().startsWith(prefix);
  }
}
