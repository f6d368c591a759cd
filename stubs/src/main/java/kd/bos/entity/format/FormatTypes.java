// Stand-in for the platform's format kinds.
package kd.bos.entity.format;

public enum FormatTypes {
    Number, Currency, Date, Time
}
