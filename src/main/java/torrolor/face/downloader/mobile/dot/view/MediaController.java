package torrolor.face.downloader.mobile.dot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import torrolor.face.downloader.R;
import torrolor.face.downloader.mobile.dot.ldjfdx;
import torrolor.face.downloader.mobile.dot.model.MediaCategory;
import torrolor.face.downloader.mobile.dot.model.MediaLink;

import java.util.List;

/**
 * The players' controls: play/pause, the seek bar with its times, the screen mode button, and
 * the lists of categories and of the current category's links. What they ask for goes to the
 * listener.
 */
public class MediaController extends LinearLayout {

    public enum ScreenMode {SHRINK, EXPAND}

    public enum PlayState {PLAY, PAUSE}

    public enum SeekState {START, STOP, DOING}

    public interface ControllerListener {
        /** The user works the controls: keep them shown. */
        void onShow();

        void onCategory(int index);

        void onSource(int index);

        void onPlayPause();

        /** The screen mode button. */
        void onBack();

        /** progress is in percent of the duration. */
        void onSeek(SeekState state, int progress);
    }

    /** The seek bar's position, in percent. */
    public static int seekPoint;

    public ControllerListener listener;
    public View topBar;
    public View bottomBar;
    private final View listPanel;
    private final LinearLayout categoryList;
    private final LinearLayout linkList;
    private final TextView titleText;
    private final TextView currentTime;
    private final TextView totalTime;
    private final Button playButton;
    private final Button screenButton;
    private final SeekBar seekBar;
    private List<MediaCategory> categories;

    /** The lists close by themselves 5 s after they were opened. */
    private final Runnable hideLists = new Runnable() {
        @Override
        public void run() {
            listPanel.setVisibility(GONE);
        }
    };

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.play_button) {
                listener.onPlayPause();
            } else if (v.getId() == R.id.screen_button) {
                listener.onBack();
            } else if (v.getId() == R.id.list_button) {
                boolean open = listPanel.getVisibility() != VISIBLE;
                listPanel.setVisibility(open ? VISIBLE : GONE);
                removeCallbacks(hideLists);
                if (open) {
                    listener.onShow();
                    postDelayed(hideLists, 5000);
                }
            } else if (v.getParent() == categoryList) {
                listener.onCategory((Integer) v.getTag());
            } else if (v.getParent() == linkList) {
                listener.onSource((Integer) v.getTag());
            }
        }
    };

    public MediaController(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        inflate(context, R.layout.play_vidx_media_controller, this);
        topBar = findViewById(R.id.top_bar);
        bottomBar = findViewById(R.id.bottom_bar);
        listPanel = findViewById(R.id.list_panel);
        categoryList = findViewById(R.id.category_list);
        linkList = findViewById(R.id.link_list);
        titleText = findViewById(R.id.title_text);
        currentTime = findViewById(R.id.time_current);
        totalTime = findViewById(R.id.time_total);
        playButton = findViewById(R.id.play_button);
        screenButton = findViewById(R.id.screen_button);
        seekBar = findViewById(R.id.seek_bar);
        playButton.setOnClickListener(clickListener);
        screenButton.setOnClickListener(clickListener);
        findViewById(R.id.list_button).setOnClickListener(clickListener);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                if (fromUser) {
                    seekPoint = progress;
                    listener.onSeek(SeekState.DOING, progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                listener.onSeek(SeekState.START, bar.getProgress());
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                listener.onSeek(SeekState.STOP, bar.getProgress());
            }
        });
    }

    public void setScreenMode(ScreenMode mode) {
        screenButton.setText(mode == ScreenMode.EXPAND ? "Exit full screen" : "Full screen");
    }

    public void setPlayState(PlayState state) {
        playButton.setText(state == PlayState.PLAY ? "Pause" : "Play");
    }

    /** One button per category. */
    public void setSources(List<MediaCategory> categories) {
        this.categories = categories;
        categoryList.removeAllViews();
        for (int i = 0; i < categories.size(); i++) {
            addButton(categoryList, i, categories.get(i).name, false);
        }
    }

    /** Marks the category as current and lists its links, the current one marked. */
    public void setCategory(MediaCategory category) {
        titleText.setText(category.name);
        for (int i = 0; i < categoryList.getChildCount(); i++) {
            categoryList.getChildAt(i).setSelected(categories.get(i) == category);
        }
        linkList.removeAllViews();
        for (int i = 0; i < category.links.size(); i++) {
            MediaLink link = category.links.get(i);
            addButton(linkList, i, link.name, link == category.currentLink);
        }
    }

    private void addButton(LinearLayout list, int index, String text, boolean selected) {
        Button button = new Button(getContext());
        button.setText(text);
        button.setTag(index);
        button.setSelected(selected);
        button.setOnClickListener(clickListener);
        list.addView(button);
    }

    public void setDuration(int durationMs) {
        totalTime.setText(ldjfdx.formatTime(durationMs));
    }

    /** The played and total times. */
    public void setProgress(int positionMs, int durationMs) {
        currentTime.setText(ldjfdx.formatTime(positionMs));
        setDuration(durationMs);
    }

    /** The seek bar: played and buffered percent. */
    public void setSecondaryProgress(int percent, int bufferPercent) {
        seekPoint = percent;
        seekBar.setProgress(percent);
        seekBar.setSecondaryProgress(bufferPercent);
    }

    /** Cancels the pending close of the lists. */
    public void cancelHide() {
        removeCallbacks(hideLists);
    }
}
