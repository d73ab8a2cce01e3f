/*
 * Shows two optional text views whose text comes from HTML string resources. Each link in that
 * text becomes a clickable span that reports its URL to an OnLinkClickListener instead of opening
 * it. onFinishInflate finds the children by id and converts their text. setTextViewHTML parses the
 * HTML, and makeLinkClickable swaps each URLSpan for a ClickableSpan over the same range. The
 * listener is read at click time, so it can be set before or after inflation.
 */
package com.prilano.marketing.library;

import android.content.Context;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilano.marketing.R;

public class LibraryInfoView extends LinearLayout {
    private TextView _signInTextView;
    private TextView _learnMoreTextView;
    private OnLinkClickListener _onLinkClickListener;

    @SuppressWarnings("UnusedDeclaration")
    public LibraryInfoView(Context context) {
        super(context);
    }

    @SuppressWarnings("UnusedDeclaration")
    public LibraryInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("UnusedDeclaration")
    public LibraryInfoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @SuppressWarnings("UnusedDeclaration")
    public void setOnLinkClickListener(OnLinkClickListener linkClickListener) {
        _onLinkClickListener = linkClickListener;
    }

    @Override
    protected void onFinishInflate() {
        _signInTextView = (TextView) findViewById(R.id.library_info_sign_in);
        // Either child may be missing from the layout; a null lookup just skips that text view.
        if (_signInTextView != null) {
            // LinkMovementMethod is needed for the spans' onClick to receive taps.
            _signInTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String htmlReference = getResources().getString(R.string.library_info_sign_in_description);
            setTextViewHTML(_signInTextView, htmlReference);
        }

        _learnMoreTextView = (TextView) findViewById(R.id.library_info_learn_more);
        if (_learnMoreTextView != null) {
            _learnMoreTextView.setMovementMethod(LinkMovementMethod.getInstance());
            String htmlReference = getResources().getString(R.string.library_info_learn_more_description);
            setTextViewHTML(_learnMoreTextView, htmlReference);
        }
    }

    protected void setTextViewHTML(TextView text, String html) {
        CharSequence sequence = Html.fromHtml(html);
        SpannableStringBuilder strBuilder = new SpannableStringBuilder(sequence);
        // Collects every URLSpan that Html.fromHtml created from anchor tags across the whole
        // text.
        URLSpan[] urls = strBuilder.getSpans(0, sequence.length(), URLSpan.class);
        for (final URLSpan span : urls) {
            makeLinkClickable(strBuilder, span);
        }
        text.setText(strBuilder);
    }

    protected void makeLinkClickable(SpannableStringBuilder strBuilder, final URLSpan span) {
        int start = strBuilder.getSpanStart(span);
        int end = strBuilder.getSpanEnd(span);
        // Start, end and flags are read before the span is removed, so the replacement covers
        // exactly the same text with the same flags. For example, a link over characters 10 to 17
        // stays a link over 10 to 17.
        int flags = strBuilder.getSpanFlags(span);
        ClickableSpan clickable = new ClickableSpan() {
            public void onClick(View view) {
                // With no listener set, the tap does nothing, since the original URLSpan has been
                // removed.
                if (_onLinkClickListener != null) {
                    _onLinkClickListener.onClick(span.getURL());
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link colour from the base draw state but drops the underline.
                ds.setUnderlineText(false);
            }
        };
        strBuilder.setSpan(clickable, start, end, flags);
        strBuilder.removeSpan(span);
    }

    public interface OnLinkClickListener {
        void onClick(String urlString);
    }
}
