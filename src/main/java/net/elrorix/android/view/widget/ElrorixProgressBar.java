/*
 * Pairs a pie ProgressBar with a TextView that shows the same value as a percentage. Both children
 * are looked up on each layout pass, so setProgress() changes nothing before the first layout.
 */
package net.elrorix.android.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wb.elrorix.R;

public class ElrorixProgressBar extends RelativeLayout {
    
    private ProgressBar mProgressBar;
    private TextView mProgressTextView;
    
    public ElrorixProgressBar(Context context) {
        super(context);
    }
    
    public ElrorixProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    public ElrorixProgressBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        
        // Either lookup gives null if the inflated content lacks that id.
        mProgressBar = (ProgressBar) findViewById(R.id.pie_progress_bar);
        mProgressTextView = (TextView) findViewById(R.id.pie_progress_text);
        
    }
    
    /**
     * Writes the value unchanged to both views; for example 75 shows "75%" and sets the bar to 75.
     */
    public synchronized void setProgress(int progressInPercentage) {
        if (mProgressTextView != null) {
            mProgressTextView.setText((progressInPercentage) + "%");
        }
        
        if (mProgressBar != null) {
            mProgressBar.setProgress(progressInPercentage);
        }
    }
}
