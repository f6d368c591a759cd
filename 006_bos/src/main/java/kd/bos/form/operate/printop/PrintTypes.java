package kd.bos.form.operate.printop;

/**
 * What a print operation does with its jobs: send them to a printer, or show them.
 */
public enum PrintTypes {
	Print, Preview
}
