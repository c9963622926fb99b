package net.elrorix.android.util.utils;

import net.elrorix.android.model.ImageOrder;

/**
 * Accepts image load orders in three ways: plain, ahead of the queued ones (LIFO), or behind them
 * (FIFO).
 */
public interface ImageTask {
    void orderImage(ImageOrder io);

    void orderImageLifo(ImageOrder io);

    void orderImageFifo(ImageOrder io);
}
