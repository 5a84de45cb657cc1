/*
 * Music playback screen built on BaseActivity. onCreate fetches the shared VibranceAudioPlayer;
 * the play button toggles its own selection and asks the player to play, and the playlist button
 * opens VibranceMusicListActivity. The player's serviceBound flag is carried through the saved
 * state bundle, and the player is unbound when the activity is destroyed.
 */
package au.com.cybeza.vibrancelabrary.Music;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.CustomView.SquareImageButton;

public class VibranceMusicActivity extends BaseActivity {
    private final String TAG = this.getClass().getSimpleName();

    VibranceAudioPlayer vibranceAudioPlayer;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_music);
        vibranceAudioPlayer = VibranceAudioPlayer.sharedInstance(this);

    }
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // The flag is saved under "ServiceState" and read back in onRestoreInstanceState, so it
        // survives the activity being recreated.
        savedInstanceState.putBoolean("ServiceState", vibranceAudioPlayer.serviceBound);
        super.onSaveInstanceState(savedInstanceState);
    }
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState){
        super.onRestoreInstanceState(savedInstanceState);
        vibranceAudioPlayer.serviceBound = savedInstanceState.getBoolean("ServiceState");
    }
    @Override
    protected void onDestroy(){
        super.onDestroy();
        vibranceAudioPlayer.unbind();
    }

    public void playDidClick(View view){
        SquareImageButton button = (SquareImageButton) view;
        // Sets the button's selected look to the opposite of the view's current state; play is
        // called on every click, whichever state the button ends up in.
        button.selected( !view.isSelected() );
        vibranceAudioPlayer.play();

    }
    public void playListDidClick(View view){
        Intent intent = new Intent(this, VibranceMusicListActivity.class);
        startActivity(intent);
    }
    public void helpDidClick(View view){
        finish();
    }
    public void cancelDidClick(View view){
        finish();
    }
    public void doneDidClick(View view){
        finish();
    }
}
