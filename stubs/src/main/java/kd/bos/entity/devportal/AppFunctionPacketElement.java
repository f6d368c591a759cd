// Stand-in for the platform's function packet of an app (the unit its pages belong to).
package kd.bos.entity.devportal;

public class AppFunctionPacketElement {
    private final String id;
    private final String number;

    public AppFunctionPacketElement(String id, String number) {
        this.id = id;
        this.number = number;
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }
}
