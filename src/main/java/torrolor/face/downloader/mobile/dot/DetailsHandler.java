/*
 * Handles the reply to the details POST that requestDetails sends, then plays the chosen entry. It
 * shares state with the fragment through static fields: it reads VideoHostActivity.nextPosition
 * and pageNumber, writes linkArray, fills the uploader and music fields that TagClickListener
 * later reads, and appends to the fragment's download-menu and tag lists. The first failure
 * re-posts the same form once. After a reply, the entry's "play" string goes both to showVideoList
 * for playback and to parseMenu for the download menu.
 */
package torrolor.face.downloader.mobile.dot;

import android.os.Handler;
import android.os.Message;
import android.util.Base64;

import torrolor.face.downloader.MainMapApp;
import torrolor.face.downloader.mobile.AppPrefs;
import torrolor.face.downloader.mobile.net.HttpTask;
import torrolor.face.downloader.zoom.zone.recyclerview.Base64Encoder;
import torrolor.face.downloader.zoom.zone.recyclerview.ImageLoadTask;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the details POST reply. With retry true a failure is re-posted once with retry false. On
 * success "videos" replaces VideoHostActivity.linkArray and the item at VideoHostActivity.nextPosition is shown.
 */
final class DetailsHandler extends Handler {

    /**
     * The fragment whose views, tag lists and download menu this handler fills.
     */
    final VideoPlayerFragment owner;
    /**
     * Only a handler built with retry true will re-post. The re-post it builds has retry false, so
     * a failing endpoint gets at most two posts.
     */
    final boolean retry;
    /**
     * The details endpoint, reused unchanged for the retry.
     */
    final String url;
    /**
     * The raw page text that was posted, kept so the retry can encode it again.
     */
    final String data;

    DetailsHandler(VideoPlayerFragment vpf, boolean retry, String url, String data) {
        owner = vpf;
        this.retry = retry;
        this.url = url;
        this.data = data;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case HttpTask.STARTED:
                VideoPlayerFragment.statusText.setText("Videos Details ..Wait.");
                break;

            case HttpTask.FAILED:
                if (this.retry) {
                    VideoPlayerFragment.statusText.setText("Details Retry..Wait");
                    String encoded = "";
                    try {
                        // If encoding fails, the retry still goes out, with an empty data field.
                        encoded = Base64.encodeToString(Base64Encoder.toBytes(this.data), Base64.NO_WRAP);
                    } catch (Exception ax) {
                    }

                    List<NameValuePair> dataSet = new ArrayList<>(2);
                    dataSet.add(new BasicNameValuePair("iop", AppPrefs.getString(MainMapApp.getAppContext(), "iop", "")));
                    dataSet.add(new BasicNameValuePair("pk", "torrolor.face.downloader"));
                    dataSet.add(new BasicNameValuePair("info", AppPrefs.getString(MainMapApp.getAppContext(), "info", "")));
                    dataSet.add(new BasicNameValuePair("data", encoded));
                    // page and nextpos are read when the retry is built, so they carry whatever
                    // values the host holds at that moment.
                    dataSet.add(new BasicNameValuePair("page", "" + VideoHostActivity.pageNumber));
                    dataSet.add(new BasicNameValuePair("nextpos", "" + VideoHostActivity.nextPosition));

                    DetailsHandler handle = new DetailsHandler(owner, false, this.url, this.data);
                    HttpTask http = new HttpTask(handle);
                    http.post(this.url, dataSet, "");
                } else {
                    VideoPlayerFragment.showNetworkError();
                    VideoPlayerFragment.loadingDialog.dismiss();
                }
                break;

            case HttpTask.DONE:
                final String data = (String) msg.obj;
                JSONObject json = null;
                JSONObject o;
                try {
                    json = new JSONObject(data);
                    // linkArray is replaced before the entry is read, so the host keeps the new
                    // array even when a later step throws.
                    VideoHostActivity.linkArray = json.getJSONArray("videos");
                    // nextPosition must be a valid index into "videos". Otherwise the catch shows
                    // the toast, dismisses the loading dialog and returns.
                    JSONObject obj = VideoHostActivity.linkArray.getJSONObject(VideoHostActivity.nextPosition);
                    String img = obj.getString("img");
                    String info = obj.getString("play");
                    // "info" is Base64 (NO_WRAP) JSON holding un, upic, tkt, mn, msc, mpic, uid,
                    // mid and like, plus an optional "hashtag" array read further down. A missing
                    // key throws and ends in the error toast.
                    byte[] bytes = Base64.decode(obj.getString("info").getBytes(), Base64.NO_WRAP);
                    String text = new String(bytes);
                    o = new JSONObject(text);
                    VideoPlayerFragment.uploaderPic = o.getString("upic");
                    VideoPlayerFragment.channelUrl = o.getString("tkt");

                    VideoPlayerFragment.musicName = o.getString("mn");
                    VideoPlayerFragment.musicUrl = o.getString("msc");
                    VideoPlayerFragment.musicPic = o.getString("mpic");

                    owner.descriptionText.setText(obj.getString("title"));     // 描述文本控件显示title

                    VideoPlayerFragment.uploaderId = o.getString("uid");
                    VideoPlayerFragment.musicId = o.getString("mid");

                    VideoPlayerFragment.uploaderName = o.getString("un");
                    VideoPlayerFragment.uploaderText.setText(VideoPlayerFragment.uploaderName);

                    // Labels and links are appended in pairs so both lists stay index-aligned.
                    // TagClickListener treats the "#1" and "#2" links as the uploader and music
                    // subscribe entries.
                    owner.tagLabels.add("Subcribe User Profile " + VideoPlayerFragment.uploaderName);
                    owner.tagLinks.add("#1");

                    owner.tagLabels.add("Subcribe Music Profile " + VideoPlayerFragment.musicName);
                    owner.tagLinks.add("#2");

                    VideoPlayerFragment.setImageUrl(img);              // 设置图片链接，这里是来自服务器的

                    // The loading dialog is dismissed before playback starts, so a failure in the
                    // steps below does not leave it showing.
                    VideoPlayerFragment.loadingDialog.dismiss();

                    // The same "play" string drives playback here and fills the download menu in
                    // parseMenu.
                    VideoPlayerFragment.showVideoList(info, VideoPlayerFragment.screenType);
                    owner.parseMenu(info);
                    VideoPlayerFragment.likeText.setText(VideoPlayerFragment.formatCount(o.getInt("like")));
                    try {
                        new ImageLoadTask(owner.uploaderImage).execute(VideoPlayerFragment.uploaderPic);      // 下载图片至 uploaderImage 控件
                    } catch (Exception ex) {
                    }

                    VideoPlayerFragment.musicText.setText(VideoPlayerFragment.musicName);

                    VideoPlayerFragment.musicText.setSelected(true);

                } catch (Exception e) {
                    VideoPlayerFragment.showNetworkError();
                    VideoPlayerFragment.loadingDialog.dismiss();
                    // Returning here means the code below never runs with o left null.
                    return;
                }
                try {
                    // The music image is loaded only after the block above has fully succeeded.
                    new ImageLoadTask(owner.musicImage).execute(VideoPlayerFragment.musicPic);
                } catch (Exception ex) {
                }

                try {
                    // If "hashtag" is absent or malformed, the exception is swallowed. Any tag
                    // pairs added before the failing entry stay in the lists.
                    JSONArray tags = o.getJSONArray("hashtag");
                    for (int i = 0; i < tags.length(); i++) {
                        JSONObject objx = tags.getJSONObject(i);
                        owner.tagLabels.add("# " + objx.getString("name"));
                        owner.tagLinks.add(objx.getString("link"));
                    }
                } catch (Exception e) {
                }

                break;

        }
    }
}
