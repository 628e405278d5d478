package com.elrinix.chang.common.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.widget.TextView;

import java.util.List;

/**
 * A text whose "#topic" mentions are highlighted; without topics (the downgrade) it is shown plain. With spans
 * not clickable, a tap on the text reaches the view's own click listener.
 */
public class ChangRichTextView extends TextView {

    private int mTopicHighLightColor = Color.BLUE;
    private boolean mSpansClickable = true;

    public ChangRichTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTopicHighLightColor(int color) {
        mTopicHighLightColor = color;
    }

    public void setSpansClickable(boolean clickable) {
        mSpansClickable = clickable;
    }

    public void setTopicRichTextWithDowngrading(List<String> topics, String text) {
        if (topics == null || topics.isEmpty() || text == null) {
            setText(text);
            return;
        }
        SpannableString spannable = new SpannableString(text);
        for (String topic : topics) {
            int start = text.indexOf("#" + topic);
            if (start >= 0) {
                spannable.setSpan(new ForegroundColorSpan(mTopicHighLightColor), start, start + topic.length() + 1,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        setText(spannable);
    }
}
