/*
 * Stand-in for the SegmentedControl widget of com.github.RobertApikyan:SegmentedControl, which is
 * served only from JitPack and cannot be had here. Written from the app's callers
 * (ResizeCellDialogFragment, dialog_resize_cell): one row of columnCount segments labelled from the
 * "segments" string array, one of them selected; a click selects the segment and tells the click
 * listeners its column.
 */
package segmented_control.widget.custom.android.com.segmentedcontrol;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cysavex.easyremotepro.R;

import java.util.ArrayList;
import java.util.List;

public class SegmentedControl extends LinearLayout {

    public interface OnSegmentClickListener {
        void onSegmentClick(SegmentViewHolder segmentViewHolder);
    }

    public static class SegmentViewHolder {
        private final int column;

        SegmentViewHolder(int column) {
            this.column = column;
        }

        public int getColumn() {
            return column;
        }
    }

    private final List<OnSegmentClickListener> listeners = new ArrayList<>();

    public SegmentedControl(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SegmentedControl);
        CharSequence[] segments = a.getTextArray(R.styleable.SegmentedControl_segments);
        int columnCount = a.getInt(R.styleable.SegmentedControl_columnCount,
                segments == null ? 0 : segments.length);
        a.recycle();
        for (int column = 0; column < columnCount; column++) {
            TextView segment = new TextView(context);
            segment.setGravity(Gravity.CENTER);
            segment.setPadding(0, 24, 0, 24);
            segment.setText(segments != null && column < segments.length ? segments[column] : "");
            final int clicked = column;
            segment.setOnClickListener(v -> {
                setSelectedSegment(clicked);
                for (OnSegmentClickListener listener : listeners) {
                    listener.onSegmentClick(new SegmentViewHolder(clicked));
                }
            });
            addView(segment, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        setSelectedSegment(0);
    }

    /** Selects the segment of that column; no click listener is called. */
    public void setSelectedSegment(int column) {
        for (int i = 0; i < getChildCount(); i++) {
            TextView segment = (TextView) getChildAt(i);
            segment.setSelected(i == column);
            // Selected: dark blue with white text; the others light grey with black text.
            segment.setBackgroundColor(i == column ? Color.rgb(0x1E, 0x4F, 0x9C) : Color.rgb(0xE0, 0xE0, 0xE0));
            segment.setTextColor(i == column ? Color.WHITE : Color.BLACK);
        }
    }

    public void addOnSegmentClickListener(OnSegmentClickListener listener) {
        listeners.add(listener);
    }
}
