// Stand-in for the platform's show parameter of a mobile list (lookup): where it opens.
package kd.bos.list;

public class MobileListShowParameter extends ListShowParameter {
    private kd.bos.bill.MobileFormPosition position;

    public kd.bos.bill.MobileFormPosition getPosition() {
        return position;
    }

    public void setPosition(kd.bos.bill.MobileFormPosition position) {
        this.position = position;
    }
}
