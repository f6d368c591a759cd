// Stand-in for the platform's multi-select base-data editor.
package kd.bos.form.field;

public class MulBasedataEdit extends BasedataEdit {
}
