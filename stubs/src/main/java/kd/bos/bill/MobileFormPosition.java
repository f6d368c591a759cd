// Stand-in for the platform's place a mobile form opens at.
package kd.bos.bill;

public enum MobileFormPosition {
    Top, Middle, Bottom
}
