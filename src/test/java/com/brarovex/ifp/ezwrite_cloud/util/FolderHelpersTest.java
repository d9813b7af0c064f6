/*
 * Exercises file helpers against the Config folders. Once initialized, ThumbnailUtil reports the
 * cache folder with a trailing separator and creates that folder. Utility.copy creates missing
 * parent folders, and deleteRecursive removes a whole tree, root included.
 */
package com.brarovex.ifp.ezwrite_cloud.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brarovex.ifp.ezwrite_cloud.Config;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FolderHelpersTest {

    @Test
    public void thumbnailCacheLivesInTheConfigCacheFolderWhichIsMadeOnDemand() {
        File cache = new File(Config.CACHE_PATH);
        // The folder is removed first, so the later isDirectory check proves that initialize
        // created it and that it is not left over from an earlier test.
        Utility.deleteRecursive(cache);
        assertFalse(cache.exists());

        ThumbnailUtil.getInstance().initialize(RuntimeEnvironment.getApplication());

        assertEquals(Config.CACHE_PATH + File.separator, ThumbnailUtil.getInstance().getCacheDirPath());
        assertTrue(cache.isDirectory());
    }

    @Test
    public void copyMakesTheTargetFolderAndDeleteRecursiveEmptiesATree() throws Exception {
        File src = new File(Utility.getTempPath(), "page.png");
        try (FileOutputStream out = new FileOutputStream(src)) {
            out.write(new byte[]{1, 2, 3});
        }
        // The target lies two folder levels below TEMP_PATH, and the test never creates those
        // folders itself.
        File dst = new File(Config.TEMP_PATH + "/a/b/page_1.png");

        Utility.copy(src.getPath(), dst.getPath());

        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(dst.toPath()));
        // deleteRecursive returns true here and removes the root folder itself, not only its
        // contents.
        assertTrue(Utility.deleteRecursive(new File(Config.TEMP_PATH)));
        assertFalse(new File(Config.TEMP_PATH).exists());
    }
}
