/*
 * An AutoCompleteTextView subclass that adds no behaviour of its own. Its three constructors only
 * forward to the platform ones, so it can be created from code or inflated from layout XML, with
 * or without a default style attribute.
 */
package net.ixleto.polaris_iexhibition.Tools.Other;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AutoCompleteTextView;

/**
 * The country field. Its list comes from the database on each keystroke
 * (CustomAutoCompleteTextChangedListener).
 */
public class CustomAutoCompleteView extends AutoCompleteTextView {

    public CustomAutoCompleteView(Context context) {
        super(context);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomAutoCompleteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

}
