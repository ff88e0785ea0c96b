/*
 * Resolves and creates the "ccclubsdk" working directory. It goes on external storage when that is
 * mounted, and otherwise under the app cache path that the constructor stores in a static field.
 */
package com.ralreno.relyAndTool.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

public class FileUtils {
    private static String externalDir = Environment.getExternalStorageDirectory().getPath();
    private static String cacheDir = null;

    public FileUtils(Context context) {
        cacheDir = context.getCacheDir().getPath();
    }

    /**
     * 获取sdk存储路径
     * @return 返回sdk存储路径
     */
    public static String getSdkDirectory() {
        String dir;
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            dir = externalDir + "/ccclubsdk";
        } else {
            // If no instance has been constructed yet, cacheDir is still null and the
            // concatenation yields "null/ccclubsdk".
            dir = cacheDir + "/ccclubsdk";
        }
        File file = new File(dir);
        if(!file.exists()){
            // mkdir creates only the last path level and its result is not checked, so the path is
            // returned either way.
            file.mkdir();
        }
        return dir;
    }
}
