package torrolor.face.downloader.mobile.dot;

import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.URLUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The fragment is kept so its tag links, database and subscription flags can be reached when a tap
 * arrives.
 */
final class TagClickListener implements DialogInterface.OnClickListener {

    final VideoPlayerFragment fragment;

    TagClickListener(VideoPlayerFragment vpf) {
        fragment = vpf;
    }

    @Override
    public void onClick(DialogInterface dialog, int pos) {

        // pos comes from the dialog built from tagLabels, so it is valid only while tagLinks stays
        // aligned with that list.
        String text = fragment.tagLinks.get(pos).toString();

        if (text.startsWith("tkt://")) {
            VideoHostActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            VideoPlayerFragment.toast("Profile OR Music OR HashTag " + VideoPlayerFragment.uploaderName + " Videos");
        } else if (text.equals("#1")) {
            String uid = VideoPlayerFragment.uploaderId;
            String name = VideoPlayerFragment.uploaderName;
            // type is fixed at "0" in this branch, so kind stays "Video" and the row is stored as
            // an uploader entry.
            String type = "0";
            String channel = VideoPlayerFragment.channelUrl;
            String pic = VideoPlayerFragment.uploaderPic;
            try {
                String kind = "Video";
                if (type.equals("1")) {
                    kind = "Music";
                }
                // subscribed true means the next tap tries to add a row; false means it deletes.
                // The flag starts true for each video.
                if (fragment.subscribed) {
                    String query = "SELECT uid FROM TikTokC WHERE uid= ?";
                    Cursor c = fragment.database.rawQuery(query, new String[]{uid});
                    int count = c.getCount();
                    Boolean exist;
                    // Any matching row counts as existing, whatever its type.
                    if (count <= 0) {
                        exist = false;
                    } else {
                        exist = true;
                    }
                    c.close();
                    // An existing row is not inserted again. The flag is still set to false, so
                    // the next tap removes the row.
                    if (exist) {
                        VideoPlayerFragment.toast("You are Already Subcribed This " + kind + " Channel\nMain Menu>Subcribe(option)for check");
                        fragment.subscribed = false;
                        return;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy[h:mm a]");
                    String currentDateandTime = sdf.format(new Date());
                    String insert = "INSERT INTO TikTokC VALUES(?,?,?,?,?,?);";
                    // The six values are inserted by position: uid, name, type, channel, pic and a
                    // timestamp in the form "dd-MM-yyyy[h:mm a]". The table's column order must
                    // match.
                    fragment.database.execSQL(insert, new Object[]{uid, name, type, channel, pic, currentDateandTime});
                    fragment.subscribed = false;
                    VideoPlayerFragment.toast("You are Subcribed This " + kind + " Channel " + name);
                } else {
                    String delete = "DELETE FROM TikTokC WHERE uid= ?";
                    // Every row with this uid is deleted, whatever its type.
                    fragment.database.execSQL(delete, new Object[]{uid});
                    fragment.subscribed = true;
                    VideoPlayerFragment.toast("You are Unsubcribed This  " + kind + " Channel " + name);
                }

            } catch (Exception ae) {
                // A database error shows this toast. If the error happens before the flag is set,
                // the flag keeps its value and the same action is tried on the next tap.
                VideoPlayerFragment.toast("Try Again...Later Data Issue");
            }

        } else if (text.equals("#2")) {
            String uid = VideoPlayerFragment.musicId;
            String name = VideoPlayerFragment.musicName;
            // type "1" makes kind "Music" and marks the stored row as a music entry.
            String type = "1";
            String channel = VideoPlayerFragment.musicUrl;
            String pic = VideoPlayerFragment.musicPic;
            try {
                String kind = "Video";
                if (type.equals("1")) {
                    kind = "Music";
                }
                // Same subscribe and unsubscribe toggle as the uploader branch, keyed by musicId
                // with type "1", with its own flag.
                if (fragment.musicSubscribed) {
                    String query = "SELECT uid FROM TikTokC WHERE uid= ?";
                    Cursor c = fragment.database.rawQuery(query, new String[]{uid});
                    int count = c.getCount();
                    Boolean exist;
                    if (count <= 0) {
                        exist = false;
                    } else {
                        exist = true;
                    }
                    c.close();
                    if (exist) {
                        VideoPlayerFragment.toast("You are Already Subcribed This " + kind + " Channel\nMain Menu>Subcribe(option)for check");
                        fragment.musicSubscribed = false;
                        return;
                    }
                    SimpleDateFormat sdf = new SimpleDateFormat("dd-MM-yyyy[h:mm a]");
                    String currentDateandTime = sdf.format(new Date());
                    String insert = "INSERT INTO TikTokC VALUES(?,?,?,?,?,?);";
                    fragment.database.execSQL(insert, new Object[]{uid, name, type, channel, pic, currentDateandTime});
                    fragment.musicSubscribed = false;
                    VideoPlayerFragment.toast("You are Subcribed This " + kind + " Channel " + name);
                } else {
                    String delete = "DELETE FROM TikTokC WHERE uid= ?";
                    fragment.database.execSQL(delete, new Object[]{uid});
                    fragment.musicSubscribed = true;
                    VideoPlayerFragment.toast("You are Unsubcribed This  " + kind + " Channel " + name);
                }

            } catch (Exception ae) {
                VideoPlayerFragment.toast("Try Again...Later Data Issue");
            }
        } else if (URLUtil.isValidUrl(text)) {
            // Any other valid URL is opened with the system viewer.
            VideoHostActivity.currentActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(text)));
            VideoPlayerFragment.toast("Action");
        } else if (text.startsWith("DIRECT-")) {
            try {
                // replace removes every occurrence of "DIRECT-". The rest is split on "##" into
                // page URL, details URL and User-Agent, in requestDetails' parameter order.
                text = text.replace("DIRECT-", "");
                String[] info = text.split("##");
                VideoPlayerFragment.loadingDialog.show();
                VideoPlayerFragment.statusText.setText("Wait Validate Data...");
                // With fewer than three parts the index throws after the dialog is shown, and the
                // exception is swallowed without a toast.
                fragment.requestDetails(info[0], info[1], info[2]);
                VideoPlayerFragment.toast("Wait....Loading data ");
            } catch (Exception e) {
            }
        }
    }

}
