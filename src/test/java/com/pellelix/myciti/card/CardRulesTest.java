/*
 * Tests for the card codec's byte-level helpers and for the start of the card reader, plus a tag
 * builder that other tests reuse. The tag is made by reflection because its factory method is not
 * public. The codec test covers decimal-digit dates, times and amounts, the read record command,
 * and the status word checks and messages.
 */
package com.pellelix.myciti.card;

import android.nfc.Tag;
import android.os.Bundle;

import com.pellelix.myciti.AppTestRunner;
import com.pellelix.myciti.nfc.codec.CardCodec;
import com.pellelix.myciti.nfc2.NfcCardReader;
import com.pellelix.myciti.util.HexUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(AppTestRunner.class)
public class CardRulesTest {

    /**
     * A tag with NfcA and IsoDep, through the framework's hidden mock-tag factory.
     */
    public static Tag isoDepTag(byte[] id) throws Exception {
        // The technology ids {1, 3} and the extras bundles are matched by index: the NfcA entry
        // carries sak and atqa, and the IsoDep entry gets an empty bundle.
        Bundle nfcA = new Bundle();
        nfcA.putShort("sak", (short) 0x20);
        nfcA.putByteArray("atqa", new byte[]{0x04, 0x00});
        Bundle isoDep = new Bundle();
        return (Tag) Tag.class.getMethod("createMockTag", byte[].class, int[].class, Bundle[].class, long.class)
                .invoke(null, id, new int[]{1, 3}, new Bundle[]{nfcA, isoDep}, 0L);
    }

    @Test
    public void codecDecodesTheCardsBcdFields() throws Exception {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        // Each byte holds two decimal digits, so a three-byte field gives year, month and day, or
        // hour, minute and second. A date parsed without a time falls at midnight.
        assertEquals("2026-12-16 00:00:00", format.format(CardCodec.parseDate(HexUtils.toBytes("261216"))));
        assertEquals("2026-12-16 07:45:30", format.format(
                CardCodec.parseTime(HexUtils.toBytes("261216"), HexUtils.toBytes("074530"))));
        // Six bytes of two-digit pairs are read as one plain decimal number.
        assertEquals(1250L, CardCodec.parseAmount(HexUtils.toBytes("000000001250")));
        try {
            // A nibble above 9 is not a decimal digit, so parsing must throw ParseException
            // instead of returning a date.
            CardCodec.parseDate(HexUtils.toBytes("26A216"));
            fail("a non-decimal digit is no date");
        } catch (ParseException expected) {
            // as the reader's callers expect
        }
        assertArrayEquals(HexUtils.toBytes("00B2015C00"), CardCodec.readRecordCommand(11, 1));
        assertTrue(CardCodec.isSuccess(0x9000));
        // A known status word maps to its message. Any other word is reported as Unknown status
        // followed by its four hex digits.
        assertEquals("File not found", CardCodec.errorMessage(0x6A82));
        assertEquals("Unknown status 6F00", CardCodec.errorMessage(0x6F00));
    }

    @Test
    public void readerStopsWithAnIoErrorBeforeAnyCommand() throws Exception {
        try {
            // The constructor itself must fail, with an InvalidKeyException as the cause of the
            // IOException.
            new NfcCardReader(isoDepTag(HexUtils.toBytes("04A1B2C3")), RuntimeEnvironment.getApplication());
            fail("the hidden commands are never decoded");
        } catch (IOException expected) {
            assertTrue(expected.getCause() instanceof java.security.InvalidKeyException);
        }
    }
}
