/*
 * TextView that applies the subheader padding, background, vertical centering and text style in
 * every constructor. It upper-cases all text set or appended through it.
 */
package net.elrorix.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.wb.elrorix.R;

import java.util.Locale;

/**
 * Formats an underlying TextView to have the requirements of the Subheader
 */
public class SubHeader extends TextView {
	private final Context context;

	public SubHeader(Context context) {
		super(context);
		this.context = context;
		initialize();
	}

	public SubHeader(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initialize();
	}

	public SubHeader(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initialize();
	}

	private void initialize() {
		int paddingLeft = getResources().getDimensionPixelSize(
				R.dimen.subheader_padding_l);
		int paddingBottom = getResources().getDimensionPixelSize(
				R.dimen.subheader_padding_b);
		int paddingRight = getResources().getDimensionPixelSize(
				R.dimen.subheader_padding_r);
		int paddingTop = getResources().getDimensionPixelSize(
				R.dimen.subheader_padding_t);

		setBackgroundResource(R.drawable.subheader_bg);
		setGravity(Gravity.CENTER_VERTICAL);
		setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
		// isInEditMode is true in the layout editor's preview, so the text style is applied only
		// at run time.
		if (!isInEditMode()) {
			setTextAppearance(context, R.style.subheader_text);
		}
	}

	@Override
	public void setText(CharSequence text, BufferType type) {
		// Null text is ignored and the previous text stays. Other text is upper-cased with
		// Locale.US, so the result does not change with the device language.
		if (text != null) {
			super.setText(text.toString().toUpperCase(Locale.US), type);
		}
	}

	public void appendText(CharSequence text) {
		if (text != null) {
			// Appended text follows the same rules as setText: null is ignored and the rest is
			// upper-cased with Locale.US.
			super.append(text.toString().toUpperCase(Locale.US));
		}
	}
}
