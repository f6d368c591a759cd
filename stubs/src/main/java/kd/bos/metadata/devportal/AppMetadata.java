// Stand-in for the platform's app metadata: its number, its app element (version) and its function packets.
package kd.bos.metadata.devportal;

import java.util.ArrayList;
import java.util.List;

import kd.bos.entity.devportal.AppElement;
import kd.bos.entity.devportal.AppFunctionPacketElement;

public class AppMetadata {
    private final String id;
    private final String number;
    private final AppElement appElement;
    private final List<AppFunctionPacketElement> packets = new ArrayList<>();

    public AppMetadata(String id, String number, String version) {
        this.id = id;
        this.number = number;
        this.appElement = new AppElement(version);
    }

    public String getId() {
        return id;
    }

    public String getNumber() {
        return number;
    }

    public AppElement getAppElement() {
        return appElement;
    }

    public List<AppFunctionPacketElement> getAppFunctionPackets() {
        return packets;
    }
}
