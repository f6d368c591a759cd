// Stand-in for the platform's ORM utilities: administrative divisions are kept by their full name here.
package kd.bos.entity.datamodel;

public class ORMUtil {

    public static String getAdminDivisionFullName(String id) {
        return id;
    }

    /** The id of the division a full name ("A_B_C") names: the name itself. */
    public static String getAdminDivisionByName(String fullName) {
        return fullName;
    }
}
