// Stand-in for the platform's ORM utilities: administrative divisions are kept by their full name here.
package kd.bos.entity.datamodel;

public class ORMUtil {

    public static String getAdminDivisionFullName(String id) {
        return id;
    }
}
