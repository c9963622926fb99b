/*
 * Extends the platform MediaController with an HD quality badge, a closed-caption toggle and, when
 * casting is possible, a media route button, all placed beside the stock controls. It also keeps
 * the navigation bar in step with the controller. Hiding the controller sends a message that hides
 * the navigation bar, and when the system shows the bar again, the visibility listener shows the
 * controller. Player state is read by casting the context to WidevinePlayer, so the badge and
 * captions appear only in that player. setAnchorView uses mContext, so it cannot run after
 * onDestroy has cleared it.
 */
package net.elrorix.android.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.MediaRouteButton;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.wb.elrorix.R;

import net.elrorix.android.ElrorixApplication;
import net.elrorix.android.cast.CastControl;
import net.elrorix.android.drm.TrailerPlayer;
import net.elrorix.android.drm.WidevinePlayer;
import net.elrorix.android.model.flixmodel.PhysicalAsset;
import net.elrorix.android.util.utils.ElrorixLogger;

public class ElrorixMediaController extends MediaController {

    private Context mContext;
    private VideoView mVideoView;
    private View mBaseSystemUIView;
	private ImageButton mSubtitleBtn;
    
	/**
	 * Hiding the bar through a message runs it after hide() returns, on the Looper of the thread
	 * that built this controller.
	 */
	Handler dismissNavHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {

			dismissSoftButtonsIfPossible();
		}
	};
	
	
	public ElrorixMediaController(Context context, VideoView videoView, boolean useFastForward) {
		super(context, useFastForward);
		init(context, videoView);
	}

	public ElrorixMediaController(Context context, VideoView videoView, AttributeSet attrs) {
		super(context, attrs);
		init(context, videoView);
	}

	public ElrorixMediaController(Context context, VideoView videoView) {
		super(context);
		init(context, videoView);
	}

	@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
	private void init(Context context, VideoView videoView) {
		mContext = context;
		mVideoView = videoView;
		
		// The context must be an Activity, because the decor view is needed to watch and change
		// system UI flags.
		mBaseSystemUIView = ((Activity)context).getWindow().getDecorView();
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH && mBaseSystemUIView != null) {
	        mBaseSystemUIView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
	            @Override
	            public void onSystemUiVisibilityChange(int visibility) {
	            	// onDestroy clears these fields, so a late callback does nothing.
	            	if(mContext == null || mBaseSystemUIView == null) {
	            		return; // already destroyed
	            	}
	            	int currentVis = mBaseSystemUIView.getSystemUiVisibility();
	            	// When HIDE_NAVIGATION is clear, the bar is visible again. Showing the
	            	// controller then lets the user reach the controls while the bar is up.
	            	if ((currentVis & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) {
	            		// navigation is visible again, so show the controller too
	            		if(!isShown()) {
	            			ElrorixMediaController.this.show();
	            		}
	            	}
	            }
	        });
	    }
	}
	
	
	
	
	/**
	 * Call once per controller. A second call throws, because mBaseSystemUIView is already null.
	 */
	public void onDestroy() {
		mBaseSystemUIView.setOnSystemUiVisibilityChangeListener(null);
		mContext = null;
		mVideoView = null;
		mBaseSystemUIView = null;
	}
	@Override
	public void hide() {
		super.hide();
		ElrorixLogger.d("FlxMain", " MC will hide ");
		dismissNavHandler.sendEmptyMessage(0);
		
	}
	
	/**
	 * Passing only HIDE_NAVIGATION replaces any other system UI flags on the decor view. The
	 * Runnable is run inline on the caller's thread, not posted.
	 */
	public void dismissSoftButtonsIfPossible() {
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
	        Runnable hideNavigation = new Runnable() {
	            @Override
	            public void run() {
	            	if(mBaseSystemUIView != null) {
	            		mBaseSystemUIView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	            	}
	            }
	        };
	        hideNavigation.run();
	    }
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		final int code = event.getKeyCode();
		
		// Back on key-down goes straight to the activity's onBackPressed, and the method returns
		// false. Key-up and every other key go to the stock handling.
		if(code == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			if(getContext() instanceof Activity) {
				((Activity)getContext()).onBackPressed();
			}
			return false;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	
	@Override
	public void setAnchorView(View view) {
		super.setAnchorView(view);
		LinearLayout frameLayout = new LinearLayout(mContext);
		LayoutInflater inflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// Add quality icon
		if (mContext instanceof WidevinePlayer) {
			// HD or SD or Nothing
			PhysicalAsset.Definition videoDefinition = ((WidevinePlayer) mContext).getActiveDefinition();
			
			// The badge layout is inflated into a LinearLayout that is added to this controller on
			// the left.
			inflate.inflate(R.layout.fmc_qualityicon, frameLayout, true);
			ImageView qualityIcon = (ImageView) frameLayout.findViewById(R.id.fmc_quality);
			
			// Only HD shows the badge. SD or no active definition hides it.
			if (PhysicalAsset.Definition.HD.equals(videoDefinition)) {
				qualityIcon.setImageResource(R.drawable.ic_media_hd_default);
				qualityIcon.setVisibility(View.VISIBLE);
			} else {
				qualityIcon.setVisibility(View.GONE);
			}
		}

		FrameLayout.LayoutParams systemLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);


		this.addView(frameLayout, systemLayout);
		

		
		// Add CC icon
		LayoutInflater ccInflate = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout ccFrameLayout = new LinearLayout(mContext);
		ccInflate.inflate(R.layout.fmc_cc_button, ccFrameLayout, true);
		mSubtitleBtn = (ImageButton) ccFrameLayout.findViewById(R.id.fmc_cc);
		// Three states: no subtitles hides and disables the button. Otherwise it is shown, and
		// starts selected if captions should already roll.
		if(mContext instanceof WidevinePlayer) {
			if (!((WidevinePlayer) mContext).hasSubtitle()) {
				mSubtitleBtn.setVisibility(View.GONE);
				mSubtitleBtn.setEnabled(false);
			} else if (((WidevinePlayer) mContext).shouldRollCaption()) {
				mSubtitleBtn.setVisibility(View.VISIBLE);
				mSubtitleBtn.setEnabled(true);
				mSubtitleBtn.setSelected(true);
				mSubtitleBtn.setOnClickListener(onSubtitleClickListener);
			} else {
				mSubtitleBtn.setVisibility(View.VISIBLE);
				mSubtitleBtn.setEnabled(true);
				mSubtitleBtn.setSelected(false);
				mSubtitleBtn.setOnClickListener(onSubtitleClickListener);
			}
		} else { // Not a Widevine player, so no subtitles: hide the subtitle button.
			mSubtitleBtn.setVisibility(View.GONE);
			mSubtitleBtn.setEnabled(false);
		}
		
		FrameLayout.LayoutParams ccLayout = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.RIGHT);
		this.addView(ccFrameLayout, ccLayout);
		
        // add MediaRouteBtn

        if (CastControl.isAvailable() && 
        		((mContext instanceof TrailerPlayer) || (ElrorixApplication.getCurrentPlayableContent() != null && ElrorixApplication.getCurrentPlayableContent().isCastable()))) {
        	CastControl cc = ElrorixApplication.getCastControl();
            // The cast icon goes into the same left-side layout as the quality badge, which was
            // already added to the controller.
            inflate.inflate(R.layout.fmc_casticon, frameLayout, true);
            mRouteButton = (MediaRouteButton) frameLayout.findViewById(R.id.fmc_cast);
            // Starts with the cast control's current route visibility. onMediaRouteChange updates
            // it later.
            mRouteButton.setVisibility(cc.isRouteVisible() ?View.VISIBLE:View.GONE);
            cc.initRouteButton(mRouteButton);
        }		
	}
	
	/**
	 * Flips the player's subtitle state and keeps the button's selected state matching it. The log
	 * label names the state being switched to.
	 */
	private View.OnClickListener onSubtitleClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
        	if (mContext instanceof WidevinePlayer) {
        		ElrorixLogger.logButtonClick(mContext, "toggle subtitle" + (((WidevinePlayer) mContext).isSubtitleOn() ? "off" : "on" ));
        		if (((WidevinePlayer) mContext).isSubtitleOn()) {
					if (mSubtitleBtn != null) {
						mSubtitleBtn.setSelected(false);
					}
					((WidevinePlayer) mContext).setSubtitleOn(false);
				} else {
					if (mSubtitleBtn != null) {
						mSubtitleBtn.setSelected(true);
					}
					((WidevinePlayer) mContext).setSubtitleOn(true);
				}
        	}
        }
    };

	private MediaRouteButton mRouteButton;
	
	/**
	 * Does nothing until setAnchorView has created the route button.
	 */
	public void onMediaRouteChange(boolean isRouteVisible) {
		if(mRouteButton != null) {
			mRouteButton.setVisibility(isRouteVisible ? View.VISIBLE : View.GONE);
		}
	}
}
