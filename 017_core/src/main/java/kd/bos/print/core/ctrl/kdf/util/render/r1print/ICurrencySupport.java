package kd.bos.print.core.ctrl.kdf.util.render.r1print;

/**
 * An element that can show an amount in currency columns.
 */
public interface ICurrencySupport {
    boolean isCurrencyColumnSupport();
}
