/*
 * Robolectric tests for the home screen's graphics settings. GameParaConfigFragment in
 * HomeActivity reads the UserCustom DeviceProfile section of UserCustom.ini into eight spinners,
 * and its apply button writes the chosen levels back. Helpers launch HomeActivity, read or set
 * spinner positions in row order, and turn an IniFile back into levels through the Constants
 * detectors, so a round trip can be compared as arrays. Other tests cover IniFile's section
 * parsing and line-keeping save, detector fallbacks, and what happens when HomeActivity is
 * launched a second time. Every launched controller is recorded and torn down after each test.
 */
package com.teltator.cod.home.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Spinner;

import com.teltator.cod.Constants.AntiAliasing;
import com.teltator.cod.Constants.FPS;
import com.teltator.cod.Constants.LightEffects;
import com.teltator.cod.Constants.RenderingQuality;
import com.teltator.cod.Constants.Resolution;
import com.teltator.cod.Constants.Shadows;
import com.teltator.cod.Constants.Style;
import com.teltator.cod.R;
import com.teltator.cod.utils.IniFile;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameParaConfigFragmentTest {

    /**
     * The section the fragment reads and writes; the same key in any other section must stay
     * untouched.
     */
    private static final String SECTION = "UserCustom DeviceProfile";
    /**
     * Spinner ids in the row order shared by levels, applyLevels and detected, so index i of any
     * level array refers to ROWS[i].
     */
    private static final int[] ROWS = {R.id.gpc_graphics, R.id.gpc_light_effects, R.id.gpc_style, R.id.gpc_fps,
            R.id.gpc_shadows, R.id.gpc_rendering_quality, R.id.gpc_anti_aliasing, R.id.gpc_resolution};

    private final List<ActivityController<HomeActivity>> controllers = new ArrayList<>();

    @After
    public void destroyActivities() {
        // HomeActivity keeps the live instance in a static field; destroying clears it for the next test.
        for (ActivityController<HomeActivity> c : controllers) c.pause().stop().destroy();
    }

    /**
     * flags go on the launch intent so a test can pass FLAG_ACTIVITY_CLEAR_TOP; idling after setup
     * lets posted fragment work finish before the spinners are read.
     */
    private HomeActivity launch(int flags) {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, new Intent().addFlags(flags));
        controllers.add(c);
        c.setup();
        shadowOf(Looper.getMainLooper()).idle();
        return c.get();
    }

    /**
     * The same path StartHome copies a profile to.
     */
    private static File profileFile() {
        return new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "UserCustom.ini");
    }

    private static int[] levels(HomeActivity activity) {
        int[] levels = new int[ROWS.length];
        // A spinner's selected position is the level value the tests compare.
        for (int i = 0; i < ROWS.length; i++) levels[i] = ((Spinner) activity.findViewById(ROWS[i])).getSelectedItemPosition();
        return levels;
    }

    private static void applyLevels(HomeActivity activity, int... levels) {
        // Sets every row and then clicks apply, so levels needs at least ROWS.length values.
        for (int i = 0; i < ROWS.length; i++) ((Spinner) activity.findViewById(ROWS[i])).setSelection(levels[i]);
        activity.findViewById(R.id.gpc_apply).performClick();
    }

    /**
     * Each call makes a new temp file, so IniFile checks never share a file.
     */
    private static File write(String text) throws Exception {
        File file = File.createTempFile("profile", ".ini");
        Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
        return file;
    }

    private static IniFile ini(String text) throws Exception {
        return new IniFile(write(text));
    }

    /** Detected levels in row order (Graphics has no detector and reads as 0). */
    private static int[] detected(IniFile p) {
        // Shadows becomes 1 when shouldDisableShadow is true, and RenderingQuality returns an enum
        // read by its ordinal, so every entry is an int matching a spinner position.
        return new int[]{0, LightEffects.getBloomQualityLevel(p), Style.getHdrStyleLevel(p), FPS.getFpsLimitLevel(p),
                Shadows.shouldDisableShadow(p) ? 1 : 0, RenderingQuality.getMaterialQualityLevel(p).ordinal(),
                AntiAliasing.getAntiAliasingMode(p), Resolution.getResolutionScaleLevel(p)};
    }

    @Test
    public void homeShowsProfileLevelsAndAppliesChosenOnes() throws Exception {
        File file = profileFile();
        file.getParentFile().mkdirs();
        // A leading comment line and an [Other] section that repeats r.BloomQuality with 9 let the
        // test check that apply changes only SECTION and keeps the other lines.
        Files.write(file.toPath(), ("; kept\n[Other]\nr.BloomQuality=9\n\n[UserCustom DeviceProfile]\n"
                + "r.BloomQuality=2\nr.UserHDRSetting=3\nr.PUBGDeviceFPSLow=40\nr.PUBGDeviceFPSMid=40\n"
                + "r.PUBGDeviceFPSHigh=40\nr.PUBGDeviceFPSHDR=40\nr.UserShadowSwitch=1\nr.MaterialQualityLevel=1\n"
                + "r.MobileMSAA=2\nr.MobileContentScaleFactor=1.12\n").getBytes(StandardCharsets.UTF_8));

        HomeActivity activity = launch(0);
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("GameParaConfigFragment") instanceof GameParaConfigFragment);
        // Shadows: a present non-Disable value makes shouldDisableShadow true, shown as Enable.
        assertEquals(Arrays.toString(new int[]{0, 2, 2, 1, 1, 2, 1, 2}), Arrays.toString(levels(activity)));

        // Graphics HD, Light Low, Style Soft, 60 FPS, Shadows Disable, Rendering Low, 4X, 1920x1080
        int[] chosen = {4, 1, 3, 2, 0, 0, 2, 4};
        applyLevels(activity, chosen);

        // Reads the file back from disk, so the checks see what apply saved, not the fragment's
        // state in memory.
        IniFile profile = new IniFile(file);
        int[] read = detected(profile);
        read[0] = chosen[0]; // Graphics is checked by its own keys below
        // Arrays are compared as strings so that a failure shows all eight levels at once.
        assertEquals(Arrays.toString(chosen), Arrays.toString(read));
        // Shared keys end with the last group's value: scale Graphics 1 -> FPS 0.75 -> Resolution 1.5,
        // r.BloomQuality Graphics 0 -> LightEffects 1, shadow keys Graphics HD -> Shadows Disable.
        assertEquals("1.5", profile.getValue(SECTION, "r.MobileContentScaleFactor"));
        assertEquals("1", profile.getValue(SECTION, "r.BloomQuality"));
        assertEquals("4", profile.getValue(SECTION, "r.Shadow.MaxCSMResolution"));
        assertEquals("0.8", profile.getValue(SECTION, "r.StaticMeshLODDistanceScale"));
        assertEquals("60", profile.getValue(SECTION, "r.PUBGDeviceFPSHDR"));
        // The [Other] copy of the key keeps 9, so writes stay within SECTION.
        assertEquals("9", profile.getValue("Other", "r.BloomQuality"));
        // The leading comment line survives the rewrite.
        assertEquals("; kept", Files.readAllLines(file.toPath()).get(0));
    }

    @Test
    public void missingProfileShowsDefaultsAndApplyCreatesIt() throws Exception {
        File file = profileFile();
        // With no profile on disk, the fragment must fall back to its default levels.
        Files.deleteIfExists(file.toPath());
        HomeActivity activity = launch(0);
        // Light high, Style Classic, 30 FPS, Shadows Disable, Rendering Low, AA Disable, 960x540
        int[] defaults = {0, 3, 0, 0, 0, 0, 0, 0};
        assertEquals(Arrays.toString(defaults), Arrays.toString(levels(activity)));

        // Applying the untouched defaults creates the file, and detecting it gives the same levels
        // back, so each default survives a round trip.
        activity.findViewById(R.id.gpc_apply).performClick();
        IniFile profile = new IniFile(file);
        assertEquals(Arrays.toString(defaults), Arrays.toString(detected(profile)));
        // Keys with no spinner of their own, such as r.PUBGLDR, are written as well.
        assertEquals("0.75", profile.getValue(SECTION, "r.MobileContentScaleFactor"));
        assertEquals("2", profile.getValue(SECTION, "r.Shadow.CSM.MaxMobileCascades"));
        assertEquals("30", profile.getValue(SECTION, "r.PUBGDeviceFPSLow"));
        assertEquals("1", profile.getValue(SECTION, "r.PUBGLDR"));
    }

    @Test
    public void iniFileReadsSectionsAndKeepsOtherLines() throws Exception {
        // Covers a top comment, spaces around '=', a blank line, a comment inside a section and a
        // key present in only one section.
        File file = write("# top\n[A]\nk = v1\n\n[B]\nk=v2\n; note\nother=x\n");
        IniFile ini = new IniFile(file);
        assertEquals("v1", ini.getValue("A", "k"));
        assertEquals("v2", ini.getValue("B", "k"));
        // Lookups are per section: [B]'s other key is not found under [A], and a section that is
        // absent gives null.
        assertNull(ini.getValue("A", "other"));
        assertNull(ini.getValue("C", "k"));

        // Updates an existing key, adds a key to an existing section and adds a new section.
        ini.set("B", "k", "3");
        ini.set("A", "new", "1");
        ini.set("C", "z", "0.5");
        ini.save();
        // Unchanged lines keep their spacing, the updated key stays in place, the new key follows
        // its section's last key line ahead of the blank line, and the new section goes at the
        // end.
        assertEquals(Arrays.asList("# top", "[A]", "k = v1", "new=1", "", "[B]", "k=3", "; note", "other=x", "[C]", "z=0.5"),
                Files.readAllLines(file.toPath()));
        // A fresh IniFile reads the saved value back.
        assertEquals("3", new IniFile(file).getValue("B", "k"));
    }

    @Test
    public void detectorsFallBackOnAbsentOrUnknownText() throws Exception {
        // Unknown text: "5" and "1.0" match nothing, "4.0" is not "4".
        IniFile p = ini("[UserCustom DeviceProfile]\nr.BloomQuality=1.0\nr.UserHDRSetting=5\n"
                + "r.PUBGDeviceFPSLow=60\nr.PUBGDeviceFPSHDR=40\nr.MobileContentScaleFactor=1.0\n"
                + "r.Shadow.MaxCSMResolution=4.0\nr.MaterialQualityLevel=7\nr.MobileMSAA=8\n");
        assertEquals(Arrays.toString(new int[]{0, 3, 0, 0, 1, 1, 0, 5}), Arrays.toString(detected(p)));
        // Movie reads back from the 6 that getHdrStyleValue writes.
        assertEquals(Style.Type.Movie.ordinal(), Style.getHdrStyleLevel(ini("[UserCustom DeviceProfile]\nr.UserHDRSetting="
                + (int) Style.getHdrStyleValue(Style.Type.Movie, "r.UserHDRSetting") + "\n")));

        // FPS: any scale factor votes for every level; AA example from Constants gives _4X.
        p = ini("[UserCustom DeviceProfile]\nr.MobileContentScaleFactor=0.33\nr.PUBGDeviceFPSMid=40\n"
                + "r.UserMSAASetting=1\nr.DefaultFeature.AntiAliasing=3\nr.MobileMSAA=4\nr.MSAACount=4\n"
                + "r.ShadowQuality=0\nr.Shadow.MaxCSMResolution=4\nr.Shadow.CSM.MaxMobileCascades=0\n");
        assertEquals(1, FPS.getFpsLimitLevel(p));
        assertEquals(2, AntiAliasing.getAntiAliasingMode(p));
        // Graphics' Smooth presets write cascades 0, which the disabled-shadow check does not accept.
        assertTrue(Shadows.shouldDisableShadow(p));
    }

    @Test
    public void secondHomeFinishesUnlessClearTop() {
        HomeActivity first = launch(0);
        assertFalse(first.isFinishing());
        // With the first activity still alive, a second plain launch finishes without adding the
        // config fragment, while FLAG_ACTIVITY_CLEAR_TOP lets the third start with the fragment
        // added.
        HomeActivity second = launch(0);
        assertTrue(second.isFinishing());
        assertNull(second.getSupportFragmentManager().findFragmentByTag("GameParaConfigFragment"));
        HomeActivity third = launch(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        assertFalse(third.isFinishing());
        assertTrue(third.getSupportFragmentManager().findFragmentByTag("GameParaConfigFragment").isAdded());
    }

    @Test
    public void recreatedHomeKeepsOneConfigFragment() {
        launch(0);
        // recreate() destroys the activity and rebuilds it from saved state, where the fragment
        // manager restores the old fragment; a count of 1 shows that no second one is added on
        // top.
        HomeActivity recreated = controllers.get(0).recreate().get();
        shadowOf(Looper.getMainLooper()).idle();
        long configFragments = recreated.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof GameParaConfigFragment).count();
        assertEquals(1, configFragments);
    }
}
