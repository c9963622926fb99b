/*
 * A single worker thread takes ImageOrder entries from the head of a blocking deque. It fetches
 * each bitmap synchronously through Picasso with the context held by ImageWrapper, then posts it
 * to the view. Orders added before startTask wait until a thread runs. stopTask interrupts the
 * thread and drops everything still queued.
 */
package net.elrorix.android.util.utils;

import java.util.concurrent.LinkedBlockingDeque;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.squareup.picasso.Picasso;

import net.elrorix.android.model.ImageOrder;

/**
 * Loads ordered images one at a time on its own thread between startTask and stopTask; a LIFO
 * order goes before the waiting ones, a FIFO order after them.
 */
public class ImageTaskImpl implements ImageTask {
    private final LinkedBlockingDeque<ImageOrder> mOrders = new LinkedBlockingDeque<ImageOrder>();
    /**
     * Null while stopped. It is read and written only under the instance lock.
     */
    private Thread mThread;

    public synchronized void startTask() {
        if (mThread != null) {
            return;
        }
        mThread = new Thread("ImageTask") {
            @Override
            public void run() {
                try {
                    // takeFirst blocks while the deque is empty and throws on interrupt, which
                    // ends the loop.
                    while (!isInterrupted()) {
                        load(mOrders.takeFirst());
                    }
                } catch (InterruptedException e) {
                    // stopped
                }
            }
        };
        mThread.start();
    }

    public synchronized void stopTask() {
        if (mThread != null) {
            mThread.interrupt();
            // Cleared so that a later startTask creates a new thread instead of returning early.
            mThread = null;
        }
        // Orders still waiting are discarded rather than kept for the next start.
        mOrders.clear();
    }

    @Override
    public void orderImage(ImageOrder io) {
        orderImageFifo(io);
    }

    @Override
    public void orderImageLifo(ImageOrder io) {
        mOrders.addFirst(io);
    }

    @Override
    public void orderImageFifo(ImageOrder io) {
        mOrders.addLast(io);
    }

    private static void load(ImageOrder io) {
        final ImageView view = io.getImageView();
        if (view == null || StringHelper.isEmpty(io.getUrl())) {
            return;
        }
        try {
            // get() blocks this worker thread, so images load strictly one after another.
            // ImageWrapper.setContext must have run first.
            final Bitmap bitmap = Picasso.with(ImageWrapper.getContext()).load(io.getUrl()).get();
            // Views may only be touched on their UI thread, so the bitmap is handed over by post.
            view.post(new Runnable() {
                @Override
                public void run() {
                    view.setImageBitmap(bitmap);
                }
            });
        } catch (Exception e) {
            // A failed image is only logged, and the loop goes on to the next order.
            ElrorixLogger.w("FlxMain", "image not loaded: " + io.getUrl(), e);
        }
    }
}
