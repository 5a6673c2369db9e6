/*
 * Shows one label from a fixed list of string values, and each tap moves to the next value,
 * wrapping at the end, then tells a listener. Values are read once in the constructor, while
 * labels can be swapped later. Callers set and read the current value as a string, boolean or int,
 * always parsed from the string at the current index.
 */
package fenlaro.dames.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import java.util.Arrays;

import fenlaro.dames.R;

/**
 * Shows the label of its current value; a tap steps to the next value. Values and labels are
 * string arrays given in the layout (app:values, app:labels).
 */
public class SwitcherView extends TextView implements View.OnClickListener {

    /**
     * Told when the user steps the switcher.
     */
    public interface OnValueChangeListener {
        void onValueChanged(SwitcherView switcherView);
    }

    /**
     * Read once and never replaced, so index always stays in its range; labels must be at least as
     * long, since select indexes both arrays.
     */
    private final String[] values;

    private String[] labels;

    private int index;

    private OnValueChangeListener listener;

    public SwitcherView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwitcherView);
        values = getResources().getStringArray(a.getResourceId(R.styleable.SwitcherView_values, 0));
        labels = getResources().getStringArray(a.getResourceId(R.styleable.SwitcherView_labels, 0));
        a.recycle();
        setOnClickListener(this);
        // Starts on the first value without calling the listener.
        select(0);
    }

    private void select(int index) {
        this.index = index;
        // Keeps the text in step with the index, so the label always matches getStringValue.
        setText(labels[index]);
    }

    @Override
    public void onClick(View v) {
        // setEnabled alone does not remove this click listener, so this check is what makes a
        // disabled switcher ignore taps.
        if (isEnabled()) {
            // Wraps around: with three values, index 2 steps to (2 + 1) % 3 = 0.
            select((index + 1) % values.length);
            if (listener != null) {
                // Only taps reach the listener; setValue changes the selection silently.
                listener.onValueChanged(this);
            }
        }
    }

    /**
     * Selects the matching value, if any.
     */
    public void setValue(String value) {
        // Exact string match; an unknown value leaves the index and text as they were.
        int i = Arrays.asList(values).indexOf(value);
        if (i >= 0) {
            select(i);
        }
    }

    public void setValue(boolean value) {
        // Matches only values written exactly "true" or "false" in the array.
        setValue(String.valueOf(value));
    }

    public void setValue(int value) {
        setValue(String.valueOf(value));
    }

    public String getStringValue() {
        return values[index];
    }

    public boolean getBooleanValue() {
        // True only for "true", ignoring case; any other value reads as false.
        return Boolean.parseBoolean(getStringValue());
    }

    public int getIntValue() {
        // Throws NumberFormatException when the current value is not integer text.
        return Integer.parseInt(getStringValue());
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
        select(index);
    }

    /**
     * A disabled switcher ignores taps and looks faded.
     */
    public void setSwitcherEnabled(boolean enabled) {
        setEnabled(enabled);
        // The fading is only visual; the enabled flag is what blocks taps in onClick.
        setAlpha(enabled ? 1 : 0.5f);
    }

    public void setOnValueChangeListener(OnValueChangeListener listener) {
        this.listener = listener;
    }
}
