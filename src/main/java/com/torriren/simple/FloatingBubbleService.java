package com.torriren.simple;

import android.app.Service;

/**
 * Base class of a floating bubble service; the bubble itself is built by the subclass.
 */
public abstract class FloatingBubbleService extends Service {
}
