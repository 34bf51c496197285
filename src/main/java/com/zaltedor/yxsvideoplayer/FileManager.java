/*
 * Scans device storage for video files and keeps a media content provider in step with them,
 * storing a thumbnail and metadata obtained from native code for each one. Callers get the single
 * instance from getInstance. startScan runs a ScanTask in the background, which loads the native
 * libraries, walks the storage roots breadth-first, calls insertVideoRecord for each video, and
 * deletes rows whose files were not found. On completion it notifies and clears the registered
 * callbacks and resets scanTask. The static helpers pick which packaged native libraries to
 * extract for the CPU (checkCpu must run before the library resource ids are used), classify files
 * by extension, locate a system font, and choose the previous or next file to play from a folder
 * using the shared playedFiles list.
 */
package com.zaltedor.yxsvideoplayer;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.zaltedor.base.R;
import com.zaltedor.util.StorageUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class FileManager {
    private static final String TAG = FileManager.class.getSimpleName();
    /**
     * Candidate font file names in priority order; findSystemFontPath returns the first name in
     * this array that any found file matches, so earlier entries win over later ones regardless of
     * directory order.
     */
    private static final String[] fontFileNames = { "NotoSansCJK-Regular.ttc", "DroidSansFallback.ttf",
            "DroidSans.ttf" };
    /**
     * Projection for media queries; insertVideoRecord reads "datetaken" from it and the scan
     * cleanup reads "_data".
     */
    private static final String[] mediaColumns = { "", "_data", "datetaken" };
    /**
     * Paths relative to the first storage root that the scan never descends into; matched by exact
     * string equality with storageRoot plus the entry.
     */
    static final String[] excludedDirs = { "/Android/data" };
    /**
     * 0 means not checked yet, 999 means checked with no usable library set (or native_init failed
     * to load), and 1 and 2 select the ARM v7 and x86 resource sets.
     */
    private static int cpuAbi;
    /**
     * Raw resource ids of the three libraries for the detected CPU; only checkCpu assigns them,
     * and they stay 0 when cpuAbi ends at 999.
     */
    private static int lib1Res, lib2Res, lib3Res;
    private static FileManager instance;
    /** Told the result of the running scan when it completes. */
    interface ScanCallback {
        void onScanComplete(boolean complete);
    }

    /**
     * Guarded by the FileManager monitor; onPostExecute calls each listener once and then empties
     * the list, so a listener hears about one scan only.
     */
    final ArrayList<ScanCallback> callbacks = new ArrayList<>();
    /**
     * Absolute paths already handed out or passed through getNextFile; they keep files from
     * repeating and are cleared when a folder is exhausted.
     */
    public static final ArrayList<String> playedFiles = new ArrayList<>();
    /**
     * Set only after both main libraries are loaded and the log level call succeeds.
     */
    private static boolean nativeLoaded = false;
    /**
     * Set once the third library has been loaded; later checkNativeNumber calls skip extraction.
     */
    private static boolean numberLibLoaded = false;
    /**
     * Non-null while a scan runs: set in startScan, reset in onPostExecute, and the scan loop
     * treats null as a request to stop.
     */
    ScanTask scanTask = null;

    /**
     * Fills the given bitmap with a thumbnail and returns metadata; insertVideoRecord reads index
     * 0 as a duration in milliseconds and index 1 as a rotation angle, and treats a null return as
     * failure.
     */
    private native String[] nativeVideoInfoGetThumbnailAndMetadata(String path, Bitmap bitmap, int width, int height);

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private FileManager() {


    }

    /**
     * Copies a raw resource into the app cache directory under dstFileName, transforming every
     * byte with a running XOR keystream on the way, and returns the absolute path of the
     * destination file even when reading or writing failed.
     */
    private static String extractRawResource(Context context, int rawId, String dstFileName) {
        // Create a File object for the destination file
        File cacheDirPath = context.getCacheDir();
        File extractedFile = new File(cacheDirPath, dstFileName);
        extractedFile.length();
        // Create the output stream
        FileOutputStream outStream = null;

        try {
            outStream = new FileOutputStream(extractedFile);
        } catch (FileNotFoundException e1) {

            e1.printStackTrace();
        }
        InputStream inStream = context.getResources().openRawResource(rawId);
        try {
            // The total length comes from available() once, and the loop handles at most 1,000,000
            // bytes per chunk; a 2,500,000-byte resource is processed as 1,000,000, 1,000,000 and
            // 500,000.
            int bytesLeft = inStream.available();
            int maxChunkSize = 1000000;
            // The keystream state lives outside the chunk loop, so the byte sequence continues
            // unbroken across chunk boundaries.
            int keyValue = 0;

            // Decode the resource chunk by chunk
            while (bytesLeft > 0) {
                int chunkSize = bytesLeft <= maxChunkSize ? bytesLeft : maxChunkSize;
                byte[] encodedBuffer = new byte[chunkSize];
                inStream.read(encodedBuffer);

                int i = 0;
                while (i < encodedBuffer.length) {
                    // The key advances once per byte as key = (key * 99 + 11) mod 10001, staying
                    // in 0..10000; for the first byte (0 * 99 + 11) % 10001 = 11, giving a mask of
                    // 64 | 11 = 75.
                    keyValue = (keyValue * 99 + 11) % 10001;
                    // The compound XOR on a byte keeps only the low 8 bits of the int mask; bit 6
                    // of the mask is always set by the OR with 64.
                    encodedBuffer[i] ^= 64 | keyValue;
                    ++i;
                }
                outStream.write(encodedBuffer);
                // Progress is counted by the requested chunk length rather than by the count
                // read() returns.
                bytesLeft -= encodedBuffer.length;
            }
        } catch (IOException e) {

            e.printStackTrace();
        }
        finally {
            try {
                inStream.close();
                outStream.close();
            } catch (IOException e) {

                e.printStackTrace();
            }
        }
        return extractedFile.getAbsolutePath();
    }


    /**
     * Returns the public DCIM directory, falling back to storageRoot + "/DCIM" when the platform
     * call throws or returns null; for example, root "/storage/emulated/0" gives
     * "/storage/emulated/0/DCIM". The scan uses the result to tag videos as "Camera".
     */
    static String getDcimPath(String storageRoot) {
        String dcimPath = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
            dcimPath = dir == null ? null : dir.getAbsolutePath();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("### getExternalStoragePublicDirectory(DCIM) caused exception:");
            sb.append(e);
        }
        if (dcimPath == null) {
            dcimPath = storageRoot + "/DCIM";
            StringBuilder sb = new StringBuilder();
            sb.append("### an error occurred trying to get DIRECTORY_DCIM, use ");
            sb.append(dcimPath);
            sb.append(" instead. ###");
        }
        return dcimPath;
    }





    /**
     * Returns the public Downloads directory, falling back to storageRoot + "/Download" when the
     * platform call throws or returns null. The scan uses the result to tag videos as "Downloads".
     */
    static String getDownloadsPath(String storageRoot) {
        String downloadsPath = null;
        try {
            File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
            downloadsPath = dir == null ? null : dir.getAbsolutePath();
        } catch (Exception e) {
            StringBuilder sb = new StringBuilder();
            sb.append("### getExternalStoragePublicDirectory(DOWNLOADS) caused exception:");
            sb.append(e);
        }
        if (downloadsPath == null) {
            downloadsPath = storageRoot + "/Download";
            StringBuilder sb = new StringBuilder();
            sb.append("### an error occurred trying to get DIRECTORY_DOWNLOADS, use ");
            sb.append(downloadsPath);
            sb.append(" instead. ###");
        }
        return downloadsPath;
    }



    /**
     * Lazily creates and caches the single instance that holds the scan state and the callbacks.
     */
    public static FileManager getInstance() {
        if (instance == null) {
            instance = new FileManager();
        }
        return instance;
    }

    /**
     * A scan counts as running from startScan until onPostExecute clears the field.
     */
    public final boolean isScanning() {
        return scanTask != null;
    }

    /**
     * Starts scanning the storage for video files, unless a scan is already running
     *
     * @return <b>false</b> if a scan was already running
     */
    public final boolean startScan(Context context) {
        // Holding the monitor makes the check-and-set atomic against other startScan calls and
        // against onPostExecute, which resets scanTask under the same lock.
        synchronized (this) {
            if (scanTask != null) {
                return false;
            }
            scanTask = new ScanTask();
            // The context is the only argument; doInBackground casts args[0] back to Context.
            scanTask.execute(new Context[] { context });
            return true;
        }
    }

    /**
     * Applies a position-dependent XOR in place, combining byte i with 65 + i, and builds a String
     * from the result with the platform default charset; the caller's array is modified.
     */
    private static String decodeString(byte[] encodedBytes) {
        int i = 0;
        while (i < encodedBytes.length) {
            encodedBytes[i] ^= 65 + i;
            ++i;
        }
        return new String(encodedBytes);
    }

    /**
     * Ensures the provider holds a current row for filePath. An existing row is kept only when its
     * datetaken equals the file's modification time and needTest is false; otherwise the row is
     * deleted and rebuilt. Returns false only when native metadata extraction fails; an insert
     * that throws SQLException still returns true.
     */
    final boolean insertVideoRecord(Context context, Uri uri, String filePath, String dcimPath, String downloadsPath, boolean needTest) {
        synchronized (this) {
            File file = new File(filePath);
            // The selection matches the exact path; escapeSql doubles single quotes, so a name
            // like it's.mp4 appears as 'it''s.mp4' in the clause.
            String sql = "_data == '" + escapeSql(filePath) + "'";
            // check if the record is already inserted
            boolean alreadyInserted = false;
            // A null cursor leaves alreadyInserted false, so a new row is built.
            Cursor cursor = context.getContentResolver().query(uri, mediaColumns, sql, null, null);
            if (cursor != null) {
                if (cursor.getCount() <= 0) {
                    alreadyInserted = false;
                } else {
                    int dateTakenIdx = cursor.getColumnIndex("datetaken");
                    if (dateTakenIdx < 0) {
                        alreadyInserted = false;
                    } else {
                        if (cursor.moveToFirst()) {
                            long time = cursor.getLong(dateTakenIdx);
                            // needTest forces a rebuild even for unchanged files; the scan passes
                            // true when the stored media store version differs.
                            if(needTest || file.lastModified() != time) {
                                alreadyInserted = false;
                                // The stale row is removed before the insert below so the path is
                                // not stored twice.
                                context.getContentResolver().delete(uri, sql, null);
                            } else {
                                alreadyInserted = true;
                            }
                        }
                    }
                }
                cursor.close();
            }
            if (!alreadyInserted) {
                // get the thumbnail image and the metadata
                int getVideoInfoThumbnailWidth = 84;
                int getVideoInfoThumbnailHeight = 64;
                // An 84x64 RGB_565 bitmap that the native call draws the thumbnail into.
                Bitmap thumbnail = Bitmap.createBitmap(getVideoInfoThumbnailWidth, getVideoInfoThumbnailHeight,
                        Bitmap.Config.RGB_565);
                String[] metadata = nativeVideoInfoGetThumbnailAndMetadata(filePath, thumbnail,
                        getVideoInfoThumbnailWidth, getVideoInfoThumbnailHeight);
                if (metadata == null) {
                    return false;
                }
                // parse the metadata
                int duration = parseIntSafe(metadata[0]);
                int rotateAngle = parseIntSafe(metadata[1]);
                // insert
                ContentValues values = new ContentValues();
                // The row id is taken from the current wall-clock time in milliseconds.
                long rowId = System.currentTimeMillis();
                values.put("", rowId);
                values.put("_data", filePath);
                values.put("_display_name", filePath.substring(filePath.lastIndexOf("/") + 1));
                values.put("title", filePath.substring(filePath.lastIndexOf("/") + 1));
                values.put("_size", file.length());
                values.put("date_added", file.lastModified());
                // set the duration
                duration /= 1000;    // milliseconds --> seconds
                int seconds = duration % 60;
                duration /= 60;
                final int minutes = duration % 60;
                duration /= 60;
                final int hours = duration;
                String durationStr = hours > 0 ? String.format(Locale.US, "", hours, minutes, seconds) : String
                        .format(Locale.US, "", minutes, seconds);
                values.put("duration", durationStr);
                values.put("resolution", "???");
                // set the date taken
                values.put("datetaken", file.lastModified());
                values.put("bookmark", 0);
                values.put("audiochannel", -2);
                values.put("subtitlechannel", -2);
                values.put("excluded", 0);
                // set the thumbnail
                ByteArrayOutputStream iconData = new ByteArrayOutputStream();
                // Rotates the thumbnail by the metadata angle; for 90 or 270 degrees the result is
                // 64x84 instead of 84x64.
                Matrix m = new Matrix();
                m.setRotate(rotateAngle);
                Bitmap iconBitmap = Bitmap.createBitmap(thumbnail, 0, 0, thumbnail.getWidth(), thumbnail.getHeight(), m,
                        false);
                // Stored as a JPEG at quality 100 in the thumbnail blob column.
                iconBitmap.compress(Bitmap.CompressFormat.JPEG, 100, iconData);
                values.put("thumbnail", iconData.toByteArray());
                // set video holder
                String videoHolderStr = "Video";
                // DCIM is tested before Downloads, and any path under neither is tagged "Video";
                // the tests are plain string prefix comparisons.
                if (dcimPath != null && filePath.startsWith(dcimPath)) {
                    videoHolderStr = "Camera";
                } else if (downloadsPath != null && filePath.startsWith(downloadsPath)) {
                    videoHolderStr = "Downloads";
                }
                values.put("videoholder", videoHolderStr);
                // insert into database
                StringBuilder sb = new StringBuilder();
                sb.append("Insert the row ID=");
                sb.append(rowId);
                sb.append(", Data=");
                sb.append(filePath);

                try {
                    context.getContentResolver().insert(uri, values);
                } catch (SQLException e) {
                    e.printStackTrace();
                }
            }
            return true;
        }
    }

    /**
     * Returns 0 for null or non-numeric input, since Integer.parseInt throws NumberFormatException
     * in both cases.
     */
    private static int parseIntSafe(String intString) {
        int ret;
        try {
            ret = Integer.parseInt(intString);
        } catch (NumberFormatException e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * The result of delete is ignored; callers delete each extracted library only after
     * System.load has returned.
     */
    private static void deleteFile(String nativeLibFilePath) {
        File file = new File(nativeLibFilePath);
        file.delete();
    }

    /**
     * Decides, once per process, which library set fits the CPU. cpuAbi is set to 999 before
     * native_init is loaded, so a failed load or an unsupported CPU is remembered and later calls
     * return false without retrying. Family 1 needs both the ARM and NEON feature bits for set 1;
     * family 2 selects set 2; anything else leaves 999.
     */
    public static synchronized boolean checkCpu() {

        // check the CPU to see what library can we use
        StringBuilder sb = new StringBuilder();
        sb.append("checkCpu() : ABI=");
        sb.append(cpuAbi);

        if (cpuAbi == 0) {
            synchronized (FileManager.class) {
                cpuAbi = 999;
                try {
                    System.loadLibrary("native_init");
                } catch (UnsatisfiedLinkError e) {
                    StringBuilder sb2 = new StringBuilder();
                    sb2.append("### loading native_init failed ! ###");
                    sb2.append(e);
                    return false;
                }
                // get CPU info
                int cpuFamily = nativeGetCpuFamily();
                int cpuFeatures = nativeGetCpuFeatures();
                if (cpuFamily == 1) {
                    // Feature bits 1, 2 and 4 are tested separately; for example, features = 5
                    // means ARM and NEON and selects ABI 1, while features = 3 (ARM and VFP
                    // without NEON) leaves 999.
                    boolean armSup = (cpuFeatures & 1) != 0;
                    boolean vfpSup = (cpuFeatures & 2) != 0;
                    boolean neonSup = (cpuFeatures & 4) != 0;

                    StringBuilder sb4 = new StringBuilder();
                    sb4.append("");
                    sb4.append(armSup);
                    sb4.append("");
                    sb4.append(vfpSup);
                    sb4.append(" NEON=");
                    sb4.append(neonSup);

                    if (armSup && neonSup) {
                        cpuAbi = 1;
                    }
                } else if (cpuFamily == 2) {
                    cpuAbi = 2;
                }
                StringBuilder sb5 = new StringBuilder();
                sb5.append("");
                sb5.append(cpuAbi);

                // set the libraries
                if (cpuAbi == 1) {
                    lib1Res = R.raw.l1_armeabi_v7a;
                    lib2Res = R.raw.l2_armeabi_v7a;
                    lib3Res = R.raw.l3_armeabi_v7a;
                } else if (cpuAbi == 2) {
                    lib1Res = R.raw.l1_x86;
                    lib2Res = R.raw.l2_x86;
                    lib3Res = R.raw.l3_x86;
                }
            }
        }
        // True only when cpuAbi ended at 1 or 2.
        return cpuAbi != 999;
    }

    /**
     * Loads the first two libraries for the detected CPU, in order; each is extracted to the
     * cache, loaded, then deleted. nativeLoaded becomes true only after both loads and the log
     * level call succeed, so a failure returns false and the next call tries the extraction again.
     */
    public static synchronized boolean loadNativeLibrary(Context context) {
        if (!nativeLoaded) {
            // check the CPU
            if (!checkCpu()) {
                return false;
            }
            // load native library
            String nativeLibFilePath;
            try {
                nativeLibFilePath = extractRawResource(context, lib1Res, decodeString(new byte[] {}));
                System.load(nativeLibFilePath);
                deleteFile(nativeLibFilePath);
                nativeLibFilePath = extractRawResource(context, lib2Res, decodeString(new byte[] {}));
                System.load(nativeLibFilePath);
                deleteFile(nativeLibFilePath);
                // native library loaded
                nativeSetLogLevel(8, 8);
                nativeLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("   ");
                sb6.append(e);
            }
        }
        return nativeLoaded;
    }

    /**
     * Get the storage state
     */
    public static int getStorageState() {
        // Maps the external storage state: 0 for mounted (read-only counts), 1 for shared, 2 for
        // removed, and 10 for any other state.
        int retVal = 10;
        String sdCardState = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(sdCardState) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(sdCardState)) {
            retVal = 0;
        } else if (Environment.MEDIA_SHARED.equals(sdCardState)) {
            retVal = 1;
        } else if (Environment.MEDIA_REMOVED.equals(sdCardState)) {
            retVal = 2;
        }
        return retVal;
    }

    /**
     * Returns <b>true</b> if the given file name refers to a video
     */
    public static Boolean isVideoFile(String videoFileName) {
        // The extension is the text after the last '.', or the whole name when there is no dot
        // (lastIndexOf gives -1, plus 1 is 0). It is lower-cased before the lookup, so "clip.MP4"
        // is tested as "mp4".
        if (videoFileName == null || videoFileName.equals("")) {
            return false;
        }
        // check the name
        String ext = videoFileName.substring(videoFileName.lastIndexOf(".") + 1);
        if (Arrays.asList(PlayerSettings.videoExtensions).contains(ext.toLowerCase(Locale.US))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Loads the third library once, then asks native code for a number on every call and returns
     * true only when that number is 1. Returns false if the CPU check or the load fails.
     */
    public static boolean checkNativeNumber(Context context) {
        if (!numberLibLoaded) {
            // check the CPU
            if (!checkCpu()) {
                return false;
            }
            // load native library
            String nativeLibFilePath;
            try {
                nativeLibFilePath = extractRawResource(context, lib3Res, decodeString(new byte[] {}));
                System.load(nativeLibFilePath);
                deleteFile(nativeLibFilePath);
                numberLibLoaded = true;
            } catch (UnsatisfiedLinkError e) {
                StringBuilder sb6 = new StringBuilder();
                sb6.append("   ");
                sb6.append(e);
                return false;
            }
        }
        int num = nativeGetNumber(context);
        return num == 1;
    }

    /**
     * Maps the setting 0 to 16, 2 to 24, and any other value, including 1, to 20.
     */
    public static int getTextSize() {
        switch (PlayerSettings.textSize) {
            case 0: return 16;
            case 2: return 24;
            default: return 20;
        }
    }

    /**
     * Returns <b>true</b> if the given file name refers to an audio
     */
    public static Boolean isAudioFile(String videoFileName) {
        // Unlike isVideoFile, an empty name is not rejected here; it yields an empty extension,
        // which is then looked up in audioExtensions like any other.
        if (videoFileName == null) {
            return false;
        }
        // check the name
        String ext = videoFileName.substring(videoFileName.lastIndexOf(".") + 1);
        if (Arrays.asList(PlayerSettings.audioExtensions).contains(ext.toLowerCase(Locale.US))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns <b>true</b> if the given file name refers to a subtitle
     */
    public static Boolean isSubtitleFile(String videoFileName) {
        // Same extension rule as isVideoFile, checked against subtitleExtensions.
        if (videoFileName == null) {
            return false;
        }
        // check the name
        String ext = videoFileName.substring(videoFileName.lastIndexOf(".") + 1);
        if (Arrays.asList(PlayerSettings.subtitleExtensions).contains(ext.toLowerCase(Locale.US))) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the system font path
     */
    public static String findSystemFontPath() {

        // A previously found path is reused; a failed search caches nothing, so each later call
        // scans again.
        if (PlayerSettings.systemFontPath != null) {
            return PlayerSettings.systemFontPath;
        }
        // list all the font files in '/system/fonts/'
        ArrayList<String> dirsToScan = new ArrayList<>();
        ArrayList<String> foundFontFilePaths = new ArrayList<>();
        File curDir = null;
        String[] entries = null;
        String curPath;
        // start from'/system/fonts'
        curPath = "/system/fonts";
        dirsToScan.add(curPath);
        // loop
        while (dirsToScan.size() > 0) {
            curDir = new File(dirsToScan.get(0));
            dirsToScan.remove(0);
            if (curDir.exists() && curDir.canRead()) {
                // list the files in the directory
                entries = curDir.list();
                curPath = curDir.getPath() + "/";
                for (String curEntry : entries) {
                    String filePath = curPath + curEntry;
                    // process each entry
                    curDir = new File(filePath);
                    if (curDir.isDirectory()) {
                        if (curEntry.charAt(0) != '.') {
                            dirsToScan.add(filePath);
                        }
                    } else {
                        // add to the list
                        foundFontFilePaths.add(filePath);
                    }
                }
            }
        }
        // Look for the system font
        String curFileName;
        int extIdx;
        for (String systemFontFileName : fontFileNames) {
            for (String fontFilePath : foundFontFilePaths) {
                curFileName = fontFilePath.substring(fontFilePath.lastIndexOf("/") + 1);
                // Only the extension is lower-cased before comparing, so "DroidSans.TTF" matches
                // "DroidSans.ttf" while the base name stays case-sensitive; names with no dot or
                // only a leading dot (extIdx 0) are skipped.
                extIdx = curFileName.lastIndexOf(".");
                if (extIdx > 0) {
                    // ++extIdx steps past the dot, so substring(0, extIdx) keeps the dot in the
                    // rebuilt name.
                    String fileExt = curFileName.substring(++extIdx).toLowerCase(Locale.US);
                    curFileName = curFileName.substring(0, extIdx) + fileExt;
                    if (curFileName.compareTo(systemFontFileName) == 0) {
                        PlayerSettings.systemFontPath = fontFilePath;
                        return fontFilePath;
                    }
                }
            }
        }
        // An empty string means none of the preferred fonts was found.
        return "";
    }

    /**
     * Returns the first line decoded as UTF-8, or fileName itself when it is null, cannot be read,
     * or has no first line.
     */
    public static String readFirstLine(String fileName) {
        if (fileName == null) {
            return fileName;
        }
        FileInputStream fs = null;
        BufferedReader in = null;
        String line = null;
        try {
            fs = new FileInputStream(fileName);
            in = new BufferedReader(
                    new InputStreamReader(fs, Charset.forName("UTF-8")));
            line = in.readLine();
        } catch (IOException e) {
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
            }
        }
        return line == null ? fileName : line;
    }

    public static native int nativeSetLogLevel(int console_log_level, int file_log_level);

    public static native int nativeGetNumber(Context context);

    private native static int nativeGetCpuFamily();

    private native static int nativeGetCpuFeatures();

    /**
     * Video files use the video playback mode; every other name, including audio and unknown
     * types, uses the audio mode.
     */
    public static int getPlaybackMode(String currentFile) {
        return isVideoFile(currentFile) ? PlayerSettings.videoPlaybackMode : PlayerSettings.audioPlaybackMode;
    }

    public static boolean isLoaded() {
        return nativeLoaded;
    }

    /**
     * Return the path to the previous file that should be played
     *
     * @return the file path
     */
    public static String getPreviousFile(String currentFile) {
        // Returns the entry before currentFile in its folder's list (video files only for a video,
        // all playable files otherwise), wrapping from the first to the last, or "" when
        // currentFile is not in the list. Matching ignores case. Because the list begins at the
        // player's current file, passing that file gives the last element; for example, [c, d, a,
        // b] with current c gives b.
        String prevFilePath = currentFile;
        int lastIdx;
        boolean found = false;
        File file = new File(currentFile);
        ArrayList<String> foundPlayableFiles;

        if (isVideoFile(currentFile)) {
            foundPlayableFiles = listVideoFiles(file.getParent());
            // Look for the position of the current file. The file before
            // the first one is the last file; if not in the list, there is none
            lastIdx = foundPlayableFiles.size();
            for (int i = 0; i < lastIdx; ++i) {
                StringBuilder sb = new StringBuilder();
                sb.append("currentFile:");
                sb.append(foundPlayableFiles.get(i));
                if (currentFile.equalsIgnoreCase(foundPlayableFiles.get(i))) {
                    if (i <= 0) {
                        prevFilePath = foundPlayableFiles.get(lastIdx -1);
                    } else {
                        prevFilePath = foundPlayableFiles.get(i - 1);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                prevFilePath = "";
            }
        } else {
            foundPlayableFiles = listPlayableFiles(file.getParent());
            // Look for the position of the current file. The file before
            // the first one is the last file; if not in the list, there is none
            lastIdx = foundPlayableFiles.size();
            for (int i = 0; i < lastIdx; ++i) {
                StringBuilder sb = new StringBuilder();
                sb.append("currentFile:");
                sb.append(foundPlayableFiles.get(i));
                if (currentFile.equalsIgnoreCase(foundPlayableFiles.get(i))) {
                    if (i <= 0) {
                        prevFilePath = foundPlayableFiles.get(lastIdx -1);
                    } else {
                        prevFilePath = foundPlayableFiles.get(i - 1);
                    }
                    found = true;
                    break;
                }
            }
            if (!found) {
                prevFilePath = "";
            }
        }
        return prevFilePath;
    }

    /**
     * Return the path to the next file that should be played
     *
     * @return the file path
     */
    public static String getNextFile(String currentFile) {
        // Marks currentFile as played, then returns the first file in the rotated folder list that
        // is not yet played. In mode 3, choosing the last unplayed file clears the list so the
        // next call starts over: with 4 files and 3 played, filesLeft drops to 3, equals the
        // played count, and the list is cleared. When nothing is left, the list is cleared and ""
        // is returned.
        String nextFilePath = currentFile;
        File file = new File(currentFile);
        // Stored as an absolute path so it compares equal to the absolute paths the listing
        // methods return.
        playedFiles.add(file.getAbsolutePath());

        StringBuilder sb = new StringBuilder();
        sb.append("alreadyPlayed: ");
        sb.append(playedFiles);

        ArrayList<String> foundPlayableFiles;
        if (isVideoFile(currentFile)) {
            foundPlayableFiles = listVideoFiles(file.getParent());
            // The next file is the first one that was not played yet
            int filesLeft = foundPlayableFiles.size();
            for (int i = 0; i < filesLeft; ++i) {
                if (!playedFiles.contains(foundPlayableFiles.get(i))) {
                    nextFilePath = foundPlayableFiles.get(i);
                    --filesLeft;
                    if (playedFiles.size() == filesLeft && PlayerSettings.videoPlaybackMode == 3)
                        playedFiles.clear();
                    return nextFilePath;
                }
            }
            // All files were played: reset the list and return no file
            nextFilePath = "";
            playedFiles.clear();
        } else {
            foundPlayableFiles = listPlayableFiles(file.getParent());
            // The next file is the first one that was not played yet
            int filesLeft = foundPlayableFiles.size();
            for (int i = 0; i < filesLeft; ++i) {
                if (!playedFiles.contains(foundPlayableFiles.get(i))) {
                    nextFilePath = foundPlayableFiles.get(i);
                    --filesLeft;
                    if (playedFiles.size() == filesLeft && PlayerSettings.audioPlaybackMode == 3)
                        playedFiles.clear();
                    return nextFilePath;
                }
            }
            // All files were played: reset the list and return no file
            nextFilePath = "";
            playedFiles.clear();
        }
        return nextFilePath;
    }

    /**
     * Return the path to the subtitle file of that matches the audio or video file (similar name)
     *
     * @return the file path
     */
    public static String findSubtitleFile(String avFilePath) {
        // Delegates to native code, so the native libraries must already be loaded.
        return nativeGetSubtitleFile(avFilePath);
    }

    private static native String nativeGetSubtitleFile(String avFilePath);

    /**
     * Doubles single quotes so the path can sit inside a quoted SQL literal.
     */
    private static String escapeSql(String queryFileName) {
        return queryFileName.replace("'", "''");
    }

    /**
     * List the playable files in a directory
     *
     * @param directoryPath the directory to search for playable files in
     * @return Detected playable files
     * @note remember to check the parameter before calling that method
     */
    private static ArrayList<String> listPlayableFiles(String directoryPath) {

        // Returns the folder's playable files rotated to begin at the player's current file: files
        // from the current one onward in listFiles order, then those before it. With a listing of
        // [a, b, c, d] and current c, the result is [c, d, a, b]. If the current file is not in
        // the folder, foundCur never turns true and listFiles order is kept.
        File curDir = new File(directoryPath);
        // Look for the current file
        String curFilePath = PlayerSettings.getCurrentFilePath();
        boolean foundCur = false;
        // Look for playable files
        File[] fileList = curDir.listFiles();
        ArrayList<String> playableFiles = new ArrayList<>();
        ArrayList<String> sortedPlayableFiles = new ArrayList<>();
        for (File curFile : fileList) {
            String curFileName = curFile.getAbsolutePath();
            if(curFilePath.equalsIgnoreCase(curFileName)) {
                foundCur = true;
            }
            if (curFile.isFile()) {
                // check the extension
                boolean isPlayable;
                if (curFileName != null && !curFileName.equals("")) {
                    // Same extension rule as isVideoFile, checked against
                    // PlayerSettings.playableExtensions.
                    String ext = curFileName.substring(curFileName.lastIndexOf(".") + 1);
                    isPlayable = Arrays.asList(PlayerSettings.playableExtensions).contains(ext.toLowerCase(Locale.US));
                } else {
                    isPlayable = false;
                }
                if (isPlayable) {
                    if (foundCur == true) {
                        sortedPlayableFiles.add(curFileName);
                    } else {
                        playableFiles.add(curFileName);
                    }
                }
            }
        }
        // Append the files found before the current one
        String[] files = playableFiles.toArray(new String[playableFiles.size()]);
        int i = 0;
        while(i < files.length) {
            sortedPlayableFiles.add(files[i]);
            ++i;
        }
        // Return the list
        return sortedPlayableFiles;
    }

    /**
     * Scan a folder and look for video files (returns the path to these files)
     *
     * @param videosPath is the path to the videos directory
     *
     * @return the list of video files that were found in the path
     * @note remember to check the parameter before calling that method
     */
    private static ArrayList<String> listVideoFiles(String videosPath) {

        // Same rotation as listPlayableFiles, but only files that isVideoFile accepts are kept.
        File curDir = new File(videosPath);
        // Look for the current file
        String curFilePath = PlayerSettings.getCurrentFilePath();
        boolean foundCur = false;
        // Look for playable files
        File[] fileList = curDir.listFiles();
        ArrayList<String> playableFiles = new ArrayList<>();
        ArrayList<String> sortedPlayableFiles = new ArrayList<>();
        for (File curFile : fileList) {
            String curFileName = curFile.getAbsolutePath();
            if(curFilePath.equalsIgnoreCase(curFileName)) {
                foundCur = true;
            }
            if (curFile.isFile() && isVideoFile(curFileName)) {
                if (foundCur == true) {
                    sortedPlayableFiles.add(curFileName);
                } else {
                    playableFiles.add(curFileName);
                }
            }
        }
        // Append the files found before the current one
        String[] files = playableFiles.toArray(new String[playableFiles.size()]);
        int i = 0;
        while(i < files.length) {
            sortedPlayableFiles.add(files[i]);
            ++i;
        }
        // Return the list
        return sortedPlayableFiles;
    }

    /**
     * Background scan. It loads the native libraries, walks all storage roots breadth-first while
     * inserting or refreshing rows, and then deletes rows whose paths were not found.
     * onPostExecute reports the result and releases scanTask.
     */
    final class ScanTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * Only delegates to Object.finalize, printing anything it throws.
         */
        @Override
        protected final void finalize() {
            try {
                super.finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }

        @Override
        protected final Boolean doInBackground(Object... args) {
            // args[0] must be the Context that startScan passed in.
            Context context = (Context) args[0];
            // Recreate the media store entries if its version changed
            boolean recreatePreviousDatabase = PreferenceManager.getDefaultSharedPreferences(context).getInt("mediastoreversionkey", 0) != 1;
            if(recreatePreviousDatabase) {
                PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("mediastoreversionkey", 1).apply();
            }
            Uri uri = MediaContract.Video.VideoTable.getContentUri();
            ArrayList<String> dirsToScan = new ArrayList<>();
            ArrayList<String> foundVideoFilePaths = new ArrayList<>();
            String curPath;
            File curDir;
            String storageRoot;
            String[] entries = null;
            String dcimPath, downloadsPath;

            // The native libraries are needed for thumbnails and metadata; if they fail to load,
            // the scan ends with false.
            if (!loadNativeLibrary(context)) {
                return false;
            }
            // Reset lists
            dirsToScan.clear();
            foundVideoFilePaths.clear();
            // Check the external storage
            String state = Environment.getExternalStorageState();
            if (!(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                return false;
            }
            // Check the storage to use
            if (!StorageUtils.isStorageUsable(context)) {
                return false;
            }
            // Find the storage root path
            String[] storageToScan = StorageUtils.getStorageRoots(context);
            if (storageToScan.length == 0) {
                return false;
            }
            storageRoot = storageToScan[0];
            // Start scanning files
            for(String scanPath : storageToScan)
                dirsToScan.add(scanPath);
            dcimPath = getDcimPath(storageRoot);
            downloadsPath = getDownloadsPath(storageRoot);
            // Scan the files
            long time = System.currentTimeMillis();
            while (dirsToScan.size() > 0) {
                // check if we were cancelled
                final ScanTask runningScanTask = FileManager.this.scanTask;
                if (runningScanTask == null || runningScanTask.isCancelled()) {
                    return false;
                }
                // check the storage state
                state = Environment.getExternalStorageState();
                if (!(Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state))) {
                    return false;
                }
                // process the directory
                curDir = new File(dirsToScan.get(0));
                dirsToScan.remove(0);
                if (curDir.exists() && curDir.canRead()) {
                    entries = curDir.list();
                    final int length = entries.length;
                    curPath = curDir.getPath() + "/";
                    for (int i = 0; i < length; ++i) {
                        String filePath = curPath + entries[i];
                        curDir = new File(filePath);
                        // check if we are in a directory
                        if (curDir.isDirectory()) {
                            // Directories whose names start with '.' are not entered, but files
                            // with such names are still tested as videos.
                            if (entries[i].toString().charAt(0) != '.') {
                                // check if this path is in excluded
                                boolean isExcluded = false;
                                final String[] excludedList = excludedDirs;
                                int excludedCount = excludedList.length;
                                int excludedIdx = 0;
                                while (true) {
                                    if (excludedIdx >= excludedCount) {
                                        break;
                                    } else {
                                        String excludedDir = excludedList[excludedIdx];
                                        // Exact match only; with root "/storage/emulated/0" the
                                        // path "/storage/emulated/0/Android/data" is skipped,
                                        // while the same folder under any other root is scanned.
                                        if (filePath.compareTo(storageRoot + excludedDir) == 0) {
                                            isExcluded = true;
                                            break;
                                        }
                                        ++excludedIdx;
                                    }
                                }
                                // add the directory to the list if it is not excluded
                                if (!isExcluded) {
                                    dirsToScan.add(filePath);
                                }
                            }
                        } else {
                            // check if we are in a video file
                            if (isVideoFile(filePath)) {
                                // The path is recorded for the cleanup before the row is written,
                                // and insertVideoRecord's result is ignored, so a file whose
                                // metadata extraction fails still counts as found.
                                foundVideoFilePaths.add(filePath);
                                insertVideoRecord(context, uri, filePath, dcimPath, downloadsPath, recreatePreviousDatabase);
                            }
                        }
                    }
                }
            }
            // get rid of unused files
            String sql = "" + time + "'";
            // For each returned row, a linear search of the found paths decides whether the row is
            // kept; rows whose _data is not among them are deleted by exact path.
            Cursor cursor = context.getContentResolver().query(uri, mediaColumns, sql, null, null);
            if (cursor != null) {
                final boolean empty = !cursor.moveToFirst();
                if (!empty) {
                    do {
                        // Relies on mediaColumns including "_data"; otherwise getColumnIndex
                        // returns -1.
                        curPath = cursor.getString(cursor.getColumnIndex("_data"));
                        boolean found = false;
                        for (final String foundVideoFilePath : foundVideoFilePaths) {
                            if (foundVideoFilePath.compareTo(curPath) == 0) {
                                found = true;
                                break;
                            }
                        }
                        if (!found) {
                            sql = "_data == '" + escapeSql(curPath) + "'";
                            context.getContentResolver().delete(uri, sql, null);
                        }
                    } while (cursor.moveToNext());
                }
                cursor.close();
            }
            return true;
        }


        @Override
        protected final void onCancelled() {
        }

        @Override
        protected final void onPostExecute(Boolean result) {
            final Boolean complete = result;
            synchronized (FileManager.this) {
                for (final ScanCallback listener : callbacks) {
                    listener.onScanComplete(complete.booleanValue());
                }
                callbacks.clear();
                // Forget the current scanTask
                FileManager.this.scanTask = null;
            }
        }

    }

}
