package com.obvovan.pdfrasterizer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import org.robolectric.RuntimeEnvironment;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmokeTest {
    @Test
    public void runs() {
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        b.setPixel(1, 1, 0xff112233);
        assertEquals(0xff112233, b.getPixel(1, 1));
        assertEquals("Print Service", RuntimeEnvironment.getApplication().getString(com.obvovan.printservice.R.string.app_name));
    }
}
