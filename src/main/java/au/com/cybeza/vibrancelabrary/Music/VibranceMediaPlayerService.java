package au.com.cybeza.vibrancelabrary.Music;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import java.io.IOException;

/**
 * Bound service holding one MediaPlayer; VibranceAudioPlayer reaches it through LocalBinder.
 */
public class VibranceMediaPlayerService extends Service {
    private final String TAG = this.getClass().getSimpleName();
    private final IBinder binder = new LocalBinder();
    private MediaPlayer mediaPlayer;
    private String playingPath;

    public class LocalBinder extends Binder {
        public VibranceMediaPlayerService getService() {
            return VibranceMediaPlayerService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // One player is reused for every song; reset() before each new song returns it to its idle
        // state.
        mediaPlayer = new MediaPlayer();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Keeps in step with the play button, which flips on every tap: while playing any tap pauses;
     * otherwise the loaded song resumes and another song starts from the beginning.
     */
    public void playOrPause(VibranceAudio audio) {
        if (mediaPlayer.isPlaying()) {
            Log.i(TAG, "pause");
            mediaPlayer.pause();
        } else if (audio.getData().equals(playingPath)) {
            Log.i(TAG, "resume: " + audio.getTitle());
            mediaPlayer.start();
        } else {
            Log.i(TAG, "play: " + audio.getTitle());
            // Cleared first so a song that fails to load is loaded again next time instead of
            // being resumed.
            playingPath = null;
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(audio.getData());
                // prepare() loads synchronously and blocks the calling thread until the file is
                // ready.
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Set only after start() succeeds; on an IOException it stays null.
                playingPath = audio.getData();
            } catch (IOException e) {
                Log.e(TAG, "playOrPause: " + e.getMessage());
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After release() the player cannot be used again, so playOrPause must not be called once
        // the service is destroyed.
        mediaPlayer.release();
    }
}
