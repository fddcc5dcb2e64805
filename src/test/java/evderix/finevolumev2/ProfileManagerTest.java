/*
 * Tests ProfileManager against the "profiles" store using a real VolumeController. Each slot is
 * one comma list of six stream levels, and a slot holding -1 anywhere counts as not configured.
 */
package evderix.finevolumev2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;

import evderix.volume.VolumeController;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** ProfileManager's store format ("profiles": one comma list per slot) and unconfigured profiles. */
@RunWith(AppTestRunner.class)
public class ProfileManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final SharedPreferences store = ctx.getSharedPreferences("profiles", 0);
    /**
     * One controller is shared by every manager in the tests, so applied levels reach the shadow
     * AudioManager.
     */
    private final VolumeController controller = new VolumeController(ctx, 0, 100, false, true);

    @Test
    public void savedProfilesAreStoredAsCommaListsAndApplied() {
        // Saving slot 1 also fills the other slots with all -1 entries, leaving four keys in the
        // store.
        new ProfileManager(controller, ctx, false).saveProfile(1, new int[] {3, 10, 20, 30, 40, 50});
        assertEquals("3,10,20,30,40,50", store.getString("1", null));
        assertEquals("-1,-1,-1,-1,-1,-1", store.getString("0", null));
        assertEquals(4, store.getAll().size());

        // A fresh manager reads the stored lists back. The first value, 3, goes to stream 0, which
        // is STREAM_VOICE_CALL.
        ProfileManager reloaded = new ProfileManager(controller, ctx, true);
        assertTrue(reloaded.applyProfile(1, false));
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }

    @Test
    public void unconfiguredProfilesAreNotAppliedAndSayWhy() {
        // A single -1, here in the second position, makes slot 2 unconfigured.
        store.edit().putString("2", "4,-1,20,30,40,50").commit();
        ProfileManager profiles = new ProfileManager(controller, ctx, false);
        // With the second argument true, the refusal is reported by a toast, and no level is
        // applied, so voice call does not become 4.
        assertFalse(profiles.applyProfile(2, true));
        assertEquals("Profile not configured", ShadowToast.getTextOfLatestToast());
        AudioManager audio = (AudioManager) ctx.getSystemService(Context.AUDIO_SERVICE);
        assertNotEquals(4, audio.getStreamVolume(AudioManager.STREAM_VOICE_CALL));
    }
}
