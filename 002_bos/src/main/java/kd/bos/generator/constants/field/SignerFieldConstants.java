/*
 * Declares no members, so implementing or importing it adds nothing.
 */
package kd.bos.generator.constants.field;

public interface SignerFieldConstants {
}
