/*
 * Fetches image bytes from a local path, an http or https address, or the image file service, and
 * turns bytes into an Image. getImage reads a local file through getImageByteContent and calls
 * makeImage only when bytes came back. getImageByUrl sends http and https addresses to
 * readImageFromNet and everything else to the file service through download.
 */
package kd.bos.print.service.util;

import java.awt.Image;

import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.ctrl.kdf.util.BMPReader;
import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.ImageIcon;

import kd.bos.fileservice.FileServiceFactory;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.util.EncryptUtils;
import kd.bos.util.StringUtils;

import org.apache.http.util.ByteArrayBuffer;

public class ImageUtil {
	private static final Log log = LogFactory.getLog(ImageUtil.class);

	public static Image getImage(String path) {
		Image image = null;
		byte[] bytes = getImageByteContent(path);
		if (bytes != null && bytes.length > 0) {
			image = makeImage(bytes);
		}
		return image;
	}

	public static final Image makeImage(byte[] data) {
		// Data starting with the bytes 0x42 0x4D is decoded by BMPReader; anything else is left to
		// ImageIcon.
		if (data.length > 1 && data[0] == 0x42 && data[1] == 0x4D){
			return BMPReader.loadBitMap(data);
		}else{
			return new ImageIcon(data).getImage();

		}
	}

	public static byte[] getImageByteContent(String path) {
		if (!StringUtils.isBlank(path)) {
			String filePath = path;
			if (path.startsWith("file://")) {
				filePath = path.substring(7);
			}

			InputStream in = null;
			byte[] content = null;
			// Never returns null: a blank path, a missing file or a read error all give an empty
			// array, which getImage treats as no image.
			try {
				in = new FileInputStream(new File(filePath));
				content = StreamUtil.readInputStream(in);
				return content;
			} catch (FileNotFoundException e) {
				log.error("The file below is not found: "+ filePath, e);
				return new byte[0];
			} catch (IOException e1) {
				log.error("Read Picture I/O error.", e1);
			} finally {
				if (in != null) {
					try {
						in.close();
					} catch (IOException e) {
						log.error("Read Picture I/O error.", e);
					}
				}
			}
		}

		return new byte[0];
	}
	
	public static byte[] getImageByUrl(String imageUrl){
		byte[] result = null;
		if(imageUrl.startsWith("http:") || imageUrl.startsWith("https:")){
			try {
				result = readImageFromNet(imageUrl);
				
			} catch (IOException e) {
				
				// The error is logged rather than thrown, so the result stays null.
				log.error("打印-无法下载图片 :" + imageUrl + ", 原因: " + e.getCause());
				
			}
		}else{
			result = download(imageUrl);
		}
		return result;
	}

	private static byte[] download(String imageUrl) {
		try{
			// The string is decrypted first. If decryption fails, the exception is dropped and the
			// string is used as it came.
			imageUrl = EncryptUtils.decrypt(imageUrl);
		} catch (Exception e) {
		}
		String newUrl = imageUrl;
		// A version parameter and everything after it are cut off, so a/b.png?v=3 becomes a/b.png.
		// The cut only happens when the marker is not at position 0.
		if(newUrl.indexOf("?v=")>0){
			newUrl = newUrl.substring(0, newUrl.indexOf("?v="));
		}
		if(newUrl.indexOf("&v=")>0){
			newUrl = newUrl.substring(0, newUrl.indexOf("&v="));
		}
		byte[] byteImage = null;
		try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
			FileServiceFactory.getImageFileService().download(newUrl, bos, null);
			byteImage = bos.toByteArray();
		} catch (IOException e) {
			// A download failure is logged and null is returned.
			log.error("打印-无法下载图片.", e);
		}
		return byteImage;
	}
	

	public static byte[] readImageFromNet(String fullUrl) throws IOException {
        // 网络流
        InputStream in = null;
        BufferedInputStream bis = null;
        byte[] queryResult = null;
        try {
            URL url = new URL(fullUrl);
            HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();

            urlConn.setAllowUserInteraction(false);
            urlConn.connect();
            in = urlConn.getInputStream();
            bis = new BufferedInputStream(in);

            // The buffer starts at 50 bytes and grows as 512-byte chunks are appended until the
            // stream ends.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            int read = 0;
            int bufSize = 512;
            byte[] buffer = new byte[bufSize];
            while (true) {
                read = bis.read(buffer);
                if (read == -1) {
                    break;
                }
                baf.append(buffer, 0, read);
            }
            queryResult = baf.toByteArray();
        } catch (MalformedURLException e) {
            log.error("DEBUG: ", e.toString());
            // Errors are logged and rethrown, so callers such as getImageByUrl decide what happens
            // next.
            throw e;
        } catch (IOException e) {
            log.error("DEBUG: ", e.toString());
            throw e;
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    log.error(e);
                }
            }
        }
        return queryResult;
    }
}
