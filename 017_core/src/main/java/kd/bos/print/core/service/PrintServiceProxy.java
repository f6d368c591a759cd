/*
 * Holds one font service and one user service for print code, each set through an overloaded
 * register method and read back through its getter. A getter returns null until its service is
 * registered, and a later register replaces the earlier one.
 */
package kd.bos.print.core.service;

public class PrintServiceProxy {
	private IFontService fontService;
	private IUserService userService;

	public void register(IFontService fontService) {
		this.fontService = fontService;
	}

	public void register(IUserService userService) {
		this.userService = userService;
	}

	public IFontService getFontService() {
		return this.fontService;
	}

	public IUserService getUserService() {
		return this.userService;
	}

}
