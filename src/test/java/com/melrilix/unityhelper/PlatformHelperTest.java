/*
 * Checks PlatformHelper under Robolectric. Each test gets a new activity through
 * UnityPlayer.currentActivity and a newly built helper, calls one area of the helper, and then
 * inspects what it left behind. That can be intents recorded on the shadow activity, toasts, audio
 * state or plain return values. Mail tests go through startedMail, which expects every mail to be
 * wrapped in a chooser. The helper must be created only after its static instance has been cleared
 * and the activity has been published.
 */
package com.melrilix.unityhelper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

import com.melrilix.horsecoatcolorsquiz.resources.R;
import com.unity3d.player.UnityPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlatformHelperTest {
    private Activity activity;
    private PlatformHelper helper;

    @Before
    public void setUp() throws Exception {
        // The singleton keeps the first activity it saw, and Robolectric keeps statics between tests.
        Field instance = PlatformHelper.class.getDeclaredField("sInstance");
        instance.setAccessible(true);
        // The receiver is null because sInstance is static. Clearing it makes instance() below
        // build a new helper while this test's activity is current.
        instance.set(null, null);
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // This has to be set before instance() runs, so the helper is created while this activity
        // is current. The tests then read started intents from this same activity's shadow.
        UnityPlayer.currentActivity = activity;
        helper = PlatformHelper.instance();
    }

    /**
     * Takes the next recorded start from the queue, so calling it again returns the start after
     * that. It checks that the start is a chooser and returns the send intent carried in its
     * EXTRA_INTENT extra.
     */
    private Intent startedMail() {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void loadSiteViewsTheUrl() {
        helper.loadSite("https://example.com/help");
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("https://example.com/help", started.getDataString());
    }

    @Test
    public void versionNameComesFromTheManifest() {
        assertEquals("1.10.0", helper.getVersionName());
    }

    @Test
    public void deviceInfoInItsDocumentedForms() {
        // These expected strings match the device configuration Robolectric emulates by default
        // for this run, so they change if that configuration changes.
        assertEquals("Android SDK: 35 (15)", helper.getAndroidVersion());
        assertEquals("English (United States)", helper.getDeviceLanguage());
        assertEquals("Robolectric", helper.getDeviceName());
        assertEquals("320x470", helper.getScreenDimension());
    }

    @Test
    public void deviceNameJoinsMakerAndModelOnce() {
        ShadowBuild.setManufacturer("acme");
        ShadowBuild.setModel("X1");
        assertEquals("Acme X1", helper.getDeviceName());
        // The model now already starts with the maker. The expected result stays "Acme X1", with
        // the maker capitalized and not repeated.
        ShadowBuild.setModel("acme X1");
        assertEquals("Acme X1", helper.getDeviceName());
    }

    @Test
    public void audioStateFollowsTheMusicStream() {
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Flag 0 asks for no volume UI. The helper is expected to read back the raw stream index
        // 4.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 4, 0);
        assertEquals(4, helper.getCurrentVolumeInfo());
        assertFalse(helper.audioPlayerIsPlaying());
        // The result follows isMusicActive alone: false by default, true once the shadow reports
        // music.
        shadowOf(audio).setIsMusicActive(true);
        assertTrue(helper.audioPlayerIsPlaying());
    }

    @Test
    public void feedbackMailTakesLabelsFromTheLanguageFile() {
        // Keys found in test_lang.xml replace the English labels. Keys it lacks keep their
        // defaults, which is why German and English labels appear together below.
        helper.openMailbox("test_lang.xml", "player@example.com", "My Game");
        Intent mail = startedMail();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        // The file repeats the title key; its first value is kept.
        assertEquals("Rückmeldung - My Game", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
        // The game name from the call is joined with the manifest version.
        assertTrue(text.contains("Game Title: My Game 1.10.0\n"));
        assertTrue(text.contains("Was mir gefällt:"));
        assertTrue(text.contains("What I don't like as much about the game:"));
        // An empty element gives an empty label, not the default.
        assertFalse(text.contains("Thank you!"));
    }

    @Test
    public void missingLanguageFileLeavesTheDefaults() {
        // A file that cannot be found raises nothing here. The subject keeps the English default
        // label.
        helper.openMailbox("missing.xml", "player@example.com", "My Game");
        assertEquals("Feedback - My Game", startedMail().getStringExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void cleanMailCarriesTheTextAsGiven() {
        helper.openCleanMailbox("player@example.com", "Just <b>this</b>.");
        Intent mail = startedMail();
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertArrayEquals(new String[]{"player@example.com"}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("Just <b>this</b>.", mail.getStringExtra(Intent.EXTRA_TEXT));
        // Unlike openMailbox, no subject is set, and the text is passed through unchanged, markup
        // included.
        assertFalse(mail.hasExtra(Intent.EXTRA_SUBJECT));
    }

    @Test
    public void noMailAppShowsAToast() {
        // With this flag, a start that no installed activity resolves fails. Both mail methods are
        // expected to catch that and show one toast each, hence the count of 2.
        shadowOf(activity.getApplication()).checkActivities(true);
        helper.openMailbox("test_lang.xml", "player@example.com", "My Game");
        helper.openCleanMailbox("player@example.com", "Hi");
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("There are no email clients installed.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void appNameResolvesThroughTheActivity() {
        assertEquals("Quiz Game", helper.GetCurrentActivity().getString(R.string.horsecoatcolorsquiz_app_name));
    }
}
