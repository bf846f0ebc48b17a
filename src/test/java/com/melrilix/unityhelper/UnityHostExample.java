/*
 * Runs the plug-in in a Robolectric test the way a C# caller would, and prints results instead of
 * asserting them. It publishes a new activity through UnityPlayer.currentActivity and sets the
 * music volume to 7, so the volume and playing lines have known input. It then prints each getter
 * and triggers the site and mail calls, taking each recorded intent off the shadow activity's
 * queue in call order.
 */
package com.melrilix.unityhelper;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.melrilix.horsecoatcolorsquiz.resources.R;
import com.unity3d.player.UnityPlayer;

/**
 * Does Unity's part: hands an activity in through UnityPlayer.currentActivity and calls the
 * plug-in as a C# script would, printing what each call gives. Run it with
 * mvn -B test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {
    @Test
    public void run() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        UnityPlayer.currentActivity = activity;
        ((AudioManager) activity.getSystemService(Context.AUDIO_SERVICE))
                .setStreamVolume(AudioManager.STREAM_MUSIC, 7, 0);

        // This is called only after currentActivity is set, so the helper is created while this
        // activity is current.
        PlatformHelper helper = PlatformHelper.instance();
        System.out.println("App name: " + activity.getString(R.string.horsecoatcolorsquiz_app_name));
        System.out.println("getVersionName: " + helper.getVersionName());
        System.out.println("getAndroidVersion: " + helper.getAndroidVersion());
        System.out.println("getDeviceLanguage: " + helper.getDeviceLanguage());
        System.out.println("getDeviceName: " + helper.getDeviceName());
        System.out.println("getScreenDimension: " + helper.getScreenDimension());
        System.out.println("getCurrentVolumeInfo: " + helper.getCurrentVolumeInfo());
        System.out.println("audioPlayerIsPlaying: " + helper.audioPlayerIsPlaying());

        helper.loadSite("https://example.com/help");
        // The queue is first-in first-out, so this start is the one loadSite made.
        Intent site = shadowOf(activity).getNextStartedActivity();
        System.out.println("loadSite started: " + site.getAction() + " " + site.getData());

        // Labels come from feedback_de.xml where it supplies them. Otherwise the English defaults
        // are used.
        helper.openMailbox("feedback_de.xml", "support@example.com", "Quiz Game");
        printMail(activity);
        helper.openCleanMailbox("support@example.com", "Hello from the game.");
        printMail(activity);
    }

    /**
     * Unwraps the next start's EXTRA_INTENT without checking that it is a chooser. It must be
     * called once after each mail call, or it reads the wrong intent. For the clean mail, the
     * subject line prints null because no subject is set.
     */
    private static void printMail(Activity activity) {
        Intent mail = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        System.out.println("Mail " + mail.getAction() + " to " + Arrays.toString(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        System.out.println("  Subject: " + mail.getStringExtra(Intent.EXTRA_SUBJECT));
        System.out.println("  Text:\n" + mail.getCharSequenceExtra(Intent.EXTRA_TEXT));
    }
}
