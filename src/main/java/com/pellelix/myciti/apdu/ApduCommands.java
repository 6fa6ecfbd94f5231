/*
 * Holds smart-card command bytes as shared static byte arrays: 4-byte command headers, complete
 * 5-byte commands, data strings and two-byte status values. It also has helpers that assemble a
 * command from a header, an optional data field and a response-length byte. buildCommand lays out
 * the header, then a length byte and the data when data is non-empty, then the response byte.
 * buildSelectCommand is buildCommand with the SELECT_BY_NAME header and a 0x00 response byte. The
 * arrays are single shared instances, so any code that writes into one changes it for every other
 * caller.
 */
package com.pellelix.myciti.apdu;

public class ApduCommands {

    // Command headers: 00 A4 04 00, 00 A4 03 00, 00 A4 00 00
    public static final byte[] SELECT_BY_NAME =
            new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x04, (byte) 0x00};
    /**
     * Same first two bytes as SELECT_BY_NAME, with 03 as the third byte; being 4 bytes long, it
     * fits the data offset that buildCommand assumes.
     */
    public static final byte[] SELECT_BY_DF_NAME =
            new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x03, (byte) 0x00};
    /**
     * Third byte 00; like the other two SELECT headers it is 4 bytes long, so buildCommand can
     * append a length byte and data to it.
     */
    public static final byte[] SELECT_FILE =
            new byte[]{(byte) 0x00, (byte) 0xA4, (byte) 0x00, (byte) 0x00};

    // 00 B0 82 00 00
    public static final byte[] READ_BINARY_FIRST =
            new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x82, (byte) 0x00, (byte) 0x00};
    // 00 B0 82 00 00
    public static final byte[] READ_BINARY_SECOND =
            new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x82, (byte) 0x00, (byte) 0x00};
    // 00 B0 81 15 02
    public static final byte[] READ_BINARY_THIRD =
            new byte[]{(byte) 0x00, (byte) 0xB0, (byte) 0x81, (byte) 0x15, (byte) 0x02};
    // 00 84 00 00 00
    public static final byte[] GET_CHALLENGE =
            new byte[]{(byte) 0x00, (byte) 0x84, (byte) 0x00, (byte) 0x00, (byte) 0x00};
    // 80 CA 9F 36 00
    public static final byte[] GET_BALANCE_A =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x36, (byte) 0x00};
    // 80 CA 9F 13 00
    public static final byte[] GET_BALANCE_B =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x13, (byte) 0x00};
    // 80 CA 9F 17 00
    public static final byte[] GET_BALANCE_C =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x17, (byte) 0x00};
    // 80 CA BF 30 00
    public static final byte[] GET_TRANSACTIONS_A =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0xBF, (byte) 0x30, (byte) 0x00};
    // 80 CA BF 35 00
    public static final byte[] GET_TRANSACTIONS_B =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0xBF, (byte) 0x35, (byte) 0x00};
    // 80 CA 9F 50 00
    public static final byte[] GET_TRANSACTION_LOG =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x50, (byte) 0x00};
    // 80 CA 9F 4F 00
    public static final byte[] GET_LOG_ENTRY =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x9F, (byte) 0x4F, (byte) 0x00};
    // 80 CA 00 FF 00
    public static final byte[] READ_FILE_FIRST =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x00, (byte) 0xFF, (byte) 0x00};
    // 80 CA 02 FF 00
    public static final byte[] READ_FILE_SECOND =
            new byte[]{(byte) 0x80, (byte) 0xCA, (byte) 0x02, (byte) 0xFF, (byte) 0x00};
    // A0 00 00 00 04 10 10
    public static final byte[] AID_CANDIDATE_1 =
            new byte[]{(byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x04, (byte) 0x10, (byte) 0x10};
    // 2PAY.SYS.DDF01
    public static final byte[] PAYMENT_DIRECTORY_NAME =
            new byte[]{(byte) 0x32, (byte) 0x50, (byte) 0x41, (byte) 0x59,
                    (byte) 0x2e, (byte) 0x53, (byte) 0x59, (byte) 0x53,
                    (byte) 0x2e, (byte) 0x44, (byte) 0x44, (byte) 0x46,
                    (byte) 0x30, (byte) 0x31};
    // D0 40 00 00 01 00 00 02
    public static final byte[] DATA_OBJECT_D0 =
            new byte[]{
                    (byte) 0xD0, (byte) 0x40, (byte) 0x00, (byte) 0x00,
                    (byte) 0x01, (byte) 0x00, (byte) 0x00, (byte) 0x02};
    // A0 00 00 00 04 30 60
    public static final byte[] AID_CANDIDATE_2 =
            new byte[]{(byte) 0xA0, (byte) 0x00, (byte) 0x00, (byte) 0x00,
                    (byte) 0x04, (byte) 0x30, (byte) 0x60};
    // 09 78
    public static final byte[] PROPRIETARY_TAG_A = new byte[]{(byte) 0x09, (byte) 0x78};
    // 00 40
    public static final byte[] PROPRIETARY_TAG_B = new byte[]{(byte) 0x00, (byte) 0x40};
    // 07 10
    public static final byte[] PROPRIETARY_TAG_C = new byte[]{(byte) 0x07, (byte) 0x10};
    // 90 00
    public static final byte[] SW_9000 = new byte[]{(byte) 0x90, (byte) 0x00};
    // Two-byte status values
    public static final byte[] SW_6281 = new byte[]{(byte) 0x62, (byte) 0x81};
    /**
     * Each SW_ array holds the two bytes its name spells, first byte first: SW_6A82 is {0x6A,
     * 0x82}.
     */
    public static final byte[] SW_6282 = new byte[]{(byte) 0x62, (byte) 0x82};
    public static final byte[] SW_6283 = new byte[]{(byte) 0x62, (byte) 0x83};
    public static final byte[] SW_6284 = new byte[]{(byte) 0x62, (byte) 0x84};
    public static final byte[] SW_6581 = new byte[]{(byte) 0x65, (byte) 0x81};
    public static final byte[] SW_6700 = new byte[]{(byte) 0x67, (byte) 0x00};
    public static final byte[] SW_6800 = new byte[]{(byte) 0x68, (byte) 0x00};
    public static final byte[] SW_6881 = new byte[]{(byte) 0x68, (byte) 0x81};
    public static final byte[] SW_6882 = new byte[]{(byte) 0x68, (byte) 0x82};
    public static final byte[] SW_6900 = new byte[]{(byte) 0x69, (byte) 0x00};
    public static final byte[] SW_6981 = new byte[]{(byte) 0x69, (byte) 0x81};
    public static final byte[] SW_6982 = new byte[]{(byte) 0x69, (byte) 0x82};
    public static final byte[] SW_6983 = new byte[]{(byte) 0x69, (byte) 0x83};
    public static final byte[] SW_6984 = new byte[]{(byte) 0x69, (byte) 0x84};
    public static final byte[] SW_6985 = new byte[]{(byte) 0x69, (byte) 0x85};
    public static final byte[] SW_6986 = new byte[]{(byte) 0x69, (byte) 0x86};
    public static final byte[] SW_6A00 = new byte[]{(byte) 0x6A, (byte) 0x00};
    public static final byte[] SW_6A80 = new byte[]{(byte) 0x6A, (byte) 0x80};
    public static final byte[] SW_6A81 = new byte[]{(byte) 0x6A, (byte) 0x81};
    public static final byte[] SW_6A82 = new byte[]{(byte) 0x6A, (byte) 0x82};
    public static final byte[] SW_6A83 = new byte[]{(byte) 0x6A, (byte) 0x83};
    public static final byte[] SW_6A88 = new byte[]{(byte) 0x6A, (byte) 0x88};
    public static final byte[] SW_6A86 = new byte[]{(byte) 0x6A, (byte) 0x86};
    public static final byte[] SW_6E00 = new byte[]{(byte) 0x6E, (byte) 0x00};
    public static final byte[] SW_6F00 = new byte[]{(byte) 0x6F, (byte) 0x00};
    public static final byte[] SW_6D00 = new byte[]{(byte) 0x6D, (byte) 0x00};
    public static final byte[] SW_6986_B = new byte[]{(byte) 0x69, (byte) 0x86};

    /**
     * Constructs a byte array for the header, data, and response length fields of a command
     *
     * @param header   Header
     * @param data     Byte array of the data field (the appropriate length will be set automatically)
     * @param response Response length field
     * @return Command bytes
     */
    public static byte[] buildCommand(byte[] header, byte[] data, byte response) {
        // Sizes the array by case, copies the header, inserts the length byte and data only when
        // data is non-empty, and always ends with the response byte; a null data array throws
        // NullPointerException at the first data.length.
        byte[] command;
        if (data.length > 0) {
            // Two extra bytes, one for the data length and one for the response byte: a 4-byte
            // header with 7 data bytes gives 4 + 7 + 2 = 13.
            command = new byte[header.length + data.length + 2];
        } else {
            // Empty data drops the length byte, so only the response byte follows the header:
            // SELECT_FILE with no data and response 0x00 gives 00 A4 00 00 00.
            command = new byte[header.length + 1];
        }
        System.arraycopy(header, 0, command, 0, header.length);
        if (data.length > 0) {
            // The length byte goes right after the header; the cast keeps only the low 8 bits, so
            // 255 data bytes are written as FF and 256 as 00.
            command[header.length] = (byte) data.length;
            // Data is copied to fixed offset 5, which is just past the length byte only when the
            // header is 4 bytes long, as the SELECT headers are.
            System.arraycopy(data, 0, command, 5, data.length);
        }
        // The last index is free in both layouts: after the data when present, otherwise right
        // after the header.
        command[command.length - 1] = response;
        return command;
    }

    /**
     * Constructs a byte array for a SELECT command
     *
     * @param data AID for the application to select
     * @return Command bytes
     */
    public static byte[] buildSelectCommand(byte[] data) {
        // For AID_CANDIDATE_1 this yields 13 bytes: 00 A4 04 00, length 07, the seven AID bytes,
        // then 00.
        return buildCommand(SELECT_BY_NAME, data, (byte) 0x00);
    }
}
