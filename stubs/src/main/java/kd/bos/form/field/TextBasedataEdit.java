// Stand-in for the platform's text base-data editor.
package kd.bos.form.field;

public class TextBasedataEdit extends BasedataEdit {
}
