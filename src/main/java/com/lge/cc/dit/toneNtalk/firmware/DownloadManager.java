/*
 * Downloads one firmware zip on an AsyncTask, saves it in the app's files directory, extracts it
 * there, and reports the extracted file names to a FirmwareDownloadEventListener. Download clears
 * the files directory, stores the device name and version, and starts the task. The task picks the
 * zip name from whichever firmware update manager is usable, buffers the response in memory while
 * publishing progress, then writes the file. onPostExecute unzips, then reports either every name
 * containing "bin" after a one-second delay (when the Realtek manager is usable) or the bootcode
 * and image names matching the device. A shared flag routes download failures to onFailed.
 */
package com.lge.cc.dit.toneNtalk.firmware;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.lge.cc.dit.toneNtalk.utils.Logging;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class DownloadManager {
    /**
     * Supplies the files directory, which is both the download target and the extraction target.
     */
    private Context mCtx;
    /**
     * Set by Download, so cancel must only be called after Download.
     */
    private DownloadFilesTask task;
    /**
     * Set to null by removeListener, after which the null-checked callbacks are skipped.
     */
    private FirmwareDownloadEventListener firmwareDownloadEventListener;
    /**
     * Starts true and is set false when a download throws. onPostExecute reads it to choose
     * between unzipping and onFailed.
     */
    private boolean isOk = true;
    /**
     * Substrings used to pick the bootcode and image files on the non-Realtek path. Both are set
     * by Download.
     */
    private String deviceName;
    private String deviceVersion;

    /**
     * Deletes depth-first, because File.delete fails on a non-empty directory. The directory
     * passed in is deleted too.
     */
    private void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteRecursive(child);
            }
        }
        fileOrDirectory.delete();
    }


    private void unzip(File zipFile, File targetDirectory) throws IOException {
        ZipInputStream zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile)));
        String bootcodePath = null;
        String imagePath = null;

        try {
            ZipEntry ze;
            int count;
            byte[] buffer = new byte[8192];
            // Canonical paths resolve ".." and links, so the check below rejects entries that
            // would land outside the target. Example: with target /data/files, the entry ../x
            // becomes /data/x and is refused. The separator suffix stops a sibling such as
            // /data/files2 from passing as inside.
            String targetPath = targetDirectory.getCanonicalPath();
            while ((ze = zis.getNextEntry()) != null) {
                File file = new File(targetDirectory, ze.getName());
                String filePath = file.getCanonicalPath();
                if (!filePath.equals(targetPath) && !filePath.startsWith(targetPath + File.separator))
                    throw new IOException("Zip entry is outside of the target directory: " +
                            ze.getName());
                Logging.d("file name: " + ze.getName());
                // Directory entries need themselves created, while file entries need their parent
                // created, because archives may omit directory entries.
                File dir = ze.isDirectory() ? file : file.getParentFile();
                if (!dir.isDirectory() && !dir.mkdirs())
                    throw new FileNotFoundException("Failed to ensure directory: " +
                            dir.getAbsolutePath());
                if (ze.isDirectory())
                    continue;
                FileOutputStream fout = new FileOutputStream(file);
                try {
                    // ZipInputStream.read returns -1 at the end of the current entry, so this
                    // copies exactly one entry.
                    while ((count = zis.read(buffer)) != -1) {
                        fout.write(buffer, 0, count);
                    }
                } finally {
                    fout.close();
                }
            }
        } finally {
            zis.close();
        }
        Logging.d("unzip : " + TextUtils.join(" ", targetDirectory.list()));
        Logging.d("deviceName : " + deviceName);
        Logging.d("deviceVersion : " + deviceVersion);

        if(RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()){
            final  ArrayList<String> pathList = new ArrayList<String>();
            for (String path : targetDirectory.list()) {
                Logging.d( "pathhhh: " + path);
                // File.list returns bare names, so the listener receives names relative to the
                // files directory, not full paths.
                if (path.contains("bin")){
                    pathList.add(path);
                }
            }

            // TODO change event send waiting action
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (firmwareDownloadEventListener != null)
                        firmwareDownloadEventListener.onCompleted(pathList);
                }
            }, 1000);
        }
        else{
            for (String path : targetDirectory.list()) {
                Logging.d("unzip - path : " + path);
                Logging.d("unzip - deviceName : " + deviceName);

                // A name must contain the kind marker plus both the device name and the version. A
                // later match overwrites an earlier one, and a kind with no match stays null.
                // Example: with device "X1" and version "2.0", "X1_2.0_bootcode.bin" becomes
                // bootcodePath.
                if ( path.contains("bootcode") && path.contains(deviceName) && path.contains(deviceVersion))
                    bootcodePath = path;
                else if ( path.contains("image") && path.contains(deviceName) && path.contains(deviceVersion))
                    imagePath = path;
            }

            firmwareDownloadEventListener.onCompleted(bootcodePath, imagePath);
        }

    }


    DownloadManager(Context ctx, FirmwareDownloadEventListener firmwareDownloadEventListener) {
        this.firmwareDownloadEventListener = firmwareDownloadEventListener;
        Logging.d();

        mCtx = ctx;
    }

    /**
     * Clearing the files directory first removes any earlier zip and extracted firmware before the
     * new download starts.
     */
    public void Download(String deviceName, String deviceVersion, URL url) {
        this.deviceName = deviceName;
        this.deviceVersion = deviceVersion;
        deleteRecursive(mCtx.getFilesDir());

        this.task = new DownloadFilesTask();
        // doInBackground prepares one target file, so exactly one URL is expected here.
        this.task.execute(url);
    }

    public void cancel() {
        // With cancel(true), AsyncTask calls onCancelled instead of onPostExecute, so the listener
        // gets neither completion nor failure.
        task.cancel(true);
    }

    public void removeListener() {
        this.firmwareDownloadEventListener = null;
    }

    private class DownloadFilesTask extends AsyncTask<URL, Integer, Long> {

        /**
         * The whole body is buffered before targetFile is opened, so an error while reading leaves
         * no file written.
         */
        private void DownloadFile(URL url, File targetFile) {
            try {
                Logging.d("try: " + url);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setReadTimeout(10000);
                conn.setConnectTimeout(15000);
                conn.setRequestMethod("GET");
                conn.setDoInput(true);
                conn.connect();

                InputStream is = new BufferedInputStream(conn.getInputStream());

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

                byte[] bufferForWrite = new byte[1024];
                int len;
                int downloaded = 0;
                int nowProgress = 0;
                int fullLength = conn.getContentLength();
                while (-1 != (len = is.read(bufferForWrite))) {
                    downloaded += len;
                    // Progress is published only when the whole percentage changes. Example: with
                    // a length of 2000, the first 1024 bytes give 51, so one update goes out.
                    int progress = (downloaded * 100) / fullLength;
                    if (nowProgress != progress) {
                        // Arrives in onProgressUpdate as progress[0] (bytes so far) and
                        // progress[1] (total length).
                        publishProgress(downloaded, fullLength);
                        nowProgress = progress;
                    }
                    byteArrayOutputStream.write(bufferForWrite, 0, len);
                }

                byteArrayOutputStream.close();
                is.close();

                byte[] response = byteArrayOutputStream.toByteArray();

                FileOutputStream fileOutputStream = new FileOutputStream(targetFile);
                fileOutputStream.write(response);
                fileOutputStream.close();

            } catch (Exception e) {
                // Any exception, including a null target file, clears isOk, and onPostExecute
                // turns that into onFailed.
                e.printStackTrace();
                Logging.e("download failed", e.toString());
                isOk = false;
            }

        }

        @Override
        protected Long doInBackground(URL... params) {
            Logging.d();

            File targetFile = null;
            // The managers are checked in a fixed order. If none is usable, targetFile stays null,
            // FileOutputStream throws inside DownloadFile, and the run ends in onFailed.
            if (LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                targetFile = new File(mCtx.getFilesDir(), "lorvevel.zip");
                targetFile.delete();
            }
            else if(RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()){
                targetFile = new File(mCtx.getFilesDir(), "realtek.zip");
                targetFile.delete();
            }
            else if (BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                targetFile = new File(mCtx.getFilesDir(), "bes.zip");
                targetFile.delete();
            }

            ArrayList<File> target = new ArrayList<>();
            target.add(targetFile);

            int count = params.length;
            // Each URL is paired with the target at the same index, and target holds a single
            // file.
            for (int i = 0; i < count; i++) {
                DownloadFile(params[i], target.get(i));
            }

            // The return value carries no information. Success is passed through isOk.
            return 0L;
        }

        @Override
        protected void onPostExecute(Long result) {
            if (isOk) {
                File targetFile = null;

                // Re-derives the zip name with the same checks in the same order, so the managers'
                // state must not change between download and unzip.
                if (LorvevelFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    targetFile = new File(mCtx.getFilesDir(), "lorvevel.zip");
                } else if (RealtekFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    targetFile = new File(mCtx.getFilesDir(), "realtek.zip");
                } else if (BesFirmwareUpdateManager.getInstance().canUseFirmwareUpdate()) {
                    targetFile = new File(mCtx.getFilesDir(), "bes.zip");
                }

                File dest = mCtx.getFilesDir();

                // Any exception from unzip, including a refused entry path, is reported as
                // onFailed. The completion callbacks are fired from inside unzip.
                try {
                    unzip(targetFile, dest); // 해당 변수를 사용하여 unzip 함수를 호출합니다.
                } catch (Exception e) {
                    e.printStackTrace();
                    if(firmwareDownloadEventListener == null){
                        Logging.d("firmwareDownloadEventListener is null");
                        return;
                    }
                    firmwareDownloadEventListener.onFailed();
                }
            } else {
                if(firmwareDownloadEventListener == null){
                    return;
                }
                firmwareDownloadEventListener.onFailed();
            }
        }
        @Override
        protected void onProgressUpdate(Integer... progress) {
            // progress[0] is the bytes downloaded so far, and progress[1] is the total length.
            Logging.d("progress update", String.valueOf(progress[0]));
            if(firmwareDownloadEventListener == null){
                return;
            }
            firmwareDownloadEventListener.onProgress(progress[0], progress[1]);
        }
    }
}
