package net.elrorix.android.drm;

/**
 * What the user did with the video view: a seek (position in ms), a resume or a pause.
 */
public interface IVideoViewActionListener {
    void onTimeBarSeekChanged(int currentTime);

    void onResume();

    void onPause();
}
