/*
 * Supplies rows for the track picker. Each row is a fresh inflation of the list item layout, and
 * its title TextView shows the title of the VibranceAudio at that position.
 */
package au.com.cybeza.vibrancelabrary.Music;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.R;

import java.util.ArrayList;

public class VibranceMusicListAdaptor extends ArrayAdapter<VibranceAudio> {
    private final String TAG = this.getClass().getSimpleName();
    public VibranceAudioPlayer lightAudioPlayer;
    private final Context context;
    /**
     * This is the same list handed to the ArrayAdapter superclass, so the item count and positions
     * line up with get(position) in getView.
     */
    private ArrayList<VibranceAudio> song;
    public VibranceMusicListAdaptor(Context context, ArrayList<VibranceAudio> song) {
        super(context, R.layout.list_item_vibrance_misic_list, song);
        this.context = context;
        this.song = song;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // convertView is ignored, so every call inflates a new row instead of reusing one.
        View rowView = inflater.inflate(R.layout.list_item_vibrance_misic_list, parent, false);
        TextView textViewTitle = rowView.findViewById(R.id.textView_music_list_item_title);

        textViewTitle.setText(song.get(position).getTitle());

        return rowView;
    }
}
