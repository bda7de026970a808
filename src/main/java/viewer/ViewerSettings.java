/*
 * Puts one private preferences file behind typed getters and setters. Each enum is stored as its
 * number under a fixed key and read back through forNumber. Every call looks the file up again
 * through the context, so any context of the app reads the same values.
 */
package viewer;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The viewer settings, kept in the app's shared preferences: stream type, PTZ speed, playback
 * option, audio, OSD and aspect ratio. Enums are stored by number.
 */
public class ViewerSettings {
    /**
     * The file name is the only link between readers and writers; changing it loses every stored
     * setting.
     */
    private static final String PREFS = "viewer_settings";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * An unset key reads as 0, so each enum defaults to its constant numbered 0.
     */
    private static int getInt(Context context, String key) {
        return prefs(context).getInt(key, 0);
    }

    private static void putInt(Context context, String key, int value) {
        // apply() updates the in-memory values at once and writes to disk in the background, so a
        // get right after sees the new value.
        prefs(context).edit().putInt(key, value).apply();
    }

    public static ProtoBufSettings.StreamType getStreamType(Context context) {
        return ProtoBufSettings.StreamType.forNumber(getInt(context, "stream_type"));
    }

    public static void setStreamType(Context context, ProtoBufSettings.StreamType type) {
        putInt(context, "stream_type", type.getNumber());
    }

    public static ProtoBufSettings.PTZSpeed getPtzSpeed(Context context) {
        return ProtoBufSettings.PTZSpeed.forNumber(getInt(context, "ptz_speed"));
    }

    public static void setPtzSpeed(Context context, ProtoBufSettings.PTZSpeed speed) {
        putInt(context, "ptz_speed", speed.getNumber());
    }

    public static ProtoBufSettings.PbOption getPbOption(Context context) {
        return ProtoBufSettings.PbOption.forNumber(getInt(context, "pb_option"));
    }

    public static void setPbOption(Context context, ProtoBufSettings.PbOption option) {
        putInt(context, "pb_option", option.getNumber());
    }

    public static ProtoBufSettings.AspectRatio getAspectRatio(Context context) {
        return ProtoBufSettings.AspectRatio.forNumber(getInt(context, "aspect_ratio"));
    }

    public static void setAspectRatio(Context context, ProtoBufSettings.AspectRatio ratio) {
        putInt(context, "aspect_ratio", ratio.getNumber());
    }

    public static boolean isAudioEnabled(Context context) {
        // Unlike the enums, audio and OSD default to on when never saved.
        return prefs(context).getBoolean("audio", true);
    }

    public static void setAudioEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("audio", enabled).apply();
    }

    public static boolean isOsdEnabled(Context context) {
        return prefs(context).getBoolean("osd", true);
    }

    public static void setOsdEnabled(Context context, boolean enabled) {
        prefs(context).edit().putBoolean("osd", enabled).apply();
    }
}
