/*
 * Checked exception for the R1 report code; the four constructors pass the message and the cause
 * straight to Exception.
 */
package com.dornemex.bos.ctrl.reportone.r1.common;

public class R1Exception extends Exception {
    public R1Exception() {
        super();
    }

    public R1Exception(String message) {
        super(message);
    }

    public R1Exception(Throwable cause) {
        super(cause);
    }

    public R1Exception(String message, Throwable cause) {
        super(message, cause);
    }
}
