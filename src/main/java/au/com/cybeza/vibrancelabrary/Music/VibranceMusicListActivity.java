/*
 * Lets the user pick a track from the shared player's audioList. onCreate copies the player's
 * playingIndex, row taps change only that local copy, and doneDidClick writes it back to the
 * player, while cancelDidClick closes without touching the player.
 */
package au.com.cybeza.vibrancelabrary.Music;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;

public class VibranceMusicListActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();
    int playingIndex = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_music_list);
        // Stores the shared instance in the player's static field, which the rest of this class
        // reads directly.
        VibranceAudioPlayer.vibranceAudioPlayer = VibranceAudioPlayer.sharedInstance(this);
        playingIndex = VibranceAudioPlayer.vibranceAudioPlayer.playingIndex;

        setUpListView();
    }
    private void setUpListView(){
        ListView listView = findViewById(R.id.listView_music_list);
        VibranceMusicListAdaptor adaptor = new VibranceMusicListAdaptor(this, VibranceAudioPlayer.vibranceAudioPlayer.audioList);
        listView.setAdapter(adaptor);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // The tapped position indexes audioList directly, because the adaptor is built on
                // that same list in its own order.
                playingIndex = i;
            }
        });
    }
    public void cancelDidClick(View view){
        finish();
    }
    public void doneDidClick(View view){
        VibranceAudioPlayer.vibranceAudioPlayer.playingIndex = playingIndex;
        finish();
    }
}
