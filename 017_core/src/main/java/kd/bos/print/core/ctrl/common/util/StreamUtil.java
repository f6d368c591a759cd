/*
 * Static helpers for moving bytes between streams and for closing an input stream, output stream
 * or RandomAccessFile. The close overloads skip null and log any exception instead of throwing, so
 * callers can use them in finally blocks.
 */
package kd.bos.print.core.ctrl.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

public class StreamUtil {
	public static final Log log = LogFactory.getLog(StreamUtil.class);
	/**
	 * 设置输入/输出流，输入/输出到输出流中，返回成功拷贝的字节长度
	 * 
	 * @param in
	 * @param out
	 * @param blockSize
	 * @return
	 * @throws IOException
	 */
	public static int copy(InputStream in, OutputStream out, int blockSize)
			throws IOException {
		// Running total of bytes written. It is returned once read reports end of stream with -1;
		// a read of 0 just loops again.
		int size = 0;
		byte[] block = new byte[blockSize];
		while (true) {
			int i = in.read(block, 0, blockSize);
			if (i > 0) {
				out.write(block, 0, i);
				size += i;
				continue;
			}
			if (i == -1) {
				return size;
			}
		}

	}

	public static byte[] readInputStream(InputStream in) throws IOException {
		// Starts empty, so an empty stream yields a zero-length array, not null. Each chunk of up
		// to 32768 bytes is appended by copying everything into a new array that is longer by that
		// chunk.
		byte[] buffer = new byte[0];
		byte[] perReadBuffer = new byte[32768];
		int read = 0;
		while(true)
		{
			read = in.read(perReadBuffer);
			if(read == -1){
				break;
			}
			byte[] temp = new byte[buffer.length + read];
			System.arraycopy(buffer, 0, temp, 0, buffer.length);
			System.arraycopy(perReadBuffer, 0, temp, buffer.length, read);
			buffer = temp;
		}

		return buffer;
	}
	
	/**
	 * 关闭输入流
	 * @param in
	 */
	public static final void closeStream(InputStream in){
		if (in != null) {
			try {
				in.close();
			} catch (Exception ex) {
				log.error("", ex);
			}
		}
	}
	
	/**
	 * 关闭输出流
	 * @param out
	 */
	public static final void closeStream(OutputStream out){
		if (out != null) {
			try {
				out.close();
			} catch (Exception ex) {
				log.error("", ex);
			}
		}
	}
	
	/**
	 * 关闭文件输入流
	 * @param raf
	 */
	public static final void closeStream(RandomAccessFile raf){
		if (raf != null) {
			try {
				raf.close();
			} catch (Exception ex) {
				log.error("", ex);
			}
		}
	}
	
}
