/*
 * Export output kinds with integer codes 0–3; valueOf(int) maps a code to its constant and falls
 * back to String for any other code.
 */
package kd.bos.mvc.export.dataconvert;

public enum ExportFileType {

    String(0), JSArray(1), Excel(2), TextFile(3);
    int value;

    private ExportFileType(int value) {
	this.value = value;
    }

    public static ExportFileType valueOf(int value) {
	ExportFileType type = String;
	switch (value) {
	case 0:
	    type = String;
	    break;
	case 1:
	    type = JSArray;
	    break;
	case 2:
	    type = Excel;
	    break;
	case 3:
	    type = TextFile;
	    break;
	}
	return type;
    }
}
