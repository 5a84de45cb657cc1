/*
 * Shows the settings of the device picked by the shared database's editingDevice as a five-row
 * list and opens an editor activity when some rows are tapped. VibranceEditMyLightAdaptor draws
 * the rows and reads the same database. On every resume the list and its adaptor are rebuilt, so
 * the rows show again any values that other screens changed. The help button stores a help index
 * in shared help data before it opens the help screen. Done and Cancel both only close the screen.
 */
package au.com.cybeza.vibrancelabrary.Edit;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import au.com.cybeza.vibrancelabrary.Color.VibranceColorActivity;
import au.com.cybeza.vibrancelabrary.Flash.VibranceFlashActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpActivity;
import au.com.cybeza.vibrancelabrary.Help.VibranceHelpData;
import au.com.cybeza.vibrancelabrary.R;
import au.com.cybeza.vibrancelabrary.Support.BaseActivity;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDataBase;
import au.com.cybeza.vibrancelabrary.Support.Database.VibranceDeviceInfo;
import au.com.cybeza.vibrancelabrary.Timer.VibranceTimerActivity;
import au.com.cybeza.vibrancelabrary.VibranceConfigActivity;

import java.util.ArrayList;

public class VibranceEditMyLight extends BaseActivity {

    private final String TAG = this.getClass().getSimpleName();
    /**
     * This field is replaced on every setUpListView call. onResume and onPause call
     * notifyDataSetChanged on it, so it must be assigned before that.
     */
    private VibranceEditMyLightAdaptor adaptor;
    /**
     * The same shared instance that the adaptor uses. editingDevice must be a valid index into
     * deviceInfos before this activity starts.
     */
    private VibranceDataBase dataBase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vibrance_edit_my_light);
        dataBase = VibranceDataBase.shareLightDataBase(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.i(TAG, "onResume: ");
        // Building a new adaptor, and not only notifying the old one, makes every row read the
        // device and scene again when the user returns from an editor.
        setUpListView();
        adaptor.notifyDataSetChanged();
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.i(TAG, "onPause: ");
        setUpListView();
        adaptor.notifyDataSetChanged();
    }

    private void setUpListView(){
        // The device is read once for each list build. The click handler checks the type it had
        // when the list was built.
        final VibranceDeviceInfo info = dataBase.deviceInfos[dataBase.editingDevice];
        ListView listView = this.findViewById(R.id.listView_edit_my_light);
        ArrayList<String> titles = new ArrayList<String>();
        titles.add("Name");
        titles.add("Type");
        titles.add("Output Colour");
        titles.add("Output Level");
        titles.add("Fx (Auto Effects)");

        // The order of the titles gives each row its position. This click switch and the adaptor's
        // getView switch both depend on Name=0, Type=1, Colour=2, Level=3 and Fx=4.
        adaptor = new VibranceEditMyLightAdaptor(this, titles);
        listView.setAdapter(adaptor);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Positions with no case, such as Type (1) and Output Level (3), leave intent
                // null, so a tap on them does nothing.
                Intent intent = null;
                switch (i){
                    case 0:
                        intent = new Intent(VibranceEditMyLight.this.getApplicationContext(), VibranceConfigActivity.class);
                        break;
                    case 2:
                        // The colour editor opens only for RGB devices. For other devices the
                        // adaptor shows a fixed white circle and no arrow, and a tap leaves intent
                        // null.
                        if (info.type == VibranceDeviceInfo.TYPE_RGB) {
                            intent = new Intent(VibranceEditMyLight.this.getApplicationContext(), VibranceColorActivity.class);
                        }
                        break;
                    case 4:
                        intent = new Intent(VibranceEditMyLight.this.getApplicationContext(), VibranceFlashActivity.class);
                        break;
                    case 5:
                        intent = new Intent(VibranceEditMyLight.this.getApplicationContext(), VibranceTimerActivity.class);
                        break;
                }
                if (intent != null){
                    VibranceEditMyLight.this.startActivity(intent);
                }

            }
        });
    }

    public void helpDidClick(View view) {
        // The help activity learns which topic to show from this shared index, so the index must
        // be set before startActivity.
        VibranceHelpData.shareHelpData().setHelpIndex(VibranceHelpData.HELP_INDEX_EDIT_MY_LIGHT);
        Intent intent = new Intent(getApplicationContext(), VibranceHelpActivity.class);
        startActivity(intent);
    }

    /**
     * Neither Done nor Cancel writes to the database. This screen only reads it.
     */
    public void doneDidClick(View view) {
        finish();
    }

    public void cancelDidClick(View view) {
        finish();
    }
}
