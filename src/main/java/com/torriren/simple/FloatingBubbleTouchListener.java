/*
 * Callback contract reporting a floating bubble's tap with a screen-side flag, its removal, and
 * down, move and up coordinates.
 */
package com.torriren.simple;

public interface  FloatingBubbleTouchListener {
    public void onTap(boolean sideOfScreen);
    public void onRemove();
    public void onDown(float x, float y);
    public void onMove(float x, float y);
    public void onUp(float x, float y);
}
