// Stand-in for the platform's list operation column (row buttons, never exported).
package kd.bos.list;

import kd.bos.form.control.Control;

public class ListOperationColumn extends Control {
}
