package com.selrotor.booster;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The control center's music card: the music player the user picked, with previous, play/pause
 * and next keys sent straight to that player's media button receiver. Without a pick the card
 * offers the picker.
 */
public class ControlCenterMusicCard {

    private final Context context;
    private final TextView playerView;
    private final Button playPauseButton;

    public ControlCenterMusicCard(View container) {
        context = container.getContext();
        LinearLayout card = new LinearLayout(context);
        card.setOrientation(LinearLayout.VERTICAL);
        card.setGravity(Gravity.CENTER_HORIZONTAL);

        playerView = new TextView(context);
        playerView.setGravity(Gravity.CENTER);
        playerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openPlayerOrPicker();
            }
        });
        card.addView(playerView);

        LinearLayout keys = new LinearLayout(context);
        keys.setOrientation(LinearLayout.HORIZONTAL);
        keys.addView(createKey(R.string.control_center_music_previous, KeyEvent.KEYCODE_MEDIA_PREVIOUS));
        playPauseButton = createKey(R.string.control_center_music_play, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        keys.addView(playPauseButton);
        keys.addView(createKey(R.string.control_center_music_next, KeyEvent.KEYCODE_MEDIA_NEXT));
        card.addView(keys);

        ((ViewGroup) container).addView(card);
        refresh();
    }

    private Button createKey(int label, final int keyCode) {
        Button button = new Button(context);
        button.setText(label);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (sendMediaKey(keyCode)) {
                    EventLogger.logEvent("ControlCenter_Page_Button_Clicked", "features", "music");
                } else {
                    openPlayerOrPicker();
                }
            }
        });
        return button;
    }

    /** Shows the picked player and whether music plays now. */
    public void refresh() {
        ChosenAppPrefs.MusicPlayerChoice choice = ChosenAppPrefs.loadMusicPlayer();
        playerView.setText(TextUtils.isEmpty(choice.packageName)
                ? context.getString(R.string.control_center_music_choose) : choice.appName);
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        boolean playing = audioManager != null && audioManager.isMusicActive();
        playPauseButton.setText(playing ? R.string.control_center_music_pause : R.string.control_center_music_play);
    }

    /**
     * Presses and releases the key at the picked player's receiver; false when no player is
     * picked.
     */
    private boolean sendMediaKey(int keyCode) {
        ChosenAppPrefs.MusicPlayerChoice choice = ChosenAppPrefs.loadMusicPlayer();
        if (TextUtils.isEmpty(choice.packageName) || TextUtils.isEmpty(choice.activityInfo)) {
            return false;
        }
        ComponentName receiver = new ComponentName(choice.packageName, choice.activityInfo);
        for (int action : new int[]{KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
            Intent intent = new Intent(Intent.ACTION_MEDIA_BUTTON);
            intent.setComponent(receiver);
            intent.putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(action, keyCode));
            context.sendBroadcast(intent);
        }
        return true;
    }

    private void openPlayerOrPicker() {
        ChosenAppPrefs.MusicPlayerChoice choice = ChosenAppPrefs.loadMusicPlayer();
        Intent intent = TextUtils.isEmpty(choice.packageName) ? null
                : context.getPackageManager().getLaunchIntentForPackage(choice.packageName);
        if (intent == null) {
            intent = new Intent(context, ModeSelectActivity.class);
            intent.putExtra("EXTRA_KEY_ACTIVITY_MODE", 1);
            intent.putExtra("EXTRA_KEY_FROM_SYSTEM_SHORTCUT_CENTER", true);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ControlCenterController.getInstance().hideControlPanel();
        ControlCenterController.getInstance().showFloatIcon();
        context.startActivity(intent);
    }
}
