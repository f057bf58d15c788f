/*
 * Callback that receives a keyboard height together with an orientation value.
 */
package com.mimenix.fastcall.widget;

public interface KeyboardHeightObserver {
    void onKeyboardHeightChanged(int height, int orientation);
}
