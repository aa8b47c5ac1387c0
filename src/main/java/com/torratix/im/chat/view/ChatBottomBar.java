/*
 * Vertical input bar inflated from view_chat_bottom_bar. The constructor builds the menu grid from
 * MENU_LABELS and wires send, voice, more, stickers, quote close and the record button. It also
 * attaches AtInfoWatcher so the @ ranges in atInfo follow edits. The grid and the sticker panel
 * never show together, and both close when the input is tapped or the bound list is touched. Send
 * passes the text and a new list of atInfo's entries to OnSendListener but clears nothing; callers
 * use clearInput. Recording runs on its own thread, which stopRecording joins before it uses the
 * file.
 */
package com.torratix.im.chat.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.blankj.utilcode.util.KeyboardUtils;
import com.torratix.im.chat.R;
import com.torratix.im.chat.bean.StickersBean;
import com.torratix.im.chat.utils.MyLikeEmojiListDiffCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import unnamed.AppConfig;
import unnamed.ImageLoader;
import unnamed.StickersStoreHelper;

/**
 * The chat's input bar: text input with @ users and a quote, send, the menu grid (ids 1000–1007),
 * the sticker panel (collected stickers and the search entry) and hold-to-talk voice recording.
 */
public class ChatBottomBar extends LinearLayout {
    /**
     * Used both by AudioRecord and by the WAV header; the header's byte rate, 32000, is this rate
     * times 2 bytes per mono 16-bit sample.
     */
    private static final int SAMPLE_RATE = 16000;
    /**
     * Order fixes the ids: index i becomes view id 1000 + i, so 1001 is video call, 1002 voice
     * call, 1005 location and 1006 translate, and those are the numbers the getters and
     * refreshMenus look up.
     */
    private static final int[] MENU_LABELS = {R.string.chat_menu_album, R.string.chat_menu_video_call, R.string.chat_menu_voice_call,
            R.string.chat_menu_file, R.string.chat_menu_favorites, R.string.chat_menu_location, R.string.chat_menu_translate,
            R.string.chat_menu_red_packet};

    public interface OnChatBottomMenuClickListener {
        void onMenuClick(int menu);
    }

    public interface OnSendListener {
        void onQuoteCanceled();

        void onVoiceRecorded(String path);

        void onStickersSearch();

        void onExtraAction();

        void onSendText(String text, ArrayList<HashMap<String, Object>> atUsers);

        void onSendStickers(StickersBean item);
    }

    private final EditText input;
    private final TextView recordView;
    private final View quoteArea;
    private final TextView quoteName;
    private final TextView quoteContent;
    private final GridLayout menuGrid;
    private final EmojiPateLayout stickersPanel;
    private final StickersAdapter stickersAdapter = new StickersAdapter();
    /**
     * Each map holds the start, exclusive end, text and uid of one @ mention in the input;
     * AtInfoWatcher keeps the offsets in step with edits.
     */
    private final ArrayList<HashMap<String, Object>> atInfo = new ArrayList<>();
    private View contentView;
    private OnClickListener leftMenuClick;
    private OnChatBottomMenuClickListener menuClickListener;
    private OnSendListener sendListener;
    /**
     * When false, touches on the bound list leave the panels and the keyboard as they are; see
     * bindRecyclerView.
     */
    private boolean mEnabledRecyclerViewTouch = true;
    /**
     * When false, onKeyboardHidden leaves the input focused.
     */
    private boolean mEnableKeyboardChange = true;
    /**
     * Volatile because the record thread polls it in its loop while the UI thread clears it in
     * stopRecording.
     */
    private volatile boolean recording;
    private Thread recordThread;
    /**
     * The current or last recording's file; each startRecording replaces it.
     */
    private File recordFile;

    public ChatBottomBar(Context context) {
        this(context, null);
    }

    public ChatBottomBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        // Inflates into this bar, so the layout's views become its children and the lookups below
        // find them.
        inflate(context, R.layout.view_chat_bottom_bar, this);
        input = findViewById(R.id.et_input);
        recordView = findViewById(R.id.tv_record);
        quoteArea = findViewById(R.id.ll_quote);
        quoteName = findViewById(R.id.tv_quote_name);
        quoteContent = findViewById(R.id.tv_quote_content);
        menuGrid = findViewById(R.id.gl_menu);
        stickersPanel = findViewById(R.id.epl_stickers);
        for (int i = 0; i < MENU_LABELS.length; i++) {
            // Example: i = 6 gives view id 1006 with the translate label.
            menuGrid.addView(createMenuItem(1000 + i, MENU_LABELS[i]));
        }
        RecyclerView stickersList = findViewById(R.id.rv_my_stickers);
        stickersList.setLayoutManager(new GridLayoutManager(context, 4));
        stickersList.setAdapter(stickersAdapter);
        findViewById(R.id.bt_send).setOnClickListener(v -> {
            if (sendListener != null) {
                // A new list keeps later additions and removals in atInfo out of what was sent,
                // but the maps inside are the same objects, and the watcher updates their offsets
                // in place.
                sendListener.onSendText(input.getText().toString(), new ArrayList<>(atInfo));
            }
        });
        findViewById(R.id.bt_voice).setOnClickListener(this::onVoiceClick);
        findViewById(R.id.bt_more).setOnClickListener(v -> togglePanel(menuGrid));
        findViewById(R.id.bt_stickers).setOnClickListener(v -> {
            // Reloads the collected stickers on every press; the diff in setStickers then updates
            // only the rows that changed.
            stickersAdapter.setStickers(StickersStoreHelper.getInstance().getCollected());
            togglePanel(stickersPanel);
        });
        findViewById(R.id.tv_stickers_search).setOnClickListener(v -> {
            if (sendListener != null) sendListener.onStickersSearch();
        });
        findViewById(R.id.iv_quote_close).setOnClickListener(v -> clearQuote());
        // A tap on the input closes both panels.
        input.setOnClickListener(v -> hidePanels());
        input.addTextChangedListener(new AtInfoWatcher());
        // The record button works on touch rather than click: a down starts recording, an up sends
        // it, a cancel discards it.
        recordView.setOnTouchListener(this::onRecordTouch);
        // Sets the translate cell's visibility from AppConfig at construction; a later change to
        // the flag needs another call.
        refreshMenus();
    }

    /**
     * Builds one grid cell, an icon above a label; it sets the view id so the getters can find the
     * cell by number, and every icon uses the same drawable.
     */
    private View createMenuItem(int id, int label) {
        LinearLayout item = new LinearLayout(getContext());
        item.setId(id);
        item.setOrientation(VERTICAL);
        item.setGravity(Gravity.CENTER_HORIZONTAL);
        item.setPadding(8, 8, 8, 8);
        ImageView icon = new ImageView(getContext());
        icon.setImageResource(R.drawable.bg_chat_menu_item);
        item.addView(icon);
        TextView text = new TextView(getContext());
        text.setText(label);
        item.addView(text);
        // Reports the numeric id, e.g. 1003 for file, rather than the label.
        item.setOnClickListener(v -> {
            if (menuClickListener != null) menuClickListener.onMenuClick(id);
        });
        return item;
    }

    @SuppressLint("ClickableViewAccessibility")
    public ChatBottomBar bindRecyclerView(RecyclerView recyclerView) {
        // A touch on the list closes the keyboard and the panels, unless switched off for a while.
        recyclerView.setOnTouchListener((v, event) -> {
            // Only ACTION_DOWN acts, so a gesture closes things once rather than on every move.
            if (mEnabledRecyclerViewTouch && event.getAction() == MotionEvent.ACTION_DOWN) {
                hidePanels();
                KeyboardUtils.hideSoftInput(input);
            }
            // Returning false leaves the touch to the list, so it still scrolls.
            return false;
        });
        return this;
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
    }

    /**
     * The given mentions must match the given text. atInfo is cleared after setText, so the
     * watcher's pass during setText touches only old entries, and those are dropped right after.
     */
    public void setDraft(String text, ArrayList<HashMap<String, Object>> atUsers) {
        input.setText(text);
        input.setSelection(input.length());
        atInfo.clear();
        if (atUsers != null) atInfo.addAll(atUsers);
    }

    public View getVideoCallMenuWidget() {
        // 1001 is index 1 of MENU_LABELS, the video call cell.
        return menuGrid.findViewById(1001);
    }

    public View getVoiceCallMenuWidget() {
        return menuGrid.findViewById(1002);
    }

    public View getGeoMenuWidget() {
        return menuGrid.findViewById(1005);
    }

    public ImageView getTranslateMenuWidget() {
        // The icon is child 0 because createMenuItem adds it before the label.
        return (ImageView) ((ViewGroup) menuGrid.findViewById(1006)).getChildAt(0);
    }

    public void addLeftMenuClick(OnClickListener listener) {
        // Only one listener is kept; a later call replaces it, and it runs before the voice toggle
        // in onVoiceClick.
        this.leftMenuClick = listener;
    }

    public void setOnChatBottomMenuClickListener(OnChatBottomMenuClickListener listener) {
        this.menuClickListener = listener;
    }

    public void setOnSendListener(OnSendListener listener) {
        this.sendListener = listener;
    }

    public void setMaxLength(int maxLength) {
        // Replaces every existing filter on the input with this single length limit.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
    }

    public void showQuote(String fromNickName, String content) {
        // Example: a nickname "nick" and content "hi" show "nick:" above "hi".
        quoteName.setText(fromNickName + ":");
        quoteContent.setText(content);
        quoteArea.setVisibility(VISIBLE);
    }

    public TextView getQuoteContent() {
        return quoteContent;
    }

    /** Closes the quote; the screen drops the quoted message too (onQuoteCanceled). */
    public void clearQuote() {
        quoteContent.setText("");
        quoteArea.setVisibility(GONE);
        // The listener is told even if no quote was showing.
        if (sendListener != null) sendListener.onQuoteCanceled();
    }

    public void clearInput() {
        input.setText("");
        // Emptying atInfo too ensures no mention entry outlives the text it pointed into.
        atInfo.clear();
    }

    public EditText getInput() {
        return input;
    }

    public ArrayList<HashMap<String, Object>> getAtInfo() {
        // Returns the live list, not a copy, so changes made by the caller reach the next send.
        return atInfo;
    }

    public void setmEnabledRecyclerViewTouch(boolean enabled) {
        this.mEnabledRecyclerViewTouch = enabled;
    }

    public void setmEnableKeyboardChange(boolean enabled) {
        this.mEnableKeyboardChange = enabled;
    }

    /** With the keyboard gone and no panel open, the input gives up its focus. */
    public void onKeyboardHidden() {
        if (mEnableKeyboardChange && menuGrid.getVisibility() != VISIBLE && stickersPanel.getVisibility() != VISIBLE) {
            input.clearFocus();
        }
    }

    /** The translate entry shows only while translation is enabled for the user. */
    public void refreshMenus() {
        // View 1006 is the translate cell.
        menuGrid.findViewById(1006).setVisibility(AppConfig.translateEnabled ? VISIBLE : GONE);
    }

    /**
     * Inserts "@nickname " at the cursor and records it with its start, end, name and uid. With
     * replaceTypedAt an "@" just typed before the cursor is replaced.
     */
    public void insertAtUser(String nickname, String uid, boolean replaceTypedAt) {
        // getSelectionStart gives -1 when there is no cursor; clamping to 0 then puts the mention
        // at the start.
        int start = Math.max(0, input.getSelectionStart());
        // Example: text "hi @" with the cursor at 4 deletes the "@" at 3 and moves start to 3, so
        // the result is "hi @nick " rather than "hi @@nick ".
        if (replaceTypedAt && start > 0 && input.getText().charAt(start - 1) == '@') {
            // This delete and the insert below both pass through AtInfoWatcher, which shifts or
            // drops earlier mentions before the new entry is added, so the new entry is never
            // shifted by its own insert.
            input.getText().delete(start - 1, start);
            start--;
        }
        String name = "@" + nickname + " ";
        input.getText().insert(start, name);
        HashMap<String, Object> map = new HashMap<>();
        map.put("start", start);
        // The end is exclusive and covers the trailing space; e.g. start 3 with "nick" gives
        // "@nick ", length 6, so end is 9.
        map.put("end", start + name.length());
        map.put("name", name);
        map.put("uid", uid);
        atInfo.add(map);
    }

    private void onVoiceClick(View view) {
        if (leftMenuClick != null) leftMenuClick.onClick(view);
        // Each click flips modes: when the record button is hidden, this click enters voice mode,
        // and otherwise it returns to text input.
        boolean voiceMode = recordView.getVisibility() != VISIBLE;
        recordView.setVisibility(voiceMode ? VISIBLE : GONE);
        input.setVisibility(voiceMode ? GONE : VISIBLE);
        hidePanels();
        // The keyboard is hidden only on entering voice mode; going back to text does not open it.
        if (voiceMode) KeyboardUtils.hideSoftInput(input);
    }

    private void togglePanel(View panel) {
        // Read before hidePanels, which would make every panel look hidden; this is what lets a
        // second tap on the same button close its panel.
        boolean show = panel.getVisibility() != VISIBLE;
        hidePanels();
        panel.setVisibility(show ? VISIBLE : GONE);
        if (show) KeyboardUtils.hideSoftInput(input);
    }

    private void hidePanels() {
        menuGrid.setVisibility(GONE);
        stickersPanel.setVisibility(GONE);
    }

    private boolean onRecordTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            startRecording();
            recordView.setText(R.string.chat_voice_release);
        } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
            recordView.setText(R.string.chat_voice_hold);
            // Only a release sends; an ACTION_CANCEL discards the recording.
            stopRecording(event.getAction() == MotionEvent.ACTION_UP);
        }
        // Consuming every event, including the down, is what makes the later up or cancel arrive
        // here.
        return true;
    }

    /** Records 16 kHz mono PCM from the microphone into a WAV file in the cache directory. */
    @SuppressLint("MissingPermission")
    public void startRecording() {
        // Uses the platform minimum for 16 kHz mono 16-bit, but never less than 2048 bytes; a
        // negative error code from getMinBufferSize also ends up as 2048.
        int bufferSize = Math.max(AudioRecord.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT), 2048);
        AudioRecord record = new AudioRecord(MediaRecorder.AudioSource.MIC, SAMPLE_RATE, AudioFormat.CHANNEL_IN_MONO,
                AudioFormat.ENCODING_PCM_16BIT, bufferSize);
        // Each recording gets a new file in the cache directory, named from the current time.
        recordFile = new File(getContext().getCacheDir(), "voice_" + System.currentTimeMillis() + ".wav");
        // The thread writes to this local copy, so a later startRecording that replaces recordFile
        // cannot change which file it writes.
        File file = recordFile;
        // Set before the thread starts so its loop runs; only stopRecording clears it.
        recording = true;
        recordThread = new Thread(() -> {
            // All audio stays in memory until the end; at 32000 bytes a second, one minute takes
            // about 1.9 MB.
            ByteArrayOutputStream pcm = new ByteArrayOutputStream();
            byte[] buffer = new byte[bufferSize];
            record.startRecording();
            // The flag is checked once per buffer, so stopping waits up to one read; e.g. a
            // 2048-byte buffer is 64 ms of audio.
            while (recording) {
                int read = record.read(buffer, 0, buffer.length);
                // Negative results are error codes and zero carries no data, so both are skipped.
                if (read > 0) pcm.write(buffer, 0, read);
            }
            record.stop();
            record.release();
            // The file is written on this thread after the microphone is released, which is why
            // stopRecording must join before it reads the file's length.
            writeWav(file, pcm.toByteArray());
        });
        recordThread.start();
    }

    /** Ends the recording; when sent, the file goes to onVoiceRecorded, then onExtraAction runs. */
    public void stopRecording(boolean send) {
        // Returns at once when not recording, so a second up or cancel does nothing.
        if (!recording) return;
        recording = false;
        try {
            // Blocks the calling UI thread until the last read and the WAV write have finished.
            recordThread.join();
        } catch (InterruptedException e) {
            // Restores the interrupt flag; the file may then still be incomplete when the check
            // below reads its length.
            Thread.currentThread().interrupt();
        }
        // A file of 44 bytes or fewer has only the header, or is gone after a failed write, so it
        // is not sent; e.g. a tap released before any buffer was read.
        if (send && sendListener != null && recordFile.length() > 44) {
            sendListener.onVoiceRecorded(recordFile.getPath());
            // onExtraAction runs only after the path has been delivered.
            sendListener.onExtraAction();
        } else {
            // Deletes cancelled recordings and those with no audio.
            recordFile.delete();
        }
    }

    private static void writeWav(File file, byte[] pcm) {
        // The standard 44-byte PCM WAV header; RIFF fields are little-endian, hence the byte
        // order.
        ByteBuffer header = ByteBuffer.allocate(44).order(ByteOrder.LITTLE_ENDIAN);
        // Fields in order: RIFF size (36 + data length), fmt size 16, format 1 (PCM), 1 channel,
        // 16000 Hz, byte rate 32000, block align 2, 16 bits, then the data length. Example: 32000
        // bytes of audio give a RIFF size of 32036 and a 32044-byte file.
        header.put("RIFF".getBytes()).putInt(36 + pcm.length).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1)
                .putShort((short) 1).putInt(SAMPLE_RATE).putInt(SAMPLE_RATE * 2).putShort((short) 2).putShort((short) 16)
                .put("data".getBytes()).putInt(pcm.length);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(header.array());
            out.write(pcm);
        } catch (IOException e) {
            // A failed write deletes the partial file, so stopRecording sees length 0 and does not
            // send it.
            file.delete();
        }
    }

    /** Keeps the recorded @ users on their text while the input is edited; an edited mention is dropped. */
    private class AtInfoWatcher implements TextWatcher {
        /**
         * Runs before each edit that replaces count characters at start with after new ones.
         * Mentions ending at or before start are kept as they are. Those starting at or after the
         * replaced range shift by after - count, and any overlap is removed. Example: with a
         * mention at [3, 9), typing one character at 0 moves it to [4, 10), typing at 9 leaves it,
         * and deleting the character at 5 removes it.
         */
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Iterator<HashMap<String, Object>> iterator = atInfo.iterator();
            while (iterator.hasNext()) {
                HashMap<String, Object> map = iterator.next();
                // The values are Integers, as insertAtUser stores them; any other type here throws
                // ClassCastException.
                int atStart = (Integer) map.get("start");
                int atEnd = (Integer) map.get("end");
                if (atEnd <= start) continue;
                if (atStart >= start + count) {
                    map.put("start", atStart + after - count);
                    map.put("end", atEnd + after - count);
                } else {
                    // Removed through the iterator, since calling remove on atInfo inside this
                    // loop would throw ConcurrentModificationException.
                    iterator.remove();
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
        }
    }

    /** The collected stickers; a tap sends one. */
    private class StickersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<StickersBean> stickers = new ArrayList<>();

        /**
         * Copies the given list so its owner's later changes cannot alter the adapter's data, then
         * computes the diff against the current list on the calling thread.
         */
        void setStickers(List<StickersBean> newList) {
            List<StickersBean> copy = new ArrayList<>(newList);
            DiffUtil.DiffResult result = DiffUtil.calculateDiff(new MyLikeEmojiListDiffCallBack(stickers, copy));
            // The new list must be in place before dispatchUpdatesTo, because the notifications it
            // sends make the RecyclerView read sizes and items again from this adapter.
            stickers = copy;
            result.dispatchUpdatesTo(this);
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            ImageView view = new ImageView(parent.getContext());
            // 64 dp in pixels; e.g. a density of 3 gives a 192-pixel square.
            int size = (int) (64 * parent.getResources().getDisplayMetrics().density);
            view.setLayoutParams(new ViewGroup.LayoutParams(size, size));
            // An anonymous subclass, because RecyclerView.ViewHolder is abstract.
            return new RecyclerView.ViewHolder(view) {
            };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            StickersBean item = stickers.get(position);
            ImageLoader.getInstance().load(item.getThumbUrl()).placeholder(R.drawable.error_image_icon)
                    .error(R.drawable.error_image_icon).into((ImageView) holder.itemView);
            // The listener is set again on every bind and captures the bound item, so a recycled
            // view sends the sticker it shows now.
            holder.itemView.setOnClickListener(v -> {
                if (sendListener != null) sendListener.onSendStickers(item);
            });
        }

        @Override
        public int getItemCount() {
            return stickers.size();
        }
    }
}
