package com.seldetra.pokememe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.ImageView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SelectorActivityTest {

    @Test
    public void introPlaysThenButtonsFadeInAndPrivacyOpensLegal() throws Exception {
        SelectorActivity activity = Robolectric.buildActivity(SelectorActivity.class).setup().get();
        ImageView logo = activity.findViewById(R.id.logoImageView);

        // The intro's timer runs on its own thread in real time and posts frames to the main looper.
        long deadline = System.currentTimeMillis() + 15000;
        while (activity.findViewById(R.id.selectorButtonView).getAlpha() < 1f && System.currentTimeMillis() < deadline) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }

        assertEquals(1f, activity.findViewById(R.id.selectorButtonView).getAlpha(), 0f);
        assertEquals(1f, activity.findViewById(R.id.selectorFooterView).getAlpha(), 0f);
        // A frame of the 73 stacked in the sprite sheet was shown in the logo.
        assertEquals(240, TestPhotos.shown(logo).getWidth());
        assertTrue(TestPhotos.shown(logo).getHeight() >= 119);

        activity.findViewById(R.id.privacyButton).performClick();
        assertEquals(LegalActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
