/*
 * Tests the music screens against a phone side set up in Robolectric. PhoneSongs answers
 * MediaStore queries with two songs, each song path is registered with ShadowMediaPlayer, and
 * bindService returns the binder of one service instance, whose player the test then reads. In the
 * playlist, Done commits the picked row to VibranceAudioPlayer's playingIndex and Cancel keeps the
 * old one, while the play button switches between playing and paused. With no provider, the list
 * is empty and play binds nothing.
 */
package au.com.cybeza.vibrancelabrary;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.Music.VibranceAudioPlayer;
import au.com.cybeza.vibrancelabrary.Music.VibranceMediaPlayerService;
import au.com.cybeza.vibrancelabrary.Music.VibranceMusicActivity;
import au.com.cybeza.vibrancelabrary.Music.VibranceMusicListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

public class MusicTest extends AppTestBase {
    /** The phone's side (the host's part): its MediaStore holds two songs. */
    public static class PhoneSongs extends ContentProvider {
        @Override public boolean onCreate() { return true; }
        /**
         * Ignores the uri, selection, arguments and order. Values are placed by position, path
         * then title, so addRow throws unless the projection has exactly two columns.
         */
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"/music/alpha.mp3", "Alpha"});
            cursor.addRow(new Object[]{"/music/bravo.mp3", "Bravo"});
            return cursor;
        }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void pickTheSecondSongThenPlayAndPause() {
        Robolectric.setupContentProvider(PhoneSongs.class, MediaStore.AUTHORITY);
        for (String song : new String[]{"/music/alpha.mp3", "/music/bravo.mp3"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(song), new ShadowMediaPlayer.MediaInfo(60000, 0));
        VibranceMediaPlayerService service = Robolectric.setupService(VibranceMediaPlayerService.class);
        // bindService hands out this same service's binder, which is why its mediaPlayer field can
        // be checked after play.
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindService(
                new ComponentName(RuntimeEnvironment.getApplication(), VibranceMediaPlayerService.class), service.onBind(null));

        ActivityController<VibranceMainActivity> main = launch();
        tap(main.get(), "Music");
        ActivityController<VibranceMusicActivity> music = openNext(main, VibranceMusicActivity.class);
        ActivityController<VibranceMusicListActivity> list = pickRow(music, 1);
        tap(list.get(), "Done");
        back(list, music);
        assertFalse(music.get().isFinishing());
        // Done on row 1 makes it the song to play without finishing the music screen.
        assertEquals(1, VibranceAudioPlayer.vibranceAudioPlayer.playingIndex);

        list = pickRow(music, 0);
        tap(list.get(), "Cancel");
        back(list, music);
        // Cancel leaves the earlier pick, row 1, in place.
        assertEquals(1, VibranceAudioPlayer.vibranceAudioPlayer.playingIndex);

        music.get().findViewById(R.id.imageButton_play).performClick();
        idle();
        // mediaPlayer is read by reflection from the bound service.
        MediaPlayer player = ReflectionHelpers.getField(service, "mediaPlayer");
        assertEquals(DataSource.toDataSource("/music/bravo.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(music.get().findViewById(R.id.imageButton_play).isSelected());

        // Another song chosen while one plays: the tap pauses, as the button shows; the next plays it.
        list = pickRow(music, 0);
        tap(list.get(), "Done");
        back(list, music);
        View play = music.get().findViewById(R.id.imageButton_play);
        play.performClick();
        assertFalse(player.isPlaying());
        assertFalse(play.isSelected());
        play.performClick();
        // The second tap loads the newly chosen song and plays it.
        assertEquals(DataSource.toDataSource("/music/alpha.mp3"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        assertTrue(play.isSelected());
    }

    @Test
    public void noSongsOnThePhoneGiveAnEmptyListAndPlayDoesNothing() {
        // Launched with no provider and no bound service set up.
        ActivityController<VibranceMusicActivity> music = Robolectric.buildActivity(VibranceMusicActivity.class).setup();
        music.get().findViewById(R.id.imageButton_play).performClick();
        idle();
        // Play with nothing to play leaves the service unbound.
        assertFalse(VibranceAudioPlayer.vibranceAudioPlayer.serviceBound);
        assertEquals(0, pickRowsShown(music));
    }

    private static ActivityController<VibranceMusicListActivity> pickRow(ActivityController<VibranceMusicActivity> music, int row) {
        tap(music.get(), "Playlist");
        ActivityController<VibranceMusicListActivity> list = openNext(music, VibranceMusicListActivity.class);
        ListView songs = list.get().findViewById(R.id.listView_music_list);
        // The titles are asserted on every call, so this helper needs PhoneSongs registered.
        assertEquals("Alpha", title(songs, 0));
        assertEquals("Bravo", title(songs, 1));
        songs.performItemClick(songs.getAdapter().getView(row, null, songs), row, row);
        return list;
    }

    private static int pickRowsShown(ActivityController<VibranceMusicActivity> music) {
        tap(music.get(), "Playlist");
        ActivityController<VibranceMusicListActivity> list = openNext(music, VibranceMusicListActivity.class);
        return ((ListView) list.get().findViewById(R.id.listView_music_list)).getAdapter().getCount();
    }

    private static String title(ListView songs, int row) {
        return ((TextView) songs.getAdapter().getView(row, null, songs).findViewById(R.id.textView_music_list_item_title)).getText().toString();
    }
}
