/*
 * Builds each row of the edit-my-light list. It reads the edited device and its current scene from
 * the shared database and fills a subtitle, a colour circle and an arrow according to the row
 * position. Rows 0 to 4 show the name, the type (Colour or White), the colour swatch, the output
 * level as a percentage, and whether Fx is enabled. The device and scene are read again on every
 * getView call, so a redraw always shows the current database values.
 */
package au.com.cybeza.vibrancelabrary.Edit;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.CustomView.TopCircleView;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceScene;

import java.util.ArrayList;

/**
 * The adapter's items are only the row titles. Every other part of a row comes from the database
 * at draw time.
 */
public class VibranceEditMyLightAdaptor extends ArrayAdapter<String> {

    private final String TAG = getClass().getSimpleName();
    private final Context context;
    private ArrayList<String> title;
    /**
     * editingDevice and editingScene must be valid indexes into deviceInfos and scenes. getView
     * reads them without any check.
     */
    private VibranceDataBase dataBase;

    public VibranceEditMyLightAdaptor(Context context, ArrayList<String> title) {
        // The superclass holds the titles, so getCount follows the size of the list that is passed
        // in.
        super(context, R.layout.list_item_vibrance_edit_my_light, title);

        this.context = context;
        this.title = title;
        dataBase = VibranceDataBase.shareLightDataBase(context);
    }

    /**
     * convertView is ignored. Every call inflates a new row from list_item_vibrance_edit_my_light.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // 1. Create inflater
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // 2. Get rowView from inflater
        View rowView = inflater.inflate(R.layout.list_item_vibrance_edit_my_light, parent, false);

        VibranceDeviceInfo info = dataBase.deviceInfos[dataBase.editingDevice];
        // scenes is indexed first by device and then by scene, so each device keeps its own set of
        // scenes.
        VibranceScene scene = dataBase.scenes[dataBase.editingDevice][dataBase.editingScene];

        TextView textViewTitle = rowView.findViewById(R.id.textView_title);
        TextView textViewSubTitle = rowView.findViewById(R.id.textView_sub_title);
        TopCircleView circleView = rowView.findViewById(R.id.topCircleView_last_color);
        ImageView imageViewArrow = rowView.findViewById(R.id.imageView_arrow);

        textViewTitle.setText(title.get(position));

        // Positions with no case (the default branch) keep an empty subtitle and the visibilities
        // set in the layout.
        String subTitle = "";
        // The circle colour is set for every row, but only position 2 shows the circle. For
        // non-RGB devices that case changes it to white.
        circleView.setCircleColor(scene.startColor.javaColor);
        switch (position){
            case 0:
                textViewSubTitle.setVisibility(View.VISIBLE);
                subTitle = info.name;
                circleView.setVisibility(View.INVISIBLE);
                textViewSubTitle.setVisibility(View.VISIBLE);
            break;
            case 1:
                circleView.setVisibility(View.INVISIBLE);
                textViewSubTitle.setVisibility(View.VISIBLE);
                imageViewArrow.setVisibility(View.INVISIBLE);
                if (info.type == VibranceDeviceInfo.TYPE_RGB){
                    subTitle = "Colour";
                }else{
                    subTitle = "White";
                }
            break;
            case 2:
                textViewSubTitle.setVisibility(View.INVISIBLE);
                circleView.setVisibility(View.VISIBLE);
                if (info.type == VibranceDeviceInfo.TYPE_RGB){
                    circleView.setCircleColor(scene.startColor.javaColor);
                }else{
                    circleView.setCircleColor(Color.WHITE);
                }
                if (info.type == VibranceDeviceInfo.TYPE_RGB) {
                    imageViewArrow.setVisibility(View.VISIBLE);
                }else{
                    imageViewArrow.setVisibility(View.INVISIBLE);
                }
            break;
            case 3:
                circleView.setVisibility(View.INVISIBLE);
                textViewSubTitle.setVisibility(View.VISIBLE);
                imageViewArrow.setVisibility(View.INVISIBLE);
                // maxIntensity is on a 0–255 scale and becomes a truncated percentage. For
                // example, 255 gives "100%" and 128 gives 128/255*100 = 50.19, shown as "50%".
                subTitle = (int)(scene.maxIntensity/255f*100) + "%";

            break;
            case 4:
                circleView.setVisibility(View.INVISIBLE);
                textViewSubTitle.setVisibility(View.VISIBLE);
                // Only the value 1 counts as enabled. Any other value shows "Disable".
                if (scene.flashSwitch == 1){
                    subTitle = "Enable";
                }else{
                    subTitle = "Disable";
                }
            break;
            default:
                break;
        }
        // Set after the switch for every row. Row 2 hides its subtitle, so it receives the empty
        // string.
        textViewSubTitle.setText(subTitle);
        return rowView;
    }
}
