// Stand-in for the platform's licence service interface (served by kd.bos.host.HostLicenseService).
package kd.bos.license.api;

public interface ILicenseService {

    /** The kind of licence the tenant runs under; blank for a purchased one. */
    String getLicenseType();
}
