/*
 * Failure kind carried by a failed Result; INIT_DB_ERRPR is its only constant.
 */
package kd.bos.generator.common;

public enum ErrorType {
    INIT_DB_ERRPR
}
