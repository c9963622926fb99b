// Stand-in for mediarouter-v7's MediaRouteButton (not served by Maven): a click selects the Cast receiver route,
// or goes back to the device's own route when the receiver is already selected. It shows as a plain placeholder: the
// word "Cast" on grey, or on blue while the receiver is selected.
package android.support.v7.app;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v7.media.MediaRouteSelector;
import android.support.v7.media.MediaRouter;
import android.util.AttributeSet;
import android.view.View;

public class MediaRouteButton extends View {
    private MediaRouteSelector mSelector;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public MediaRouteButton(Context context) {
        this(context, null);
    }

    public MediaRouteButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MediaRouteButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (48 * density));
        setMinimumHeight((int) (32 * density));
        mPaint.setTextSize(14 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setFakeBoldText(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(resolveSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(getSuggestedMinimumHeight(), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        boolean casting = !MediaRouter.getInstance(getContext()).getSelectedRoute().isDefault();
        mPaint.setColor(casting ? 0xFF1E88E5 : 0xFF616161);
        canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
        mPaint.setColor(0xFFFFFFFF);
        canvas.drawText("Cast", getWidth() / 2f, (getHeight() - mPaint.ascent() - mPaint.descent()) / 2f, mPaint);
    }

    public void setRouteSelector(MediaRouteSelector selector) {
        mSelector = selector;
    }

    /**
     * A click here selects a route at once, unlike the support library's MediaRouteButton, which
     * opens a chooser dialog to pick a route, or a controller dialog when a route other than the
     * default is already selected.
     */
    @Override
    public boolean performClick() {
        super.performClick();
        MediaRouter router = MediaRouter.getInstance(getContext());
        if (!router.getSelectedRoute().isDefault()) {
            router.selectRoute(router.getDefaultRoute());
            invalidate();
            return true;
        }
        for (MediaRouter.RouteInfo r : router.getRoutes()) {
            if (mSelector != null && r.matchesSelector(mSelector)) {
                router.selectRoute(r);
                break;
            }
        }
        invalidate();
        return true;
    }
}
