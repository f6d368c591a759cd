package kd.bos.print.core.ctrl.reportone.r1.print.common;

import kd.bos.print.core.ctrl.common.util.StreamUtil;
import kd.bos.print.core.ctrl.common.util.StringUtil;
import kd.bos.print.core.ctrl.kdf.util.BMPReader;
import kd.bos.print.core.ctrl.reportone.r1.common.designercore.util.Util;

import java.awt.Image;
import java.awt.Rectangle;
import java.io.ByteArrayInputStream;
import java.util.Base64;
import java.util.Iterator;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.ImageInputStream;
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

import org.apache.http.util.ByteArrayBuffer;

/**
 * It is a decode image tool class.<br>
 *
 */
public class ImageUtil {
    
    private static final Log log = LogFactory.getLog(ImageUtil.class);
    
    /**
     * Get image by file path.
     * @param file			The file path
     * @return				The image.
     */
    public static Image getImage(String file) {
        byte[] bytes = getImageByteContent(file);
        if (bytes != null && bytes.length > 0) {
            return makeImage(bytes);
        }
        return null;
    }
    
    /**
     * 	Create an image by byte array.
     * 
     * 	@param bytes	byte array of image.
     *  @return	image
     */
    public static final Image makeImage(byte[] bytes) {
	// Adaption special BMP image format
	if (bytes.length > 1 && bytes[0] == 'B' && bytes[1] == 'M') {
	    return BMPReader.loadBitMap(bytes);
	}
	return new ImageIcon(bytes).getImage();
    }
    
    /**
     * Get the content of the image file, and get the byte array.
     * @param file			The file path of image, optionally prefixed with "file://".
     * @return				The image byte array
     */
    public static byte[] getImageByteContent(String file) {
    	if(!StringUtil.isEmptyString(file)) {
            InputStream imageInput = null;
            String filePath=file;
            if(file.startsWith("file://")){
            	filePath=file.substring(7);
            }
		try {
			imageInput = new FileInputStream(new File(filePath));
		} catch (FileNotFoundException e) {
			log.error("The file below is not found: " + filePath, e);
			return new byte[0];
		}
                try {
                    return StreamUtil.readInputStream(imageInput);
                } catch (IOException e) {
                    log.error("Read Picture I/O error.", e);
                    return new byte[0];
                } finally {
                    try {
                        imageInput.close();
                    } catch (IOException e) {
                        log.error("Read Picture I/O error.", e);
                    }
                }
        }
        return new byte[0];
    }
    
    /** 
     *  Gets an image by URL and returns the byte array. Plain http(s) URLs are read from the network,
     *  other values are decrypted if possible and downloaded from the image file service.
     *  @param fullUrl The URL of the picture.
     */
    public static byte[] getImageByUrl(String fullUrl){
    	byte[] queryResult = null;
    	if(fullUrl.startsWith("http:")||fullUrl.startsWith("https:")){
    		try{
    			queryResult = readImageFromNet(fullUrl);
    		} catch (IOException e) {
                log.error("Read Picture I/O error.", e);  
            }
    	}else{
    		try {
				fullUrl = EncryptUtils.decrypt(fullUrl);
			} catch (Exception e) {
				// not encrypted, use the value as it is
			}
    		String newFullUrl = fullUrl;
    		// strip the version parameter
    		if (fullUrl.indexOf("?v=") > 0){
        		newFullUrl = fullUrl.substring(0,fullUrl.indexOf("?v="));
        	}
    		if (fullUrl.indexOf("&v=") > 0){
    			newFullUrl = fullUrl.substring(0,fullUrl.indexOf("&v="));
        	}

			try (ByteArrayOutputStream bos = new ByteArrayOutputStream()) {
				FileServiceFactory.getImageFileService().download(newFullUrl, bos,null);
				queryResult = bos.toByteArray();
			} catch (IOException e) {
				log.error("Read Picture I/O error.", e);
			}
    	}
    	return queryResult;
    }

	/**
	 * Read image from network
	 * @param fullUrl
	 * @return the image bytes, or null if reading failed
	 * @throws IOException
	 */
	public static byte[] readImageFromNet(String fullUrl) throws IOException {
		InputStream in = null;
		BufferedInputStream bis = null;
		byte[] queryResult = null;
		try {
			URL url = new URL(fullUrl);
			HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
			urlConn.setAllowUserInteraction(false);
			urlConn.connect();
			int read = 0;
			in = urlConn.getInputStream();
			bis = new BufferedInputStream(in);
			ByteArrayBuffer baf = new ByteArrayBuffer(50);
			int bufSize = 1024;
			byte buffer[] = new byte[bufSize];
			// Put the stream data into the array list first and then read it
			while ((read = bis.read(buffer)) != -1) {
				baf.append(buffer, 0, read);
			}
			queryResult = baf.toByteArray();
		} catch (MalformedURLException e) {
			log.error("DEBUG: ", e);
		} catch (IOException e) {
			log.error("DEBUG: ", e);
		} finally {
			if (bis != null) {
				try {
					bis.close();
				} catch (IOException e) {
					log.error("流关闭发生io异常", e);
				}
			}
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
					log.error("流关闭发生io异常", e);
				}
			}
		}
		return queryResult;
	}

    /**
     * The size a picture of imageWidth x imageHeight takes in a box, keeping its proportions: as
     * it is when it fits, else shrunk to the box.
     */
    public static Number[] calcImageSize(int imageWidth, int imageHeight, int boxWidth, int boxHeight) {
        if (imageWidth <= 0 || imageHeight <= 0 || (imageWidth <= boxWidth && imageHeight <= boxHeight)) {
            return new Number[] {imageWidth, imageHeight};
        }
        double zoom = Math.min((double) boxWidth / imageWidth, (double) boxHeight / imageHeight);
        return new Number[] {(int) (imageWidth * zoom), (int) (imageHeight * zoom)};
    }

    /**
     * The box a picture takes when it sizes itself: its own size (lom, from its pixels) at the
     * box's place, shrunk into the box keeping its proportions.
     */
    public static Rectangle calculateAutomatic(byte[] bytes, Rectangle box) {
        Image image = makeImage(bytes);
        int width = image == null ? -1 : Util.pixel2Lom(image.getWidth(null));
        int height = image == null ? -1 : Util.pixel2Lom(image.getHeight(null));
        if (width <= 0 || height <= 0) {
            return box;
        }
        Number[] size = calcImageSize(width, height, box.width, box.height);
        return new Rectangle(box.x, box.y, size[0].intValue(), size[1].intValue());
    }

    /**
     * An HTML image filling its block, the picture's bytes written into it as a data URL.
     */
    public static String getHtmlImageDisplayStringByBuytes(byte[] bytes) {
        String type = "png";
        try (ImageInputStream in = ImageIO.createImageInputStream(new ByteArrayInputStream(bytes))) {
            Iterator<ImageReader> readers = ImageIO.getImageReaders(in);
            if (readers.hasNext()) {
                type = readers.next().getFormatName().toLowerCase();
            }
        } catch (IOException e) {
            log.error("image type not read", e);
        }
        return "<img src=\"data:image/" + type + ";base64," + Base64.getEncoder().encodeToString(bytes)
                + "\" style=\"width:100%;height:100%;\"/>";
    }
}
