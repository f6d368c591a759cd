/*
 * Checks uploaded files against their leading bytes. getFileRealName compares the name's extension
 * with the types matched in the MAGICS table and keeps, renames or rejects the name, while
 * cloneInputStream copies a stream into memory.
 */
package kd.bos.web.actions.utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

/**
 * 按文件头识别文件的真实类型
 */
public class FileTypeUtil {
	/**
	 * Read-ahead size; at most this many leading bytes are compared.
	 */
	private static final int HEAD_SIZE = 8;
	private static final String ERROR_FILE = "errorfile.errorfile";
	private static final List<String> IMAGE_TYPES = Arrays.asList("jpg", "jpeg", "jpe", "jfif", "png", "gif", "bmp", "dib");
	// 文件头与其类型，类型的第一项为改名时用的后缀，其余为同一格式的其他后缀
	private static final Object[][] MAGICS = {
			{ new int[] { 0x89, 0x50, 0x4E, 0x47 }, Arrays.asList("png") },
			{ new int[] { 0xFF, 0xD8, 0xFF }, Arrays.asList("jpg", "jpeg", "jpe", "jfif") },
			{ new int[] { 0x47, 0x49, 0x46, 0x38 }, Arrays.asList("gif") },
			{ new int[] { 0x42, 0x4D }, Arrays.asList("bmp", "dib") },
			{ new int[] { 0x25, 0x50, 0x44, 0x46 }, Arrays.asList("pdf") },
			{ new int[] { 0x4D, 0x5A }, Arrays.asList("exe", "dll", "com", "sys") },
			{ new int[] { 0x7F, 0x45, 0x4C, 0x46 }, Arrays.asList("elf", "so", "bin") },
			{ new int[] { 0x50, 0x4B, 0x03, 0x04 }, Arrays.asList("zip", "docx", "xlsx", "pptx", "jar", "ofd", "apk") },
			{ new int[] { 0xD0, 0xCF, 0x11, 0xE0 }, Arrays.asList("doc", "xls", "ppt", "msi", "wps", "et", "dps") },
			{ new int[] { 0x52, 0x61, 0x72, 0x21 }, Arrays.asList("rar") },
			{ new int[] { 0x37, 0x7A, 0xBC, 0xAF }, Arrays.asList("7z") } };

	public static ByteArrayOutputStream cloneInputStream(InputStream input) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// Reads the input to its end, so the input is consumed and the whole content sits in
		// memory.
		input.transferTo(out);
		return out;
	}

	/**
	 * 文件名按真实类型修正后缀：文件头与后缀同属一种格式时保持原名，否则换成真实类型的后缀；
	 * 图片后缀的文件内容不是图片时视为非法文件（errorfile.errorfile）。读完文件头后流复位，可继续上传
	 */
	public static String getFileRealName(String fileName, BufferedInputStream in) throws IOException {
		byte[] head = new byte[HEAD_SIZE];
		// The mark limit equals the number of bytes read, so reset returns to the start and the
		// caller can still read the full stream.
		in.mark(HEAD_SIZE);
		int len = in.readNBytes(head, 0, HEAD_SIZE);
		in.reset();
		// The part after the last dot, lowercased; with no dot, the whole name is used.
		String ext = fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase();
		List<String> realTypes = realTypes(head, len);
		if (realTypes == null) {
			// With no known header, image extensions are rejected and anything else keeps its
			// name.
			return IMAGE_TYPES.contains(ext) ? ERROR_FILE : fileName;
		}
		if (realTypes.contains(ext)) {
			return fileName;
		}
		// Example: "a.jpg" whose header matches the exe entry becomes errorfile.errorfile, while
		// "a.png" matching the jpg entry becomes "a.jpg".
		if (IMAGE_TYPES.contains(ext) && !IMAGE_TYPES.contains(realTypes.get(0))) {
			return ERROR_FILE;
		}
		// Example: "report.txt" matching the zip entry becomes "report.zip".
		return fileName.substring(0, fileName.lastIndexOf('.') + 1) + realTypes.get(0);
	}

	@SuppressWarnings("unchecked")
	private static List<String> realTypes(byte[] head, int len) {
		for (Object[] magic : MAGICS) {
			int[] bytes = (int[]) magic[0];
			// Too few bytes read can't match a longer header, so an empty file matches nothing.
			boolean match = len >= bytes.length;
			for (int i = 0; match && i < bytes.length; i++) {
				match = (head[i] & 0xFF) == bytes[i];
			}
			// The first matching entry in table order wins.
			if (match) {
				return (List<String>) magic[1];
			}
		}
		return null;
	}
}
