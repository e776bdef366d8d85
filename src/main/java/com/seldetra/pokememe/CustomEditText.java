/*
 * Text field that turns the back key into a keyboard dismissal through CaptionActivity before the
 * input method can act on it.
 */
package com.seldetra.pokememe;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

public class CustomEditText extends EditText {

    Context context;
    private CaptionActivity captionActivity;

    public CustomEditText(Context _context, AttributeSet attrs) {
        super(_context, attrs);
        context = _context;
    }

    public void setCaptionActivity(CaptionActivity capAct) {
        captionActivity = capAct;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Returning true consumes back at the pre-IME stage, even when no activity is set. Both
        // the key's down and up events arrive here.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (captionActivity != null) {
                captionActivity.hideKeyboard(captionActivity);
            }
            return true;
        }
        return false;

    }

}
