/*
 * Checks that WallpaperInfo's factory returns null for content its type does not accept. It also
 * checks that update reports false and keeps the old content when it refuses a change, and
 * switches the type when it accepts one.
 */
package com.brarovex.ifp.ezwrite_cloud.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class WallpaperInfoTest {

    @Test
    public void onlyLegalWallpapersAreMadeOrTaken() {
        // Colour content is accepted in the three-digit short form and in an eight-digit form with
        // a leading alpha pair. The same six hex digits without a leading '#' give null.
        assertNotNull(WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_COLOR, "#FFF"));
        assertNotNull(WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_COLOR, "#80FFEEDD"));
        assertNull(WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_COLOR, "FFFFFF"));
        // The test expects this image name to be refused. The user-defined image "file" with a
        // null third argument is refused too, yet the later update with an https URL and the same
        // null argument succeeds.
        assertNull(WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_IMAGE, "wall_english"));
        assertNull(WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_IMAGE_USER_DEFINED, "file", null));
        assertNull(WallpaperInfo.newWallpaper(7, "#FFFFFF"));

        WallpaperInfo info = WallpaperInfo.newWallpaper(WallpaperInfo.TYPE_IMAGE, "bg_music");
        // A refused update returns false and leaves the content as it was.
        assertFalse(info.update(WallpaperInfo.TYPE_COLOR, "blue"));
        assertEquals("bg_music", info.getContent());
        assertTrue(info.update(WallpaperInfo.TYPE_IMAGE_USER_DEFINED, "https://host/a.png", null));
        assertEquals(WallpaperInfo.TYPE_IMAGE_USER_DEFINED, info.getType());
    }
}
