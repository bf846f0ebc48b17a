package com.melrilix.unityhelper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;

import java.util.Locale;

import com.unity3d.player.UnityPlayer;

/**
 * Lazily created singleton that wraps the Unity activity for the device-info and intent helpers.
 */
public class PlatformHelper {
    /**
     * Captured once, when the singleton is first built. Later changes to
     * UnityPlayer.currentActivity are not picked up.
     */
    private Activity activity = UnityPlayer.currentActivity;
    private static PlatformHelper sInstance;

    public static PlatformHelper instance() {
        if (sInstance == null) {
            sInstance = new PlatformHelper();
        }
        return sInstance;
    }

    public Activity GetCurrentActivity() {
        return activity;
    }

    /**
     * Posted to the UI thread so callers on other threads can start the activity.
     */
    public void loadSite(final String url) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(url));
                activity.startActivity(i);
            }
        });
    }

    /**
     * Return app version name.
     *
     * @return String, the version name
     */
    public String getVersionName(){

        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return versionName;
    }

    /**
     * Return os version.
     *
     * @return String, the version name
     */
    public String getAndroidVersion() {
        String release = Build.VERSION.RELEASE;
        int sdkVersion = Build.VERSION.SDK_INT;
        // For example "Android SDK: 30 (11)".
        return "Android SDK: " + sdkVersion + " (" + release +")";
    }

    /**
     * Return device language (not game).
     *
     * @return String, the language
     */
    public String getDeviceLanguage() {
        Resources res = activity.getResources();
        Configuration conf = res.getConfiguration();
        Locale locale = conf.locale;
        // This is the locale's name in the default locale, e.g. "English (United States)", not a
        // language code.
        return locale.getDisplayName();
    }

    /**
     * Avoids repeating the maker when the model already starts with it. The check is
     * case-sensitive: "acme" and "X1" give "Acme X1", and "acme" and "acme X1" give "Acme X1".
     */
    public String getDeviceName() {
        String manufacturer = Build.MANUFACTURER;
        String model = Build.MODEL;
        if (model.startsWith(manufacturer)) {
            return capitalize(model);
        } else {
            return capitalize(manufacturer) + " " + model;
        }
    }

    /**
     * Null or empty input gives "". Only the first character is changed.
     */
    private String capitalize(String s) {
        if (s == null || s.length() == 0) {
            return "";
        }

        char first = s.charAt(0);
        if (Character.isUpperCase(first)) {
            return s;
        } else {
            return Character.toUpperCase(first) + s.substring(1);
        }
    }


    /**
     * Return device screen dimension.
     *
     * @return String, screen dimension in pixels
     */
    public  String getScreenDimension() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;
        // Width first, e.g. "1080x1920", in pixels.
        return width+"x"+height;
    }

    /**
     * Return current volume of the music stream
     *
     * @return int
     */
    public int getCurrentVolumeInfo() {
        AudioManager audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Raw stream index from 0 up to the device's maximum for music, not a percentage.
        return  audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Return game audio player playing state
     *
     * @return bool
     * True if music is playing else false
     */
    public boolean audioPlayerIsPlaying() {
        AudioManager audioManager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        // AudioManager reports whether any music is playing on the device, not only this game's.
        return audioManager.isMusicActive();
    }

    /**
     * @brief Open mailapp send dialog with html body content text
     *
     * @param mailFileName The asset file name of the language strings
     * @param playerMail The email address of the player
     * @param GAME_TITLE The game title used in subject and body
     *
     * @return void
     */
    private void sendEmail(String mailFileName, String playerMail, String GAME_TITLE) {
        // A new MailManager per call, so the language file is read afresh and nothing carries over
        // between mails.
        new MailManager().sendEmail(mailFileName, playerMail, GAME_TITLE);
    }

    /**
     * @brief Open mailapp send dialog with clean body (without developer infos) content in text
     *
     * @param playerMail The email address of the player
     * @param mailContent Mail content is the message body
     *
     * @return void
     */
    private void sendEmail(String playerMail, String mailContent) {
        new MailManager().sendEmail(playerMail, mailContent);
    }

    /**
     * Runs the mail flow on the UI thread through the singleton, which is this same object.
     */
    public void openMailbox(final String mailFileName, final String mailAdress, final String appName) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformHelper.instance().sendEmail(mailFileName, mailAdress, appName);
            }
        });
    }

    public void openCleanMailbox(final String mailAdress, final String mailMsgStr) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PlatformHelper.instance().sendEmail(mailAdress, mailMsgStr);
            }
        });
    }
}
