/*
 * Stored by ordinal in apdu_cmd.type, so the order of the constants must stay fixed.
 */
package com.pellelix.myciti.database.provider.apdu;

public enum ApduAccessMode {
    HCE,
    READ
}
