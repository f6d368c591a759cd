// Stand-in for the platform's permission control settings of an entity: permissions are kept per organisation.
package kd.bos.entity;

public class PermissionControlType {

    public String getDimension() {
        return "bos_org";
    }
}
