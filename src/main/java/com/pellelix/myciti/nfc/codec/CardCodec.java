/*
 * Stateless helpers for the card protocol. Status words map to a success test and a text. BCD byte
 * arrays become dates or cent amounts by reading their hex digits as decimal. readRecordCommand
 * assembles a five-byte READ RECORD command.
 */
package com.pellelix.myciti.nfc.codec;

import com.pellelix.myciti.util.HexUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Decodes the card's BCD dates, times and amounts and its status words, and builds READ RECORD
 * commands.
 */
public final class CardCodec {

    private CardCodec() {
    }

    public static boolean isSuccess(int statusWord) {
        // Only 9000 counts as success, so warning words such as 6281 are treated as failures.
        return statusWord == 0x9000;
    }

    /**
     * ISO 7816-4 meaning of a status word.
     */
    public static String errorMessage(int statusWord) {
        switch (statusWord) {
            case 0x9000:
                return "Success";
            case 0x6281:
                return "Part of returned data may be corrupted";
            case 0x6282:
                return "End of file or record reached before reading Le bytes";
            case 0x6700:
                return "Wrong length";
            case 0x6981:
                return "Command incompatible with file structure";
            case 0x6982:
                return "Security status not satisfied";
            case 0x6985:
                return "Conditions of use not satisfied";
            case 0x6A81:
                return "Function not supported";
            case 0x6A82:
                return "File not found";
            case 0x6A83:
                return "Record not found";
            case 0x6A86:
                return "Incorrect parameters P1-P2";
            case 0x6D00:
                return "INS not supported";
            case 0x6E00:
                return "CLA not supported";
            default:
                // Unlisted words show as four upper-case hex digits; for example, 0x6A84 gives
                // "Unknown status 6A84".
                return String.format("Unknown status %04X", statusWord);
        }
    }

    /**
     * Three BCD bytes YYMMDD, in the default time zone.
     */
    public static Date parseDate(byte[] bcd) throws ParseException {
        return parse("yyMMdd", HexUtils.toHex(bcd));
    }

    /**
     * Three BCD bytes YYMMDD and three HHMMSS, in the default time zone.
     */
    public static Date parseTime(byte[] dateBcd, byte[] timeBcd) throws ParseException {
        return parse("yyMMddHHmmss", HexUtils.toHex(dateBcd) + HexUtils.toHex(timeBcd));
    }

    private static Date parse(String pattern, String digits) throws ParseException {
        // Any character that is not a decimal digit marks the input as not BCD, and it is refused
        // before SimpleDateFormat sees it.
        if (!digits.matches("\\d+")) {
            throw new ParseException("Not BCD: " + digits, 0);
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
        // Strict parsing rejects out-of-range fields such as month 13 or hour 25 instead of
        // rolling them over. SimpleDateFormat places a two-digit yy year within 80 years before
        // and 20 years after the current time.
        format.setLenient(false);
        return format.parse(digits);
    }

    /**
     * BCD digits in cents, e.g. 00 00 00 00 12 50 is 1250.
     */
    public static long parseAmount(byte[] bcd) {
        // Unlike the date parsers there is no digit check, so non-digit text makes parseLong throw
        // NumberFormatException; leading zeros simply drop out.
        return Long.parseLong(HexUtils.toHex(bcd));
    }

    public static byte[] readRecordCommand(int fileId, int recordId) {
        // P1 is the record number. P2 holds the short file id in its top five bits and 100 in its
        // low three bits, meaning P1 is a record number, and Le 00 asks for the whole record. For
        // example, file 1, record 2 gives 00 B2 02 0C 00. fileId must fit in five bits, because
        // the byte cast cuts off anything higher.
        return new byte[]{0x00, (byte) 0xB2, (byte) recordId, (byte) ((fileId << 3) | 0x04), 0x00};
    }
}
