// Stand-in for the platform's bill show parameter: a bill form to open, with the stored row it shows.
package kd.bos.bill;

import kd.bos.form.FormShowParameter;

public class BillShowParameter extends FormShowParameter {
}
