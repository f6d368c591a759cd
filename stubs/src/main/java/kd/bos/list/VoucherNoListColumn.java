// Stand-in for the platform's voucher-number list column.
package kd.bos.list;

public class VoucherNoListColumn extends ListColumn {
}
