/*
 * Manages voice memo files as a process-wide singleton: it builds full paths under a storage
 * folder picked by a preference, creates numbered files, renames and deletes them, and reads their
 * size, date and duration. A counter kept in PreferenceHelper drives naming. createNextFile
 * formats the next number and calls createFile, which advances the counter both on success and on
 * a name clash, so the loop walks to the first free number. Renames and deletes are mirrored into
 * DataBaseManager, which the constructor opens once. Several failures are also shown to the user
 * as a Toast.
 */
package com.lge.cc.dit.toneNtalk.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.widget.Toast;

import com.lge.cc.dit.toneNtalk.R;
import com.lge.cc.dit.toneNtalk.utils.preference.PreferenceHelper;

import java.io.File;
import java.io.IOException;
import java.util.Date;

public class FileManager
{
    public static final String FILE_EXTENSION = ".3gp";

    /**
     * Built from the external storage root plus DIRECTORY_NAME. The qualified reference to a
     * constant declared further down works because it is a compile-time string, so declaration
     * order does not matter.
     */
    private static final String INTERNAL_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + FileManager.DIRECTORY_NAME + "/";
    private static final String EXTERNAL_DIRECTORY_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/" + FileManager.DIRECTORY_NAME + "/";

    private static final String DIRECTORY_NAME = "ToneAndTalk";

    Context mContext;
    private static FileManager sInstance;
    private DataBaseManager mDbManager;

    /**
     * Opens the database manager once per process, since the singleton is never rebuilt;
     * renameFile and deleteFile rely on it being open.
     */
    private FileManager(Context context)
    {
        mContext = context;
        mDbManager = DataBaseManager.getInstance(mContext);
        mDbManager.open();
    }

    /**
     * Lazily creates the single instance. Only the first caller's Context is stored; later
     * arguments are ignored.
     */
    public static FileManager getInstance(Context context)
    {
        if(sInstance == null)
        {
            sInstance = new FileManager(context);
        }
        return sInstance;
    }

    /**
     * Checks a rename without performing it. Returns true only when originPath exists and no file
     * named newName is in the same directory. Only the missing-source case shows a Toast; a name
     * clash just logs and returns false.
     */
    public boolean checkCorrectFile(String originPath, String newName)
    {
        File originFile = new File(originPath);

        if(!originFile.exists())
        {
            Logging.d("Cannot rename file: [" + originPath + "] not exist");
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_exist_file), Toast.LENGTH_LONG).show();
            return false;
        }

        // newName is joined to the source's parent, so the target stays in the same folder:
        // /a/b/x.3gp with y.3gp checks /a/b/y.3gp.
        String newPath = originFile.getParent() + "/" + newName ;

        File existFile = new File(newPath);
        if (existFile.exists()) {
            Logging.d("Cannot rename file: [" + newPath + "] already exist");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates an empty file named fileName in the storage folder. On success it returns
     * ERROR_SUCCESS with the full path; on any error it returns that code with a null path.
     */
    public FileResult createFile(String fileName)
    {
        String filePath = getFileFullPath(fileName);
        Logging.d("filePath=" + filePath );
        File newFile = new File(filePath);
        File parentDir = newFile.getParentFile();

        // mkdirs returns false both on failure and when the folder already exists, so isDirectory
        // tells the two cases apart; only a folder that is still missing is an error.
        if (!parentDir.mkdirs() && !parentDir.isDirectory())
        {
            Logging.e("Cannot create directory [" + newFile.getParent() + "]");
            FileResult result = new FileResult(FileResult.ERROR_CANNOT_CREATE_DIR, null);
            return result;
        }
        else
        {
            try
            {
                // createNewFile returns false when the name is taken. The counter is still
                // advanced here, so createNextFile's next try uses the following number.
                if (!newFile.createNewFile())
                {
                    Logging.d("File [" + newFile.getAbsolutePath() + "] already exist");
                    PreferenceHelper preferenceHelper = PreferenceHelper.instance(mContext);
                    int lastfileNum = preferenceHelper.getLastFileNum() + 1;
                    preferenceHelper.putLastFileNum(lastfileNum);
                    FileResult result = new FileResult(FileResult.ERROR_FILE_ALREADY_EXIST, null);
                    return result;
                }
            }
            catch (IOException e)
            {
                e.printStackTrace();
                FileResult result = null;
                Logging.e("Can not create file [" + newFile.getAbsolutePath() + "]: " + e.toString());
                result = new FileResult(FileResult.ERROR_UNKNOWN_FAIL, null);
                return result;
            }
        }

        if(!newFile.exists())
        {
            Logging.d("File " + newFile.getAbsolutePath() + " NOT exist");
            FileResult result = null;
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_exist_file), Toast.LENGTH_LONG).show();
            result = new FileResult(FileResult.ERROR_UNKNOWN_FAIL, null);
            return result;
        }
        else
        {
            FileResult result = null;
            // Advancing the counter on success means the next createNextFile call starts past this
            // file.
            PreferenceHelper preferenceHelper = PreferenceHelper.instance(mContext);
            int lastfileNum = preferenceHelper.getLastFileNum() + 1;
            preferenceHelper.putLastFileNum(lastfileNum);
            Logging.d("insert to DB [" + filePath + "]");
            result = new FileResult(FileResult.ERROR_SUCCESS, filePath);
            return result;
        }
    }

    /**
     * Names are the prefix plus #NN.3gp, where NN is the stored counter plus one, and the loop
     * retries while createFile reports a clash. Example: counter 4 gives #05; if that file exists,
     * createFile moves the counter to 5 and the loop tries #06. %02d pads only to two digits, so
     * 100 gives #100. Any other error ends the loop and is returned.
     */
    public FileResult createNextFile()
    {
        Context context = mContext;

        FileResult fileResult;
        do
        {
            PreferenceHelper preferenceHelper = PreferenceHelper.instance(mContext);
            String newFileName = String.format("%s#%02d%s",
                    context.getResources().getString(R.string.voice_memo_file_prefix),
                    preferenceHelper.getLastFileNum() + 1, ".3gp");
            fileResult = createFile(newFileName);
        } while (fileResult.errorCode == FileResult.ERROR_FILE_ALREADY_EXIST);
        return fileResult;
    }

    /**
     * A file that is already gone counts as deleted, so its database row is still removed. The
     * method returns false only when the file survives the delete.
     */
    public boolean deleteFile(String filePath)
    {
        File file = new File(filePath);
        boolean isSuccess = file.delete();
        if (isSuccess || !file.exists())
        {
            mDbManager.deleteColumn(filePath);
            return true;
        }
        return false;
    }

    /**
     * Falls back to the storage folder path when the app has no cache directory.
     */
    public String getCachePath(String fileName) {
        File cacheDir = mContext.getCacheDir();

        if (cacheDir == null) {
            return getFileFullPath(fileName);
        }

        else {
            return cacheDir.toString() + "/" + fileName;
        }
    }

    /**
     * Each of these getters builds a full FileInfo, including opening a MediaPlayer, just to read
     * one field.
     */
    public Date getDate(String filePath)
    {
        Date date = getFileInfo(filePath).getDate();
        return date;
    }

    public int getDuration(String filePath)
    {
        int duration = getFileInfo(filePath).getDuration();
        return duration;
    }

    public String getFileExtension()
    {
        return FILE_EXTENSION;
    }

    /**
     * The save-location preference chooses the base folder, and fileName is appended as given,
     * with no separator added.
     */
    public String getFileFullPath(String fileName)
    {
        PreferenceHelper preferenceHelper = PreferenceHelper.instance(mContext);

        String result = null;
        if (preferenceHelper.getSaveInternalStorage())
        {
            result = INTERNAL_DIRECTORY_PATH + fileName;
        } else
        {
            result = EXTERNAL_DIRECTORY_PATH + fileName;
        }
        return result;
    }

    /**
     * Reads metadata straight from the file system. For a missing file, File.length and
     * lastModified return 0, which gives size 0 and a date at the epoch.
     */
    public FileInfo getFileInfo(String filePath)
    {
        File file = new File(filePath);

        // replace removes every occurrence of the extension, not just a trailing one.
        String title = file.getName().replace(FileManager.FILE_EXTENSION, "");
        long size = file.length();
        Date date = new Date(file.lastModified());
        String type = "audio/mp4";
        // The duration stays -1 when MediaPlayer.create returns null. Otherwise the player is
        // released right after its duration is read.
        int duration = -1;

        MediaPlayer mediaPlayer = MediaPlayer.create(mContext, Uri.fromFile(file));

        if(mediaPlayer != null)
        {
            duration = mediaPlayer.getDuration();
            mediaPlayer.release();
        }

        FileInfo fileInfo = new FileInfo(mContext, title, size, date, type, duration, filePath);
        return fileInfo;
    }

    /**
     * Builds multi-line text of localized labels and values in the order title, size, date, type,
     * duration and path, with each line ending in CRLF.
     */
    public String getFileInfoToString(String filePath)
    {
        FileInfo fileInfo = getFileInfo(filePath);
        if (fileInfo == null)
        {
            return "";
        }
        String result = "";

        result += mContext.getString(R.string.voice_memo_detail_title) + " : ";
        result += fileInfo.getTitle() + "\r\n";

        result += mContext.getString(R.string.voice_memo_detail_size) + " : ";
        // Sizes above 1024 bytes are shown in whole KB by integer division: 1536 gives 1KB, while
        // exactly 1024 shows as 1024byte.
        if (fileInfo.getSize() > 1024)
        {
            result += String.valueOf(fileInfo.getSize() / 1024) + "KB\r\n";
        } else
        {
            result += String.valueOf(fileInfo.getSize()) + "byte\r\n";
        }

        result += mContext.getString(R.string.voice_memo_detail_date) + " : ";
        result += DateFormatter.getDateTimeFormat(fileInfo.getDate()) + "\r\n";

        result += mContext.getString(R.string.voice_memo_detail_type) + " : ";
        result += fileInfo.getType() + "\r\n";

        result += mContext.getString(R.string.voice_memo_detail_duration) + " : ";
        result += DateFormatter.getDurationTimeFormat(fileInfo.getDuration()) + "\r\n";

        result += mContext.getString(R.string.voice_memo_detail_path) + " : ";
        result += fileInfo.getPath() + "\r\n";

        return result;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    public long getFreeSize(String filePath)
    {
        // Returns 0 for a null or empty path without querying the file system.
        long availableSize = 0;

        if (filePath == null || filePath.length() <= 0)
        {
            return availableSize;
        }

        StatFs stat = new StatFs(filePath);
        long blockSize = 0;
        long availableBlockCount = 0;

        // API 18 added the long getters. On older releases the int results are widened to long
        // before the multiply, so the product itself is computed in long.
        if (Build.VERSION.SDK_INT >= 18)
        {
            blockSize = stat.getBlockSizeLong();
            availableBlockCount = stat.getAvailableBlocksLong();
        }
        else
        {
            blockSize = stat.getBlockSize();
            availableBlockCount = stat.getAvailableBlocks();
        }

        // For example, 1000 free blocks of 4096 bytes gives 4096000.
        availableSize = availableBlockCount * blockSize;
        Logging.d("availableSize=" + availableSize + " bytes");
        return availableSize;
    }

    /**
     * Only checks that originPath exists and shows the not-exist Toast when it does not.
     */
    public boolean isFile(String originPath, String newName)
    {
        File originFile = new File(originPath);

        if(!originFile.exists())
        {
            Logging.d("Cannot rename file: [" + originPath + "] not exist");
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_exist_file), Toast.LENGTH_LONG).show();
            return false;
        }
        return true;
    }

    /**
     * Renames within the same folder and updates the database row only when renameTo succeeds, so
     * a failed rename leaves both unchanged. If the target name is taken, it shows the same-name
     * Toast and returns false.
     */
    public boolean renameFile(String originPath, String newName)
    {
        File originFile = new File(originPath);

        if(!originFile.exists())
        {
            Logging.d("Cannot rename file: [" + originPath + "] not exist");
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_not_exist_file), Toast.LENGTH_LONG).show();
            return false;
        }

        String newPath = originFile.getParent() + "/" + newName ;

        File existFile = new File(newPath);
        if(!existFile.exists())
        {
            Logging.d("Rename [" + originPath + "] to [" + newPath + "]");
            boolean isSuccess = originFile.renameTo(new File(newPath));
            if(isSuccess)
            {
                mDbManager.updateColumn(originPath, newPath);
            }
            return isSuccess;
        }
        else
        {
            Logging.d("Cannot rename file: [" + newPath + "] already exist");
            Toast.makeText(mContext, mContext.getString(R.string.tone_n_talk_ios_same_name_error), Toast.LENGTH_LONG).show();
            return false;
        }
    }
}
