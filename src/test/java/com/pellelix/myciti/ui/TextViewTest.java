/*
 * Checks that the project's TextView with letter spacing 1 respaces text that came from layout
 * attributes, putting a no-break space (U+00A0) between the characters of "1234".
 */
package com.pellelix.myciti.ui;

import android.app.Activity;
import android.util.AttributeSet;

import com.pellelix.myciti.AppTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertEquals;

@RunWith(AppTestRunner.class)
public class TextViewTest {

    @Test
    public void letterSpacingSpreadsTheTextFromTheLayout() {
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        AttributeSet attrs = Robolectric.buildAttributeSet().addAttribute(android.R.attr.text, "1234").build();
        TextView view = new TextView(activity, attrs);
        // Spacing is set after construction, and it still rewrites the text already taken from the
        // attribute set.
        view.setLetterSpacing(1);
        assertEquals("1\u00A02\u00A03\u00A04", view.getText().toString());
    }
}
