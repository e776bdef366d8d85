package com.seldetra.pokememe;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.util.Log;
import android.view.View;

import java.io.File;

/*
    Parent Activity for every screen: logging, analytics, the working image folder and the way home
 */

public class BaseActivity extends Activity {

    // Analytics: the service is not rebuilt here, so screens and events are only logged.
    public void analyticsScreenView(String screenName) {
        logV("Analytics screen: " + screenName);
    }

    public void analyticsEvent(String category, String action, String label) {
        logV("Analytics event: " + category + " / " + action + " / " + label);
    }

    public void logV(String message) {
        Log.v(getClass().getSimpleName(), message);
    }

    public void logD(String message) {
        Log.d(getClass().getSimpleName(), message);
    }

    public void logE(String message) {
        Log.e(getClass().getSimpleName(), message);
    }

    /**
     * The working image folder, the one PokeSingleton stores its files in.
     */
    public File imagePath() {
        return PokeSingleton.getInstance().getImageSavePath();
    }

    public File imagePath(String fileName) {
        return new File(imagePath(), fileName);
    }

    public void cleanImagePath() {
        File[] files = imagePath().listFiles();
        if (files != null) {
            for (File file : files) {
                file.delete();
            }
        }
    }

    public Point getScreenSize() {
        Point size = new Point();
        getWindowManager().getDefaultDisplay().getSize(size);
        return size;
    }

    public void popToMain() {
        popToMain(true);
    }

    /**
     * Returns to the launcher screen, closing every screen above it. With confirm the user is asked
     * first.
     */
    public void popToMain(boolean confirm) {
        if (confirm) {
            new AlertDialog.Builder(this)
                    .setTitle(R.string.ExitAlertTitle)
                    .setMessage(R.string.ExitAlertBody)
                    .setPositiveButton(R.string.ExitAlertStartOver, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            popToMain(false);
                        }
                    })
                    .setNegativeButton(R.string.Cancel, null)
                    .setIcon(android.R.drawable.ic_dialog_alert)
                    .show();
        } else {
            Intent segueToMainIntent = new Intent(getApplicationContext(), SelectorActivity.class);
            segueToMainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(segueToMainIntent);
        }
    }

    /**
     * Pulses the view to scale and back with an elastic ease, once or, with repeats, for ever.
     */
    public void animateViewToScaleWithDurationAndRepeats(View view, float scale, int millis, boolean repeats) {
        ObjectAnimator pulse = ObjectAnimator.ofPropertyValuesHolder(view,
                PropertyValuesHolder.ofFloat("scaleX", 1.0f, scale),
                PropertyValuesHolder.ofFloat("scaleY", 1.0f, scale));
        pulse.setDuration(millis);
        pulse.setRepeatMode(ValueAnimator.REVERSE);
        pulse.setRepeatCount(repeats ? ValueAnimator.INFINITE : 1);
        pulse.setInterpolator(new TimeInterpolator() {
            public float getInterpolation(float input) {
                return Elastic.easeOut(input, 0, 1, 1);
            }
        });
        pulse.start();
    }
}
