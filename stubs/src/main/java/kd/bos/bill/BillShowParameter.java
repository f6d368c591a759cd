// Stand-in for the platform's show parameter of a bill form.
package kd.bos.bill;

public class BillShowParameter extends kd.bos.form.FormShowParameter {
}
