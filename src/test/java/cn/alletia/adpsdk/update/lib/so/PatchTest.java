/*
 * Checks, under Robolectric, patching a file with a binary patch and extracting a bundled native
 * library into app storage. applyPatch must write output byte-identical to the reference new file.
 * It must return false, not throw, for a missing source or a truncated patch. SoLibLoader.prepare
 * must extract once, leave an intact cached copy alone and rewrite a changed one.
 */
package cn.alletia.adpsdk.update.lib.so;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import cn.brivovia.genericframework.basic.RuntimeVariables;
import cn.uc.gamesdk.utils.security.SecurityUtil;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PatchTest {

    @Rule
    public TemporaryFolder temp = new TemporaryFolder();

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        RuntimeVariables.androidApplication = app;
    }

    private static String data(String name) throws Exception {
        return new File(PatchTest.class.getResource("/patch/" + name).toURI()).getPath();
    }

    @Test
    public void applyPatchWritesTheNewFileAndRefusesMissingOrBrokenInput() throws Exception {
        File out = temp.newFile("out.txt");
        assertTrue(SdkResPatch.applyPatch(data("old.txt"), out.getPath(), data("old-new.patch")));
        assertArrayEquals(Files.readAllBytes(new File(data("new.txt")).toPath()), Files.readAllBytes(out.toPath()));

        assertFalse(SdkResPatch.applyPatch(temp.getRoot() + "/missing", out.getPath(), data("old-new.patch")));

        byte[] patch = Files.readAllBytes(new File(data("old-new.patch")).toPath());
        File broken = temp.newFile("broken.patch");
        // Dropping the last 20 bytes leaves a patch that can't be applied in full, so applyPatch
        // must report false.
        Files.write(broken.toPath(), Arrays.copyOf(patch, patch.length - 20));
        assertFalse(SdkResPatch.applyPatch(data("old.txt"), out.getPath(), broken.getPath()));
    }

    @Test
    public void prepareExtractsTheLibraryThenUsesOrReplacesTheCachedCopy() throws Exception {
        // The test expects the name "patch" to be cached as lib_ucsdk_patch.so in ucgamesdk/lib,
        // beside the files directory.
        File cached = new File(app.getFilesDir().getParent(), "ucgamesdk/lib/lib_ucsdk_patch.so");
        assertTrue(new SoLibLoader(app, "patch").prepare());
        assertTrue(cached.isFile());
        String md5 = SecurityUtil.getFileMD5(cached);

        // If this marked modification time survives the second prepare, an intact cached copy was
        // not rewritten.
        assertTrue(cached.setLastModified(1000L));
        assertTrue(new SoLibLoader(app, "patch").prepare());
        assertEquals(1000L, cached.lastModified());

        // A new file, so that the library this process has mapped keeps its bytes.
        assertTrue(cached.delete());
        // Three bytes give a different MD5, so prepare must notice the change and restore the
        // first extraction's content.
        Files.write(cached.toPath(), new byte[] {1, 2, 3});
        assertTrue(new SoLibLoader(app, "patch").prepare());
        assertEquals(md5, SecurityUtil.getFileMD5(cached));

        assertFalse(new SoLibLoader(app, "missing").prepare());
    }
}
