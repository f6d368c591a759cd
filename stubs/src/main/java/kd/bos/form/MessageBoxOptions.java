// Stand-in for the platform's message box buttons.
package kd.bos.form;

public enum MessageBoxOptions {
    OK, OKCancel, YesNo, YesNoCancel, None
}
