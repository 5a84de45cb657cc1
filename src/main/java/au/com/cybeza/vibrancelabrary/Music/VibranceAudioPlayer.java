/*
 * Keeps one player for the whole process. sharedInstance builds it on first use, and building it
 * queries the media store for music exactly once. play() then either binds
 * VibranceMediaPlayerService or passes the call on to it, depending on serviceBound, which the
 * connection callbacks and unbind() set. The song played is audioList.get(playingIndex), read at
 * the moment of each call, so callers must set playingIndex before calling play().
 */
package au.com.cybeza.vibrancelabrary.Music;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.os.IBinder;
import android.provider.MediaStore;
import android.util.Log;

import java.util.ArrayList;

/**
 * Shared player holding the phone's songs and the chosen index; playback runs in
 * VibranceMediaPlayerService, which is bound on the first play().
 */
public class VibranceAudioPlayer {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * Stays null until the first sharedInstance call; setting it back to null makes the next call
     * build a new player and rescan the songs.
     */
    public static VibranceAudioPlayer vibranceAudioPlayer;

    /**
     * Filled once in the constructor, ordered by title; playingIndex must stay within its bounds
     * or get() throws.
     */
    public ArrayList<VibranceAudio> audioList = new ArrayList<VibranceAudio>();
    public int playingIndex = 0;
    public boolean serviceBound = false;

    private Context context;
    private VibranceMediaPlayerService playerService;

    /**
     * Creates the player once, with the application context, so it outlives the activities.
     */
    public static VibranceAudioPlayer sharedInstance(Context context) {
        if (vibranceAudioPlayer == null) {
            vibranceAudioPlayer = new VibranceAudioPlayer(context.getApplicationContext());
        }
        return vibranceAudioPlayer;
    }

    private VibranceAudioPlayer(Context context) {
        this.context = context;
        // The song list is built only here, so songs added to the phone later appear only in a
        // newly created player.
        loadAudioList();
    }

    private void loadAudioList() {
        String[] projection = {MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.TITLE};
        // The projection order fixes the columns: 0 is the file path and 1 is the title. Rows
        // whose IS_MUSIC equals "0" are left out, and the rest are sorted by title in ascending
        // order.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                projection, MediaStore.Audio.Media.IS_MUSIC + " != ?", new String[]{"0"},
                MediaStore.Audio.Media.TITLE + " ASC");
        // A null cursor leaves the list empty, and play() then does nothing.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                audioList.add(new VibranceAudio(cursor.getString(0), cursor.getString(1)));
            }
            cursor.close();
        }
        Log.i(TAG, "loadAudioList: " + String.valueOf(audioList.size()));
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Log.i(TAG, "onServiceConnected: ");
            playerService = ((VibranceMediaPlayerService.LocalBinder) service).getService();
            serviceBound = true;
            // The first tap only starts binding, so the song is started here, once the connection
            // arrives.
            playerService.playOrPause(audioList.get(playingIndex));
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Log.i(TAG, "onServiceDisconnected: ");
            serviceBound = false;
        }
    };

    /**
     * The first call binds the service and plays once it is connected; later calls toggle play
     * and pause of the song at playingIndex.
     */
    public void play() {
        // With no songs, play() neither binds nor plays.
        if (audioList.isEmpty()) {
            return;
        }
        if (!serviceBound) {
            Intent intent = new Intent(context, VibranceMediaPlayerService.class);
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        } else {
            playerService.playOrPause(audioList.get(playingIndex));
        }
    }

    public void unbind() {
        if (serviceBound) {
            context.unbindService(serviceConnection);
            // Cleared so that the next play() binds again, and the new connection starts the song
            // straight away.
            serviceBound = false;
        }
    }
}
