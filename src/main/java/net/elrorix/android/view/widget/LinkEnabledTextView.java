/*
 * Marks links in two ways. setCheckPatterns followed by gatherLinksForText puts spans on given
 * text. gatherLinksForNewFormattedText instead rebuilds the text, replacing placeholders with link
 * texts. Each span carries its own text, and a click reads mListener at that moment, so the
 * listener may be set before or after the text.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A TextView whose chosen words are clickable links reported to a TextLinkClickListener.
 */
public class LinkEnabledTextView extends TextView {

    /**
     * Empty at first, so gatherLinksForText before setCheckPatterns shows plain text.
     */
    private List<String> mPatterns = new ArrayList<String>();
    private TextLinkClickListener mListener;

    public LinkEnabledTextView(Context context) {
        super(context);
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LinkEnabledTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Texts to link. A pattern written in parentheses, such as "(Terms)", links the text inside
     * them.
     */
    public void setCheckPatterns(List<String> patterns) {
        mPatterns = new ArrayList<String>();
        for (String p : patterns) {
            // Example: "(Terms)" becomes "Terms". A lone "(" is kept, and "()" becomes empty and
            // is then skipped.
            if (p.length() > 1 && p.startsWith("(") && p.endsWith(")")) {
                p = p.substring(1, p.length() - 1);
            }
            mPatterns.add(p);
        }
    }

    public void setOnTextLinkClickListener(TextLinkClickListener listener) {
        mListener = listener;
    }

    /**
     * Shows the text with every occurrence of the patterns as a link.
     */
    public void gatherLinksForText(String text) {
        SpannableString spannable = new SpannableString(text);
        for (String p : mPatterns) {
            if (p.length() == 0) {
                continue;
            }
            // The search resumes after each match, so matches of one pattern never overlap: "aa"
            // in "aaa" is linked once, at 0.
            for (int i = text.indexOf(p); i >= 0; i = text.indexOf(p, i + p.length())) {
                spannable.setSpan(new LinkSpan(p), i, i + p.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }

    /**
     * Replaces each placeholder with a link. "%terms(Terms of Use)" becomes the link "Terms of
     * Use"; a placeholder without parentheses becomes its name without the "%".
     * 
     * @return the link texts mapped to their placeholders
     */
    public HashMap<String, String> gatherLinksForNewFormattedText(String text, List<String> placeholders) {
        HashMap<String, String> links = new HashMap<String, String>();
        SpannableStringBuilder builder = new SpannableStringBuilder();
        int pos = 0;
        while (pos < text.length()) {
            int found = -1;
            String placeholder = null;
            for (String p : placeholders) {
                int i = text.indexOf(p, pos);
                // Each round takes the placeholder found earliest from pos; on a tie the first in
                // the list wins, since the test is strict.
                if (i >= 0 && (found < 0 || i < found)) {
                    found = i;
                    placeholder = p;
                }
            }
            if (found < 0) {
                break;
            }
            builder.append(text.substring(pos, found));
            int end = found + placeholder.length();
            String linkText = placeholder.startsWith("%") ? placeholder.substring(1) : placeholder;
            int close = text.indexOf(')', end);
            // Parentheses count only right after the placeholder. Example: "See %terms(Terms of
            // Use)." gives found 4, end 10 at '(' and close 23, so the link is "Terms of Use", pos
            // moves to 24 and "." follows.
            if (end < text.length() && text.charAt(end) == '(' && close > end) {
                linkText = text.substring(end + 1, close);
                end = close + 1;
            }
            int start = builder.length();
            builder.append(linkText);
            builder.setSpan(new LinkSpan(linkText), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            // Keyed by link text, so two placeholders with the same link text keep only the last.
            links.put(linkText, placeholder);
            pos = end;
        }
        // The rest after the last placeholder is copied, or the whole text when none was found.
        builder.append(text.substring(pos));
        setText(builder);
        return links;
    }

    private class LinkSpan extends ClickableSpan {
        private final String mText;

        LinkSpan(String text) {
            mText = text;
        }

        @Override
        public void onClick(View widget) {
            // With no listener set, a click does nothing.
            if (mListener != null) {
                mListener.onTextLinkClick(LinkEnabledTextView.this, mText);
            }
        }
    }
}
