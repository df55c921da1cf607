/*
 * Static helpers for the teacher app, all working from the application context that
 * TeacherApplication provides. They cover manifest meta-data and package version, the session
 * token, storage directories, file type and icon lookups, size, money and date formatting,
 * dp-to-pixel conversion, and names for grade, stage, course style and class status codes. Many
 * public methods are aliases that only forward to one implementation, so changing that
 * implementation reaches every alias. Directory getters create their directory on each call. Code
 * names come either from parallel code and string-id arrays or from string arrays indexed by the
 * code.
 */
package com.talrorel.teacher.common;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.talrorel.api.common.response.Session;
import com.talrorel.teacher.R;
import com.talrorel.teacher.common.util.FileCopyUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 公共工具：配置、版本、目录、尺寸换算、格式化及各类编码的名称
 */
public final class CommonUtils {

    private static final String STORAGE_DIR_NAME = "TALROREL";

    private static Context getContext() {
        return TeacherApplication.getInstance().getApplicationContext();
    }

    /**
     * 读取 AndroidManifest 中 application 的 meta-data 配置；没有该项时返回 null
     */
    public static String getConfigValue(String key) {
        // Meta-data values may be numbers or booleans, so String.valueOf turns them into text; an
        // integer 5 becomes "5". The package manager is queried on every call and nothing is
        // cached.
        try {
            ApplicationInfo info = getContext().getPackageManager().getApplicationInfo(
                    getContext().getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData == null || metaData.get(key) == null) {
                return null;
            }
            return String.valueOf(metaData.get(key));
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getConfig(String key) {
        return getConfigValue(key);
    }

    public static String getAppName() {
        return getContext().getString(R.string.app_name);
    }

    private static PackageInfo getPackageInfo() {
        // Returns null only when the app's own package can't be found. The two version getters
        // then fall back to "" and 0.
        try {
            return getContext().getPackageManager().getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 版本名称，如 "2.1.3"
     */
    public static String getAppVersion() {
        PackageInfo info = getPackageInfo();
        return info == null ? "" : info.versionName;
    }

    /**
     * 版本号（versionCode）
     */
    public static int getVersionCode() {
        PackageInfo info = getPackageInfo();
        return info == null ? 0 : info.versionCode;
    }

    /**
     * 当前会话的 token；未登录时为 ""
     */
    public static String getToken() {
        Session session = UserSessionManager.getInstance().getSession();
        return session == null ? "" : session.getToken();
    }

    private static File ensureDir(File dir) {
        // mkdirs creates any missing parent directories as well. The File passed in is returned
        // unchanged.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir;
    }

    /**
     * 应用在存储卡上的根目录
     */
    public static File getStorageDir() {
        return ensureDir(new File(Environment.getExternalStorageDirectory(), STORAGE_DIR_NAME));
    }

    /**
     * 下载目录（安装包、资料）
     */
    public static File getDownloadDir() {
        // getStorageDir runs first, so the root directory is created before its subdirectory.
        return ensureDir(new File(getStorageDir(), "download"));
    }

    /**
     * 录音目录
     */
    public static File getAudioDirectory() {
        return ensureDir(new File(getStorageDir(), "audio"));
    }

    /**
     * 应用自己生成的图片（如二维码）的目录，不在相册中
     */
    public static File getImageDir() {
        return ensureDir(new File(getStorageDir(), "image"));
    }

    /**
     * 相册中的图片目录（拍照、裁剪、保存的图片），与拍照目录相同
     */
    public static File getPictureDir() {
        // This directory lies under the public Pictures directory, not under getStorageDir.
        // getImageCacheDir and ferretImagesPath return this same directory.
        return ensureDir(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                STORAGE_DIR_NAME));
    }

    public static File getImageCacheDir() {
        return getPictureDir();
    }

    public static File ferretImagesPath() {
        return getPictureDir();
    }

    /**
     * 保存图片用的新文件路径，按时间命名
     */
    public static String getSaveImagePath() {
        // The name changes once per second. Only the path is built here; the file itself is not
        // created.
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
        return getPictureDir().getAbsolutePath() + File.separator + "IMG_" + timeStamp + ".jpg";
    }

    public static String getImageSavePath() {
        return getSaveImagePath();
    }

    public static boolean copyFile(File srcFile, String destPath) {
        return FileCopyUtils.copyFile(srcFile, new File(destPath));
    }

    /**
     * 以 JPEG 保存图片到指定路径
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream fos = null;
        try {
            // If the path can't be opened for writing, the IOException subclass thrown here yields
            // false. Otherwise the result is whatever compress reports at JPEG quality 100.
            fos = new FileOutputStream(path);
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fos != null) {
                try {
                    // Closed in finally so the file handle is released whether compress succeeded,
                    // returned false or threw.
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * 通知媒体库扫描该文件，使其出现在相册中
     */
    public static void updateAlbum(Uri uri) {
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
        getContext().sendBroadcast(intent);
    }

    /**
     * 用系统中能打开该类型的应用打开文件
     */
    public static void openFile(File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // This flag is required because the activity is started from the application context, not
        // from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                getFileExtension(file.getName()).toLowerCase(Locale.US));
        intent.setDataAndType(Uri.fromFile(file), mimeType == null ? "*/*" : mimeType);
        getContext().startActivity(intent);
    }

    /**
     * 文件扩展名（不含点），如 "a/b.jpg?x=1" 得到 "jpg"；没有扩展名时为 ""
     */
    public static String getFileExtension(String path) {
        if (path == null) {
            return "";
        }
        // The query is cut off first so that a dot inside it isn't taken as the extension:
        // "a/b?x=1.2" becomes "a/b" and gives "".
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        int slash = path.lastIndexOf('/');
        int dot = path.lastIndexOf('.');
        // A dot before the last slash belongs to a directory name, so "a.b/c" gives "". A trailing
        // dot, as in "c.", gives "" through the substring.
        if (dot < 0 || dot < slash) {
            return "";
        }
        return path.substring(dot + 1);
    }

    /**
     * 按 MIME 类型给出文件图标
     */
    public static int getFileIconRes(String mimeType) {
        if (mimeType == null) {
            return R.drawable.ic_file_other;
        }
        // Order matters: type prefixes are tested first, then substrings. So "application/msword"
        // and the wordprocessingml type map to Word, vnd.ms-excel and spreadsheetml map to Excel,
        // and vnd.ms-powerpoint and presentationml map to PowerPoint.
        if (mimeType.startsWith("image/")) {
            return R.drawable.ic_file_image;
        } else if (mimeType.startsWith("audio/")) {
            return R.drawable.ic_file_audio;
        } else if (mimeType.startsWith("video/")) {
            return R.drawable.ic_file_video;
        } else if (mimeType.contains("pdf")) {
            return R.drawable.ic_file_pdf;
        } else if (mimeType.contains("word")) {
            return R.drawable.ic_file_word;
        } else if (mimeType.contains("excel") || mimeType.contains("sheet")) {
            return R.drawable.ic_file_excel;
        } else if (mimeType.contains("powerpoint") || mimeType.contains("presentation")) {
            return R.drawable.ic_file_ppt;
        }
        return R.drawable.ic_file_other;
    }

    /**
     * 文件图标的图片地址，供 ImageLoader 显示
     */
    public static String getThumbUrl(String mimeType) {
        return "drawable://" + getFileIconRes(mimeType);
    }

    public static String getFileIconUrl(String mimeType) {
        return getThumbUrl(mimeType);
    }

    public static String getMimeIcon(String mimeType) {
        return getThumbUrl(mimeType);
    }

    /**
     * 按 MIME 类型给出文件类型（扩展名），如 "application/pdf" 得到 "pdf"；未知类型为 ""
     */
    public static String getFileType(String mimeType) {
        // A null type and types that MimeTypeMap doesn't know both give "".
        String type = mimeType == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(mimeType);
        return type == null ? "" : type;
    }

    /**
     * 文件大小（字节数的文本）格式化为 B/KB/MB/GB
     */
    public static String formatSize(String size) {
        long bytes;
        try {
            // A null or non-numeric string throws NumberFormatException and gives "".
            bytes = Long.parseLong(size);
        } catch (NumberFormatException e) {
            return "";
        }
        // Each step divides by its unit and keeps one decimal: 1536 gives "1.5KB" and 1048576
        // gives "1.0MB". Negative numbers stay below 1024 and print as bytes.
        if (bytes < 1024) {
            return bytes + "B";
        } else if (bytes < 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fKB", bytes / 1024f);
        } else if (bytes < 1024 * 1024 * 1024) {
            return String.format(Locale.CHINA, "%.1fMB", bytes / (1024f * 1024f));
        }
        return String.format(Locale.CHINA, "%.1fGB", bytes / (1024f * 1024f * 1024f));
    }

    public static String formatFileSize(String size) {
        return formatSize(size);
    }

    /**
     * 金额保留两位小数
     */
    public static String formatMoney(double money) {
        // Rounds to two decimals with a dot separator under Locale.CHINA; 3.456 gives "3.46".
        return String.format(Locale.CHINA, "%.2f", money);
    }

    public static String formatDate(String pattern, long time) {
        // A new formatter is built on each call, using the device's default time zone.
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }

    public static String formatTime(String pattern, long time) {
        return formatDate(pattern, time);
    }

    /**
     * "yyyyMMdd" 格式化为 "yyyy-MM-dd"；格式不符时原样返回
     */
    public static String formatDate(String date) {
        try {
            // DateFormat.parse reads from the start of the string and ignores anything after a
            // match. A string it can't parse comes back unchanged.
            return formatDate("yyyy-MM-dd", new SimpleDateFormat("yyyyMMdd", Locale.CHINA).parse(date).getTime());
        } catch (ParseException e) {
            return date;
        }
    }

    /**
     * "yyyy-MM-dd" 转为 Calendar；格式不符时为当前时间
     */
    public static Calendar toCalendar(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(date));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return calendar;
    }

    public static Calendar parseDate(String date) {
        return toCalendar(date);
    }

    public static int dpToPx(Context context, float dp) {
        // Adding 0.5 before the int cast rounds positive results to the nearest pixel. At density
        // 1.5, 10dp is 15.5 and casts to 15, while 3dp is 4.5 + 0.5 = 5.0 and casts to 5. The
        // methods below this one all forward here.
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    public static int dipToPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dip2px(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int dimenToPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int scaleRoundCorner(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPx(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixels(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int toPixelSize(Context context, float dp) {
        return dpToPx(context, dp);
    }

    public static int scaleDimen(Context context, float dp) {
        return dpToPx(context, dp);
    }

    /**
     * 年级名称：学段编码（1 小学 11 初中 21 高中 31 大学 51 成人 52 其他）给学段名称，
     * 其余同选年级页（2-6 小学、12-13 初中、22-23 高中、32-34 大学的各年级）；未知编码返回 ""
     */
    public static String getGradeName(int grade) {
        int[] codes = {2, 3, 4, 5, 6, 12, 13, 22, 23, 32, 33, 34};
        int[] names = {R.string.grade_primary_2, R.string.grade_primary_3, R.string.grade_primary_4, R.string.grade_primary_5,
                R.string.grade_primary_6, R.string.grade_junior_2, R.string.grade_junior_3, R.string.grade_senior_2,
                R.string.grade_senior_3, R.string.grade_college_2, R.string.grade_college_3, R.string.grade_college_4};
        // Specific grade codes are tried first, then stage codes. So 2 gives the primary grade-two
        // string, 1 gives the primary stage name, and 7, which is in neither table, gives "".
        String name = getCodeName(grade, codes, names);
        return name.isEmpty() ? getStageName(grade) : name;
    }

    public static String gradeName(int grade) {
        return getGradeName(grade);
    }

    public static String formatGrade(int grade) {
        return getGradeName(grade);
    }

    /**
     * 学段名称，编码同资料页的学段：1 小学 11 初中 21 高中 31 大学 51 成人 52 其他；未知编码返回 ""
     */
    public static String getStageName(int stage) {
        int[] codes = {1, 11, 21, 31, 51, 52};
        int[] names = {R.string.primary, R.string.junior, R.string.senior, R.string.college, R.string.adult, R.string.other};
        return getCodeName(stage, codes, names);
    }

    private static String getCodeName(int code, int[] codes, int[] names) {
        // Linear search over parallel arrays: codes[i] is named by names[i], so both arrays need
        // the same order and length.
        for (int i = 0; i < codes.length; i++) {
            if (codes[i] == code) {
                return getContext().getString(names[i]);
            }
        }
        return "";
    }

    private static String getArrayItem(int arrayRes, int index) {
        String[] items = getContext().getResources().getStringArray(arrayRes);
        // Negative or too-large indexes give "" instead of throwing.
        return index >= 0 && index < items.length ? items[index] : "";
    }

    /**
     * 授课方式：1 网课 2 线上 3 线下 4 线上+线下
     */
    public static String getStyleName(int style) {
        // The style code is used as the array index itself. Style 1 therefore reads the array's
        // second item, and index 0 is reached only by code 0.
        return getArrayItem(R.array.course_style_names, style);
    }

    public static String getModeName(int mode) {
        return getStyleName(mode);
    }

    public static String modeName(int mode) {
        return getStyleName(mode);
    }

    public static String getCourseStyleName(int style) {
        return getStyleName(style);
    }

    /**
     * 按是否线上、线下给出授课方式名称
     */
    public static String getClassTypeName(boolean online, boolean offline) {
        if (online && offline) {
            return getStyleName(4);
        } else if (online) {
            return getStyleName(2);
        } else if (offline) {
            return getStyleName(3);
        }
        // With neither flag set, the name falls back to style 1.
        return getStyleName(1);
    }

    /**
     * 价格：线上线下都有时为各价格中非零最小值到最大值的区间，否则为对应方式的价格
     */
    public static String getPriceText(int onlineAmt, int offlineAmt, int netAmt, int mixAmt,
                                      boolean online, boolean offline) {
        if (online && offline) {
            int max = 0;
            int min = 0;
            // max is the largest of the three amounts and min the smallest one above zero. For
            // example, mix 0, online 50 and offline 80 give "50-80". netAmt is not considered in
            // this case, and all zeros give "0-0".
            for (int val : new int[]{mixAmt, onlineAmt, offlineAmt}) {
                if (val > max) {
                    max = val;
                }
                if (val > 0 && (min == 0 || val < min)) {
                    min = val;
                }
            }
            return min + "-" + max;
        } else if (online) {
            return String.valueOf(onlineAmt);
        } else if (offline) {
            return String.valueOf(offlineAmt);
        }
        return String.valueOf(netAmt);
    }

    /**
     * 班级状态名称
     */
    public static String getStatusName(int status) {
        // As in getStyleName, the status code is used directly as the array index.
        return getArrayItem(R.array.class_status_names, status);
    }

    public static List<String> getSubjects() {
        // Arrays.asList gives a fixed-size list backed by the resource array, so adding or
        // removing items throws UnsupportedOperationException.
        return Arrays.asList(getContext().getResources().getStringArray(R.array.subject_names));
    }

    /**
     * 按所有子项的高度设置 ListView 的高度，使其在 ScrollView 中完整显示
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        UserSessionManager.getInstance().setListViewHeightBasedOnChildren(listView);
    }
}
