// Stand-in for the platform's show parameter of a mobile bill form.
package kd.bos.bill;

public class MobileBillShowParameter extends BillShowParameter {
}
