/*
 * Loads the PrintProxy2 native library when the class initializes. It exposes printer queries as
 * native methods on one shared instance: opening a printer, listing its media sizes and listing
 * its media names.
 */
package kd.bos.print.core.ctrl.common;

import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.print.core.ctrl.common.util.StringUtil;

public class PrintProxy {
	
	private static final Log log = LogFactory.getLog(PrintProxy.class);

	static {
		try {
			// With easclient.root set, the DLL is loaded by absolute path joined with a backslash;
			// otherwise it is found by name on the library path.
			String path = System.getProperty("easclient.root");
			if (StringUtil.isEmptyString(path)) {
				System.loadLibrary("PrintProxy2");
			} else {
				System.load(path + "\\" + "PrintProxy2.dll");
			}
		} catch (Exception e) {
			log.error(e);
		}
	}
	
	private static PrintProxy instance;
	
	private PrintProxy(){}
	
	public static PrintProxy getInstance() {
		if (instance == null) {
			instance = new PrintProxy();
		}
		return instance;
	}
	
	public native boolean openPrinter(String device);
	
	public native int[] getAllMediaSizes(String device);
	
	public native String[] getAllMediaNames(String device);
	
}
