package com.x99.core;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.Button;

import app.vpn.config.IntroActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IntroLoginTest {

    @Test
    public void introShowsSkipAndNext() {
        IntroActivity intro = Robolectric.buildActivity(IntroActivity.class).setup().get();
        assertEquals("Skip", ((Button) intro.findViewById(R.id.btn_skip)).getText().toString());
        assertEquals("Next", ((Button) intro.findViewById(R.id.btn_next)).getText().toString());
    }
}
