package torrolor.face.downloader.dash.util;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

/**
 * The VIEW intent that opens a file with an app for its type, picked by extension; null when the
 * file does not exist.
 */
public final class FileOpener {

    public static Intent getOpenIntent(String path) {
        Intent intent = null;
        File file = new File(path);
        if (!file.exists()) {
            intent = null;
        } else {
            // For example "Clip.MP4" gives "mp4". In a name with no dot, lastIndexOf gives -1, so
            // the whole lowercased name is tested as the extension and usually reaches the
            // fallback.
            String end = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase();

            // Audio intents also carry the extras oneshot and configchange, both 0, which go to
            // whichever app handles the intent.
            if (end.equals("m4a") || end.equals("mp3") || end.equals("mid") || end.equals("xmf") || end.equals("ogg") || end.equals("wav")) //判断媒体类型
            {
                intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra("oneshot", 0);
                intent.putExtra("configchange", 0);
                intent.setDataAndType(Uri.fromFile(new File(path)), "audio/*");
            } else if (end.equals("3gp") || end.equals("mp4") || end.equals("flv") || end.equals("mpg") || end.equals("rm")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setDataAndType(Uri.fromFile(new File(path)), "video/*");
            } else if (end.equals("jpg") || end.equals("gif") || end.equals("png") ||
                    end.equals("jpeg") || end.equals("bmp")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
            } else if (end.equals("apk")) {
                intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(android.content.Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + path),
                        "application/vnd.android.package-archive");
            } else if (end.equals("ppt")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-powerpoint");
            } else if (end.equals("xls")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.ms-excel");
            } else if (end.equals("doc")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/msword");
            } else if (end.equals("pdf")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/pdf");
            } else if (end.equals("chm")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "application/x-chm");
            } else if (end.equals("txt")) {
                intent = new Intent("android.intent.action.VIEW");
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(Uri.fromFile(new File(path)), "text/plain");
            } else {
                intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setAction(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(new File(path)), "*/*");
            }
        }
        return intent;
    }
}
