package com.pellelix.myciti.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ScaleXSpan;
import android.util.AttributeSet;

import com.pellelix.myciti.R;
import com.pellelix.myciti.util.FontProvider;

/**
 * TextView that applies a typeface chosen by attribute. It emulates letter spacing by inserting
 * scaled non-breaking spaces between characters.
 */
public class TextView extends android.widget.TextView {
    // No initializers: they would run after the parent constructor and wipe what its setText and
    // setLetterSpacing calls stored.
    private float letterSpacing;
    private CharSequence text;

    @Override
    public float getLetterSpacing() {
        return letterSpacing;
    }

    @Override
    public CharSequence getText() {
        return super.getText();
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    public TextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public TextView(Context context) {
        super(context);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        // Skipped in the layout editor, so FontProvider is not called during preview.
        if (this.isInEditMode()) {
            return;
        }

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TextView);
        if (a == null) return; // this should not happen but just in case

        // The typeface attribute selects the typeface, defaulting to 0 when absent.
        int typeface = a.getInt(R.styleable.TextView_typeface, 0);

        a.recycle();

        setTypeface(FontProvider.getTypeface(typeface));
    }

    @Override
    public void setLetterSpacing(float letterSpacing) {
        this.letterSpacing = letterSpacing;
        applyLetterSpacing();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // The text as passed in is kept, so a later spacing change is applied to it.
        this.text = text;
        applyLetterSpacing();
    }

    private void applyLetterSpacing() {
        // With zero spacing or empty text, the text stays as set.
        if (letterSpacing != 0 && !TextUtils.isEmpty(text)) {
            // The inserted spaces are scaled by (spacing + 1) / 10. For example, spacing 1 gives
            // 0.2. A copy is spaced, so the kept text never gains spaces and each change starts
            // from it.
            super.setText(addCharacterSpacing(new SpannableStringBuilder(text), (letterSpacing + 1) / 10), BufferType.SPANNABLE);
        }
    }

    private static Spannable addCharacterSpacing(CharSequence mText, float letterSpacing) {
        if (mText == null)
            return null;
        SpannableStringBuilder mSpanString = null;
        int len = mText.length();
        // Zero or one character has no gaps, so the text is returned as a Spannable without
        // inserted spaces.
        if (len < 2) {
            if (mText instanceof Spannable) {
                return (Spannable) mText;
            } else {
                return new SpannableString(mText);
            }
        }
        // A SpannableStringBuilder argument is modified in place rather than copied.
        if (mText instanceof SpannableStringBuilder) {
            mSpanString = (SpannableStringBuilder) mText;
        } else {
            mSpanString = new SpannableStringBuilder(mText);
        }
        // Walks backwards so each insertion does not shift positions still to be visited. No space
        // is added beside a newline.
        for (int i = mText.length() - 1; i >= 1; i--) {
            if (mText.charAt(i - 1) == '\n' || (i < len && mText.charAt(i) == '\n'))
                continue;
            mSpanString.insert(i, "\u00A0");
            mSpanString.setSpan(new ScaleXSpan(letterSpacing), i, i + 1,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return mSpanString;
    }
}
