/*
 * Produces a new file from an old file and a patch file through a native routine, after
 * SoLibLoader has prepared and loaded the "patch" native library; success is reported only when
 * that library is ready, both inputs exist and the native call returns 1.
 */
package cn.alletia.adpsdk.update.lib.so;

import android.content.Context;

import cn.brivovia.genericframework.basic.FrameworkFacade;
import cn.brivovia.library.stat.log.NGLog;

import java.io.File;

public class SdkResPatch {

    private static final String soName = "patch";
    private static final NGLog logger = NGLog.createNGLog(SdkResPatch.class.getName());

    private static boolean loadPatchLib() {
        // The loader needs a context to read assets and to find the app data directory, so the
        // framework's application context is used.
        Context ctx = FrameworkFacade.getInstance().getEnvironment().getApplicationContext().getApplicationContext();
        return new SoLibLoader(ctx, soName).prepare();
    }

    public static boolean applyPatch(String oldFile, String newFile, String patchFile) {
        boolean result = false;
        if (loadPatchLib()) {
            int ret = 0;
            File oldPathFile = new File(oldFile);
            File newPathFile = new File(newFile);
            File patchPathFile = new File(patchFile);
            if (!oldPathFile.exists() || !patchPathFile.exists()) {
                return result;
            }
            // Any earlier output is removed first so the native call writes a fresh file.
            if (newPathFile.exists()) {
                newPathFile.delete();
            }
            try {
                ret = bspatchNative(oldFile, newFile, patchFile);
            } catch (Exception e) {
                // An exception leaves ret at 0, so a failed call reports false.
                logger.e(e, "patch失败");
            }
            result = (ret == 1);
        }
        return result;
    }

    private static native int bspatchNative(String oldFile, String newFile, String patchFile);
}
