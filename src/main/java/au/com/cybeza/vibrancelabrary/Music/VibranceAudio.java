package au.com.cybeza.vibrancelabrary.Music;

/**
 * One song on the phone: its file path (data) and its title.
 */
public class VibranceAudio {
    private final String TAG = this.getClass().getSimpleName();
    private String data;
    private String title;

    /**
     * data is the path given to MediaPlayer, and it is compared to tell a new song from the loaded
     * one.
     */
    public VibranceAudio(String data, String title) {
        this.data = data;
        this.title = title;
    }

    public String getData() {
        return data;
    }

    public String getTitle() {
        return title;
    }
}
