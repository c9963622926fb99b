package net.elrorix.android.model;

import android.widget.ImageView;

/**
 * A request to load the image at url into a view.
 */
public class ImageOrder {
    private final String url;
    private final ImageView imageView;

    public ImageOrder(String url, ImageView imageView) {
        this.url = url;
        this.imageView = imageView;
    }

    public String getUrl() {
        return url;
    }

    public ImageView getImageView() {
        return imageView;
    }
}
