/*
 * Checks Amounts formatting. Card numbers are grouped in fours from the right, so nine digits
 * leave one leading digit. A positive first argument is shown as points, otherwise the rand
 * amount, and a null amount formats as R0.00.
 */
package com.pellelix.myciti.util;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class AmountsTest {

    @Test
    public void cardNumberIsGroupedInFoursFromTheRight() {
        assertEquals("1 2345 6789", Amounts.formatCardNumber("123456789"));
        assertEquals("1234 5678", Amounts.formatCardNumber("12345678"));
    }

    @Test
    public void amountsShowPointsOnlyWhenPositive() {
        assertEquals("R1,234.50", Amounts.formatMoney(1234.5));
        assertEquals("R0.00", Amounts.formatMoney(null));
        assertEquals("12.00 pts", Amounts.formatAmountOrPoints(12.0, 5.0));
        assertEquals("R5.00", Amounts.formatAmountOrPoints(0.0, 5.0));
    }
}
