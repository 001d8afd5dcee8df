/*
 * Unpacks a native library from the APK assets under ucgamesdk/lib/<abi>/ into ucgamesdk/lib under
 * the app data directory, and loads it with System.load. prepare() runs three steps in order.
 * loadListFile reads the per-ABI "list" properties, and tryUseCachedSo needs them for the expected
 * MD5 of an already extracted copy. extractSo copies the asset out only when no matching copy
 * exists. The ABI is chosen once per process, and each loaded path is recorded in a system
 * property so that a repeat load is skipped.
 */
package cn.alletia.adpsdk.update.lib.so;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import cn.brivovia.library.stat.log.NGLog;
import cn.uc.gamesdk.utils.security.SecurityUtil;
import cn.uc.gamesdk.utils.stream.StreamUtil;
import cn.uc.gamesdk.utils.text.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class SoLibLoader {

    private static final NGLog logger = NGLog.createNGLog(SoLibLoader.class.getName());

    private final String abi;
    /**
     * Set by the first selectAbi call and shared by all instances, so later loaders reuse it
     * without listing their own assets.
     */
    private static String cachedAbi;

    private Context context;
    private final String relativeLibDir;
    private final String libDir;
    private final String soFileName;
    private final String listFileName = "list";
    private Properties listProperties = null;

    //输入参数sgname是so文件名去头去尾后的中间部分,如lib_ucsdk_xxx.so,那么sgname应该要等于xxx
    public SoLibLoader(Context ctx, String sgname) {
        context = ctx;
        soFileName = String.format("lib_ucsdk_%s.so", sgname);
        relativeLibDir = "ucgamesdk" + File.separator + "lib";
        // The parent of the files directory is the app's private data directory, so the library
        // ends up in <data dir>/ucgamesdk/lib.
        libDir = ctx.getFilesDir().getParent() + File.separator + relativeLibDir;
        // This must run after context is assigned, because selectAbi lists assets through it.
        abi = selectAbi();
    }

    private String selectAbi() {
        String suitABI = "armeabi";
        if (TextUtils.isEmpty(cachedAbi)) {
            //得到设备支持的ABI,与assets中提供的ABI目录匹配
            String[] supportABIs = new String[] {Build.CPU_ABI, Build.CPU_ABI2};
            try {
                final String[] usableABIs = context.getAssets().list(relativeLibDir);
                out:
                for (String abiName : supportABIs) {
                    for (String usableABI : usableABIs) {
                        if (abiName.equals(usableABI)) {
                            suitABI = abiName;
                            break out;
                        }
                    }
                }
            } catch (IOException e) {
                logger.e(e, "没有合适so适配当前ABI:" + supportABIs[0] + ":" + supportABIs[1]);
            }
            cachedAbi = suitABI;
        }
        logger.d("使用ABI:" + cachedAbi);
        return cachedAbi;
    }

    /** 方法实现: 释放指定目录的资源到SDK中,并加载对应的so;
     * 结果:<b>TRUE</b> 成功的释放了so; <br/>
     * <b>FALSE</b> 如果 没有所需的资源，或复制过程有不成功的; <br/>
     */
    public final boolean prepare() {
        // 加载list文件
        if (!loadListFile()) {
            return false;
        }
        // 尝试使用缓冲so
        if (tryUseCachedSo()) {
            return true;
        }
        // 如果没有缓冲so，则释放资源包so
        return extractSo();
    }

    /** 加载列表文件 */
    private final boolean loadListFile() {
        listProperties = new Properties();
        InputStream listIs = null;
        final String listFilePath = relativeLibDir + File.separator + abi + File.separator + listFileName;
        try {
            listIs = context.getApplicationContext().getAssets().open(listFilePath);
            listProperties.load(listIs);
        } catch (IOException e) {
            logger.e(e, "找不到内置的list文件:" + listFilePath);
            return false;
        } finally {
            StreamUtil.close(listIs);
        }
        return true;
    }

    /** 尝试使用缓冲的so */
    private final boolean tryUseCachedSo() {
        // The list maps each so file name to its MD5. Without an entry the cached copy is never
        // used, and extraction runs every time.
        final String md5 = listProperties.getProperty(soFileName);
        if (null != md5 && md5.length() > 0) {
            String dataFileName = libDir + File.separator + soFileName;
            File saveFile = new File(dataFileName);
            if (saveFile.exists()) {
                final String fileMd5 = SecurityUtil.getFileMD5(saveFile);
                if (StringUtil.equals(fileMd5, md5)) {
                    loadLibrary(dataFileName);
                    return true;
                }
                // A copy whose MD5 differs is deleted, so extractSo writes a new one.
                saveFile.delete();
            }
        }
        return false;
    }

    /** 释放so */
    private final boolean extractSo() {
        boolean isSoExist = false;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;

        // 如果lib所在路径存在，且类型为文件，则删除重建。
        File destLibDir = new File(libDir);
        // A plain file at the lib path would make mkdirs fail, so it is removed first.
        if (destLibDir.exists() && destLibDir.isFile()) {
            destLibDir.delete();
        }

        // 如果lib所在文件夹不存在，则重建目录。
        if (!destLibDir.exists()) {
            if (!destLibDir.mkdirs()) {
                logger.e("创建lib目录" + libDir + "失败");
                return isSoExist;
            }
        }

        try {
            String assetSoPath = relativeLibDir + File.separator + abi + File.separator + soFileName;
            String soPath = libDir + File.separator + soFileName;

            inputStream = context.getApplicationContext().getAssets().open(assetSoPath);
            // Append is false, so any existing file at soPath is truncated and overwritten.
            outputStream = new FileOutputStream(soPath, false);
            int count;
            byte[] buffer = new byte[1024];
            while ((count = inputStream.read(buffer)) > 0) {
                outputStream.write(buffer, 0, count);
            }
            // The freshly extracted copy is loaded without an MD5 check. An UnsatisfiedLinkError
            // from System.load is not an IOException, so it goes to the caller.
            loadLibrary(soPath);
            isSoExist = true;
        } catch (IOException e) {
            logger.e(e, "释放" + soFileName + "失败");
        } finally {
            StreamUtil.close(outputStream);
            StreamUtil.close(inputStream);
        }
        return isSoExist;
    }

    private final void loadLibrary(String path) {
        // 用系统属性记录已加载的路径，避免同一进程内重复加载
        if ("true".equals(System.getProperty(path, "false"))) {
            logger.d("load " + path + " has loaded");
        }
        else {
            System.load(path);
            // The flag is set only after System.load returns, so a load that throws is tried again
            // on the next call.
            System.setProperty(path, "true");
        }
    }
}
