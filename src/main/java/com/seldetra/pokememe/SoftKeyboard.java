package com.seldetra.pokememe;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;

/**
 * Tells when the soft keyboard shows or hides, from how much of the layout's window it covers.
 */
public class SoftKeyboard implements ViewTreeObserver.OnGlobalLayoutListener {

    public interface SoftKeyboardChanged {
        void onSoftKeyboardShow();
        void onSoftKeyboardHide();
    }

    private ViewGroup layout;
    private InputMethodManager im;
    private SoftKeyboardChanged callback;
    private boolean keyboardShown = false;

    public SoftKeyboard(ViewGroup layout, InputMethodManager im) {
        this.layout = layout;
        this.im = im;
        layout.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setSoftKeyboardCallback(SoftKeyboardChanged callback) {
        this.callback = callback;
    }

    public void unRegisterSoftKeyboardCallback() {
        layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        Rect visible = new Rect();
        layout.getWindowVisibleDisplayFrame(visible);
        int windowHeight = layout.getRootView().getHeight();
        // A keyboard covers more than a quarter of the window; bars and insets cover less.
        boolean shown = im.isActive() && windowHeight - visible.bottom > windowHeight / 4;
        if (shown != keyboardShown) {
            keyboardShown = shown;
            if (callback != null) {
                if (shown) {
                    callback.onSoftKeyboardShow();
                } else {
                    callback.onSoftKeyboardHide();
                }
            }
        }
    }
}
