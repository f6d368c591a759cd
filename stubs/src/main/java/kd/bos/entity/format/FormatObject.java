// Stand-in for the platform's user format settings (number, date and currency formats of a user).
package kd.bos.entity.format;

public class FormatObject {
}
