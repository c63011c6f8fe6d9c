/*
 * Stores PNG byte arrays as files under an "image" folder in the app's internal files directory
 * and removes them one at a time or all together. saveFile creates the folder on demand and
 * returns the written path, the kind of path deletePng takes, while deleteAll clears the folder
 * without needing any path.
 */
package com.elraro.message.util;

import android.content.Context;

import com.obbetia.framework.skysdk.logger.SkyLogger;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * @hide
 *
 */
public class FileHelper
{
    private Context mContext;

    private String fileDir = "image";

    public FileHelper(Context context)
    {
        mContext = CheckUtil.checkNotNull(context, "");
    }

    /**
     * Writes to <filesDir>/image/<filepath>.png, replacing any file of that name, and returns its
     * path, or "" when png is null or any I/O step fails, so callers test for the empty string.
     */
    public String saveFile(byte[] png, String filepath)
    {
        File file;
        String path = "";
        if (png != null)
        {
            SkyLogger.i(MsgDefine.MSG_TAG, "savefile start==time" + System.currentTimeMillis());
            try
            {
                File dir = new File(mContext.getFilesDir() + File.separator + fileDir);
                if (!dir.exists())
                {
                    // mkdirs also creates missing parents; its result is not checked, so a failure
                    // shows up as the FileNotFoundException below.
                    dir.mkdirs();
                }
                file = new File(mContext.getFilesDir() + File.separator + fileDir + File.separator + filepath + ".png");
                FileOutputStream fileOutputStream = new FileOutputStream(file);

                BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fileOutputStream);
                try
                {
                    bufferedOutputStream.write(png);
                    bufferedOutputStream.flush();
                }
                finally
                {
                    // Closed on a failed write too, so the descriptor is not leaked.
                    bufferedOutputStream.close();
                }
                path = file.getPath();
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
                path = "";
            }
            catch (IOException e)
            {
                e.printStackTrace();
                path = "";
            }

            SkyLogger.i(MsgDefine.MSG_TAG, "savefile end==time" + System.currentTimeMillis());
        }
        return path;
    }

    /**
     * Returns true whether or not the file existed or was removed.
     */
    public boolean deletePng(String filePath)
    {
        File file = new File(filePath);
        if (file.exists())
        {
            file.delete();
        }
        return true;
    }

    public void deleteAll()
    {
        File dir = new File(mContext.getFilesDir() + File.separator + fileDir);
        SkyLogger.i(MsgDefine.MSG_TAG, "delete  ");
        if (dir.exists())
        {
            SkyLogger.i(MsgDefine.MSG_TAG, "delete all");
            // Deletes only the folder's direct entries, logging each delete result.
            for (File f : dir.listFiles())
            {
                SkyLogger.i(MsgDefine.MSG_TAG, "delete all------" + f.delete());
            }

        }
    }

}
