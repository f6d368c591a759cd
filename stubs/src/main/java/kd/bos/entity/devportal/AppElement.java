// Stand-in for the platform's app element of an app's metadata: its version.
package kd.bos.entity.devportal;

public class AppElement {
    private final String version;

    public AppElement(String version) {
        this.version = version;
    }

    public String getVersion() {
        return version;
    }
}
