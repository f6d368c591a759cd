// Stand-in for the platform's administrator kinds.
package kd.bos.permission.model;

public enum AdminType {
    Administrator, SuperAdministrator
}
