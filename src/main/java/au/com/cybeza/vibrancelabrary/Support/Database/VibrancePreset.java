package au.com.cybeza.vibrancelabrary.Support.Database;

//预设生动场景

public class VibrancePreset {
}
