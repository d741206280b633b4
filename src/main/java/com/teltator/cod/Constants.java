/*
 * Maps named graphics choices to the string keys and float values of the "UserCustom
 * DeviceProfile" section of an IniFile, and reads such a profile back to work out which choice it
 * currently matches. Each nested group pairs an enum of choices with a keys method and a value
 * method that returns the float to store for a (choice, key) pair; every group but Graphics also
 * has a method that scans the profile for the same keys. The readers share one voting scheme: each
 * key adds one to every choice its stored string fits, and a choice wins only if its count equals
 * the number of keys. Value methods return -1 for a key or choice they do not handle, so callers
 * must filter that out before writing.
 */
package com.teltator.cod;

import android.support.annotation.NonNull;

import com.teltator.cod.utils.IniFile;

/**
 * Holds only static nested groups and no instance state, so no method here depends on another
 * having run first.
 */
public class Constants {

    public enum AppType {
        TYPE_GP,
        TYPE_CN,
        TYPE_KR,
        TYPE_VN,
        TYPE_LITE,
        TYPE_BETA
    }

    /**
     * Whole presets: one Type picks a value for every key in graphicsSettingKeys, while each of
     * the other groups covers only a few keys.
     */
    public static class Graphics {
        /**
         * Presets are matched by constant in getGraphicsSettingValue and never by ordinal, so
         * reordering these constants does not change any value this class returns.
         */
        public enum Type {
            So_Smooth,
            Smooth_HD, // 丝滑高清
            Smooth,    // 丝滑
            Balanced,  // 均衡
            HD,        //高清
            Smooth_HDR,
            HDR,        // 电影画质
        }

        /**
         * A new array is built on each call, so callers may modify it. All 24 keys have a matching
         * case in getGraphicsSettingValue; a key added here without a case there yields -1.
         */
        public static String[] graphicsSettingKeys() {
            return new String[]{
                    "r.UserQualitySetting",
                    "r.UserShadowSwitch",
                    "r.ShadowQuality",
                    "r.MobileContentScaleFactor",
                    "r.MobileHDR",
                    "r.Mobile.SceneColorFormat",
                    "r.BloomQuality",
                    "r.ACESStyle",
                    "r.MaterialQualityLevel",
                    "r.Shadow.MaxCSMResolution",
                    "r.Shadow.CSM.MaxMobileCascades",
                    "r.Shadow.DistanceScale",
                    "r.Mobile.DynamicObjectShadow",
                    "r.StaticMeshLODDistanceScale",
                    "foliage.LODDistanceScale",
                    "r.DetailMode",
                    "r.Streaming.PoolSize",
                    "r.EmitterSpawnRateScale",
                    "r.ParticleLODBias",
                    "r.MobileNumDynamicPointLights",   // 动态点光数量
                    "r.DepthOfFieldQuality",           // 景深
                    "r.RefractionQuality",
                    "foliage.MinLOD",                  // 地表细节
                    "r.MaxAnisotropy"                  // 各向异性
            };

        }

        /**
         * Looks up one value through a nested switch: the outer switch on key picks the setting
         * and the inner switch on type picks the number. Example: (Balanced,
         * "r.Shadow.MaxCSMResolution") returns 512 and (HDR, same key) returns 1024. An unknown
         * key falls out of the outer switch to -1. Type must be non-null for every key that
         * switches on it, because switching on a null enum throws NullPointerException.
         */
        public static float getGraphicsSettingValue(Graphics.Type type, @NonNull String key) {
            // The int -1 is widened to float on return, so callers see -1.0 as the "no value"
            // marker.
            int unknownSettingValue = -1;
            switch (key) {
                // Three tiers: 0 for Smooth and So_Smooth, 1 for Balanced, and 2 for the HD-like
                // presets, including the Smooth_HD and Smooth_HDR hybrids.
                case "r.UserQualitySetting": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth: {
                            return 0;
                        }
                        case Balanced: {
                            return 1;
                        }
                        case HD:
                        case HDR:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 2;
                        }
                        // Reached only if a Type constant is added without a case here; the same
                        // holds for every default branch below.
                        default:
                            return unknownSettingValue;
                    }
                }

                // Type is not read, so every preset writes 1, and a null type does not throw for
                // this key. Shadows writes 0 here for Disable.
                case "r.UserShadowSwitch": {
                    return 1;
                }

                // Smooth_HDR gets 0 here while Smooth_HD keeps 1, so the two hybrids do not share
                // shadow settings.
                case "r.ShadowQuality": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HDR: {
                            return 0;
                        }
                        case Balanced:
                        case HD:
                        case HDR:
                        case Smooth_HD: {
                            return 1;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Only Smooth_HDR lowers the scale, to 0.86; every other preset writes 1.0. FPS
                // and Resolution write this same key with their own values, 0.75 and 0.75 to 2.0.
                case "r.MobileContentScaleFactor": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case HD:
                        case Smooth_HD:
                        case HDR: {
                            return 1.0f;
                        }
                        case Smooth_HDR: {
                            return 0.86f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }


                case "r.MobileHDR": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case HD:
                        case Smooth_HD: {
                            return 0;
                        }
                        case HDR:
                        case Smooth_HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Only HDR gets scene color format 2. Smooth_HDR turns MobileHDR on above but
                // keeps format 0 here and bloom 0 below.
                case "r.Mobile.SceneColorFormat": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case HD:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 0;
                        }
                        case HDR: {
                            return 2.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // LightEffects reads this key back, so a stored "1" from the HDR preset reads
                // there as Low and a stored "0" as Disable.
                case "r.BloomQuality": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case HD:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 0;
                        }
                        case HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Inverted relative to the neighbouring HDR keys: every preset writes 1 except
                // HDR, which writes 0.
                case "r.ACESStyle": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case HD:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 1.0f;
                        }
                        case HDR: {
                            return 0;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // The numbers do not rise with quality: Balanced writes 2 and the HD group writes
                // 1. This is the same mapping RenderingQuality uses, where a stored 2 reads back
                // as Medium and 1 as high.
                case "r.MaterialQualityLevel": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth: {
                            return 0;
                        }
                        case Balanced: {
                            return 2.0f;
                        }
                        case Smooth_HDR:
                        case HD:
                        case HDR:
                        case Smooth_HD: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // The smooth presets write 4, the same value Shadows writes for Disable; Balanced
                // writes 512 and HD and HDR write 1024.
                case "r.Shadow.MaxCSMResolution": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HDR:
                        case Smooth_HD: {
                            return 4.0f;
                        }
                        case Balanced: {
                            return 512.0f;
                        }
                        case HD:
                        case HDR: {
                            return 1024.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Smooth_HDR gets 2 here like HD, while Smooth_HD gets 0.
                // Shadows.shouldDisableShadow adds to its Disable count only for "2" on this key,
                // so a stored 0 does not count there.
                case "r.Shadow.CSM.MaxMobileCascades": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HD: {
                            return 0;
                        }
                        case Balanced: {
                            return 1.0f;
                        }
                        case HD:
                        case HDR:
                        case Smooth_HDR: {
                            return 2.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Zero for every smooth variant, matching what Shadows treats as disabled for this
                // key; 0.3 and 0.5 for the heavier tiers.
                case "r.Shadow.DistanceScale": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HDR:
                        case Smooth_HD: {
                            return 0;
                        }
                        case Balanced: {
                            return 0.3f;
                        }
                        case HD:
                        case HDR: {
                            return 0.5f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                case "r.Mobile.DynamicObjectShadow": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case Smooth_HDR:
                        case Smooth_HD: {
                            return 0;
                        }
                        case HD:
                        case HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Unlike most keys, lighter presets get the larger number: 1.3 for the smooth
                // group, 1.1 for Balanced and Smooth_HDR, and 0.8 for HD and HDR.
                case "r.StaticMeshLODDistanceScale": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HD: {

                            return 1.3f;
                        }
                        case Balanced:
                        case Smooth_HDR: {
                            return 1.1f;
                        }
                        case HD:
                        case HDR: {
                            return 0.8f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // Runs the opposite way to the static-mesh scale above: 0.6, 0.8 and 1.0 from the
                // lightest group to the heaviest.
                case "foliage.LODDistanceScale": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HD: {
                            return 0.6f;
                        }
                        case Balanced:
                        case Smooth_HDR: {
                            return 0.8f;
                        }
                        case HD:
                        case HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                case "r.DetailMode": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HDR: {
                            return 0;
                        }
                        case Balanced: {
                            return 1.0f;
                        }
                        case HD:
                        case HDR:
                        case Smooth_HD: {
                            return 2.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // The only key where So_Smooth and Smooth differ, 100 against 200; the heavier
                // presets get 250 and 300.
                case "r.Streaming.PoolSize": {
                    switch (type) {
                        case So_Smooth: {
                            return 100.0f;
                        }
                        case Smooth: {
                            return 200.0f;
                        }
                        case Balanced:
                        case Smooth_HDR: {
                            return 250.0f;
                        }
                        case HD:
                        case HDR:
                        case Smooth_HD: {
                            return 300.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                case "r.EmitterSpawnRateScale": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HD: {
                            return 0.5f;
                        }
                        case Balanced:
                        case Smooth_HDR: {
                            return 0.75f;
                        }
                        case HD:
                        case HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // The bias falls as quality rises: 2 for every smooth variant including both
                // hybrids, 1 for Balanced, and 0 for HD and HDR.
                case "r.ParticleLODBias": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 2.0f;
                        }
                        case Balanced: {
                            return 1.0f;
                        }
                        case HD:
                        case HDR: {
                            return 0;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                case "r.MobileNumDynamicPointLights": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case Smooth_HD:
                        case Smooth_HDR: {
                            return 0;
                        }
                        case HD:
                        case HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

                // These three keys write 0 for every preset without reading type.
                case "r.DepthOfFieldQuality":      // 景深
                case "r.RefractionQuality":
                case "foliage.MinLOD": {          // 地表细节
                    return 0;
                }

                // Smooth_HDR alone drops to 1; every other preset, So_Smooth included, writes 4.
                case "r.MaxAnisotropy": {
                    switch (type) {
                        case Smooth:
                        case So_Smooth:
                        case Balanced:
                        case Smooth_HD:
                        case HD:
                        case HDR: {
                            return 4.0f;
                        }
                        case Smooth_HDR: {
                            return 1.0f;
                        }
                        default:
                            return unknownSettingValue;
                    }
                }

            }

            // Reached when key matches none of the cases, for example a misspelled key or one
            // newly added to graphicsSettingKeys.
            return unknownSettingValue;
        }

    }

    /**
     * Bloom level alone, as one key whose stored string "0" to "3" equals the Type ordinal.
     */
    public static class LightEffects {
        public enum Type {
            Disable,
            Low,
            Medium,
            high
        }

        /**
         * One key, so keys.length is 1 in getBloomQualityLevel and a single matching value decides
         * the result.
         */
        public static String[] bloomQualityKeys() {
            return new String[]{"r.BloomQuality"};
        }

        /**
         * Returns a Type ordinal from 0 to 3. Unlike the other readers it scans counts from the
         * top, so a missing key, which adds to every count, yields 3 (high) rather than 0.
         * Example: stored "1" gives counts [0,1,0,0], index 1 reaches keys.length and 1 is
         * returned; a value outside "0" to "3" leaves every count at 0 and falls through to 3.
         */
        public static int getBloomQualityLevel(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length]; // 0, 1, 2, 3: represents Disable, Low, Medium, high
            String[] keys = bloomQualityKeys();
            for (String key : keys) {
                // Null means the key is absent from the section; it adds to every level so it
                // never blocks a match.
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else {
                    // Exact string match: a value stored as "1.0" or with spaces matches no case
                    // and adds nothing.
                    switch (value) {
                        case "0":
                            ++counts[0];
                            break;
                        case "1":
                            ++counts[1];
                            break;
                        case "2":
                            ++counts[2];
                            break;
                        case "3":
                            ++counts[3];
                            break;
                    }
                }
            }

            for (int i = counts.length - 1; i >= 0; i--) {
                if (counts[i] == keys.length)
                    return i;
            }

            return 3;
        }

        /**
         * Inverse of getBloomQualityLevel: the Type ordinal as a float, so Medium gives 2. Any key
         * other than the bloom key returns -1, and a null type throws inside the switch.
         */
        public static float getBloomQualityValue(LightEffects.Type type, @NonNull String key) {
            int unknownSettingValue = -1;
            if (key.equals("r.BloomQuality")) {
                switch (type) {
                    case Disable:
                        return 0;
                    case Low:
                        return 1.0f;
                    case Medium:
                        return 2.0f;
                    case high:
                        return 3.0f;
                    default:
                        break;
                }
            }
            return unknownSettingValue;
        }
    }

    /**
     * HDR colour style over one key. The stored numbers skip 5: Movie is written as 6, so the
     * stored number is the ordinal plus one for the first four constants and the ordinal plus two
     * for Movie.
     */
    public static class Style {
        public enum Type {
            Classic, // 经典
            Colorful,  //  鲜艳
            Realistic,        //逼真
            Soft,   //清新
            Movie,  // 电影
        }

        public static String[] hdrStyleKeys() {
            return new String[]{
                    "r.UserHDRSetting"
            };
        }

        /**
         * Returns a Type ordinal. It scans counts from 0, so a missing key (every count 1)
         * resolves to 0, Classic, and so does a stored value with no case, such as "5". Example:
         * stored "6" gives counts [0,0,0,0,1] and returns 4, Movie.
         */
        public static int getHdrStyleLevel(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length];
            String[] keys = hdrStyleKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else {
                    // Stored values "1" to "4" and "6" (what getHdrStyleValue writes for Movie)
                    // map to Type indices 0 to 4.
                    switch (value) {
                        case "1":
                            ++counts[0];
                            break;
                        case "2":
                            ++counts[1];
                            break;
                        case "3":
                            ++counts[2];
                            break;
                        case "4":
                            ++counts[3];
                            break;
                        case "6":
                            ++counts[4];
                            break;
                    }
                }
            }

            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length)
                    return i;
            }

            return 0;
        }

        /**
         * Writes the numbers getHdrStyleLevel reads back; that reader only recognises them as the
         * exact strings "1" to "4" and "6".
         */
        public static float getHdrStyleValue(Style.Type type, @NonNull String key) {
            int unknownSettingValue = -1;
            if (key.equals("r.UserHDRSetting")) {
                switch (type) {
                    case Classic:
                        return 1.0f;
                    case Colorful:
                        return 2.0f;
                    case Realistic:
                        return 3.0f;
                    case Soft:
                        return 4.0f;
                    case Movie:
                        return 6.0f;
                    default:
                        break;
                }
            }

            return unknownSettingValue;
        }
    }

    /**
     * Frame-rate cap, written as the same rate to four per-tier FPS keys plus a fixed content
     * scale factor.
     */
    public static class FPS {
        /**
         * Ordinal order 30, 40, 60 matches the counts indices used in getFpsLimitLevel.
         */
        public enum Type {
            _30FP,
            _40FP,
            _60FP,
        }

        /**
         * Five keys, so getFpsLimitLevel needs all five to agree. The scale factor belongs to the
         * set even though its value does not depend on the chosen rate.
         */
        public static String[] fpsLimitKeys() {
            return new String[]{
                    "r.MobileContentScaleFactor",
                    "r.PUBGDeviceFPSLow",
                    "r.PUBGDeviceFPSMid",
                    "r.PUBGDeviceFPSHigh",
                    "r.PUBGDeviceFPSHDR",
            };
        }

        /**
         * A present scale factor counts for every rate whatever its value, so the result rests on
         * the four FPS keys, which must all hold the same one of "30", "40" or "60". Example:
         * scale "0.75" and all four FPS keys "40" give counts [1,5,1], index 1 reaches 5 and _40FP
         * is returned. Mixed "40" and "60" leave no count at 5 and return 0, _30FP, the same as a
         * profile missing every key.
         */
        public static int getFpsLimitLevel(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length]; // 0, 1, 2: represents 30FPS, 40FPS, 60FPS
            String[] keys = fpsLimitKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else if (key.equals("r.MobileContentScaleFactor")) {
                    ++counts[0];
                    ++counts[1];
                    ++counts[2];
                } else {
                    switch (value) {
                        case "30":
                            ++counts[0];
                            break;
                        case "40":
                            ++counts[1];
                            break;
                        case "60":
                            ++counts[2];
                            break;
                    }
                }
            }
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length)
                    return i;
            }
            return 0;
        }

        /**
         * Returns the rate itself for each of the four FPS keys and a fixed 0.75 for the scale
         * factor whatever type is, so a null type throws only on the FPS keys.
         */
        public static float getFpsLimitValue(Type type, @NonNull String key) {
            int unknownSettingValue = -1;
            switch (key) {
                case "r.PUBGDeviceFPSLow":
                case "r.PUBGDeviceFPSMid":
                case "r.PUBGDeviceFPSHigh":
                case "r.PUBGDeviceFPSHDR": {
                    switch (type) {
                        case _30FP:
                            return 30;
                        case _40FP:
                            return 40;
                        case _60FP:
                            return 60;
                    }
                    // Reached only for a Type constant added without a case above; the result is
                    // then -1.
                    break;
                }
                case "r.MobileContentScaleFactor": {
                    // Ignores type, so every FPS choice writes 0.75, the scale that
                    // getResolutionScaleLevel reads back as _960x540.
                    return 0.75f;
                }
            }

            return unknownSettingValue;
        }
    }

    /**
     * Shadow on or off over six keys. Only Disable has values; getShadowSettingValue returns -1
     * for Enable on every key.
     */
    public static class Shadows {
        public enum Type {
            Disable,
            Enable,
        }

        /**
         * Six keys; shouldDisableShadow compares counts against this length, so a key added here
         * without a case there can only reach the total when that key is missing.
         */
        public static String[] shadowSettingKeys() {
            return new String[]{
                    "r.ShadowQuality", // 实时阴影
                    "r.Shadow.MaxCSMResolution", // 阴影锐利度
                    "r.Shadow.CSM.MaxMobileCascades", // 阴影延伸距离
                    "r.Shadow.DistanceScale", // 延伸降级
                    "r.Mobile.DynamicObjectShadow", // 动态物体阴影
                    "r.UserShadowSwitch",
            };
        }

        /**
         * Returns false only when every shadow key is either missing or holds exactly the value
         * getShadowSettingValue writes for Disable (0, 4, 2, 0, 0, 0 in key order); any other
         * value on any key returns true. counts[1] grows only for missing keys, so it reaches the
         * total only when all six are missing, and then counts[0] has too and index 0 wins first.
         * Example: six Disable values give counts [6,0] and false; changing UserShadowSwitch to
         * "1" gives [5,0] and true.
         */
        public static boolean shouldDisableShadow(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length];
            String[] keys = shadowSettingKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else {
                    // Switches on key rather than value because each key has its own disable
                    // value; a stored value other than that one adds nothing.
                    switch (key) {
                        case "r.ShadowQuality": {
                            switch (value) {
                                case "0": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.Shadow.MaxCSMResolution": {
                            switch (value) {
                                case "4": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.Shadow.CSM.MaxMobileCascades": {
                            switch (value) {
                                case "2": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.Shadow.DistanceScale": {
                            switch (value) {
                                case "0": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.Mobile.DynamicObjectShadow": {
                            switch (value) {
                                case "0": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.UserShadowSwitch": {
                            switch (value) {
                                case "0": {
                                    ++counts[0];
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length) {
                    switch (i) {
                        case 0:
                            return false;
                        case 1:
                            return true;
                    }
                }
            }

            return true;
        }

        /**
         * Only Disable has a value for each key. Enable, and any key outside shadowSettingKeys,
         * breaks out to -1, so a caller writing Enable gets -1 for every key.
         */
        public static float getShadowSettingValue(Type type, @NonNull String key) {
            int unknownSettingValue = -1;
            switch (key) {
                case "r.ShadowQuality": {
                    switch (type) {
                        case Disable:
                            return 0;
                    }
                    break;
                }
                case "r.Shadow.MaxCSMResolution": {
                    switch (type) {
                        case Disable:
                            return 4.0f;
                    }
                    break;
                }
                case "r.Shadow.CSM.MaxMobileCascades": {
                    switch (type) {
                        case Disable:
                            return 2.0f;
                    }
                    break;
                }
                case "r.Shadow.DistanceScale": {
                    switch (type) {
                        case Disable:
                            return 0;
                    }
                    break;
                }
                case "r.Mobile.DynamicObjectShadow": {
                    switch (type) {
                        case Disable:
                            return 0;
                    }
                    break;
                }
                case "r.UserShadowSwitch": {
                    switch (type) {
                        case Disable:
                            return 0;
                    }
                    break;
                }
            }

            return unknownSettingValue;
        }

    }

    /**
     * Material quality over one key, with stored numbers out of enum order: "0" is Low, "2" is
     * Medium and "1" is high.
     */
    public static class RenderingQuality {
        public enum Type {
            Low,
            Medium,
            high,
        }

        public static String[] materialQualityKeys() {
            return new String[]{
                    "r.MaterialQualityLevel"
            };
        }

        /**
         * Returns a Type rather than an ordinal. A missing key makes every count 1, and the scan
         * from index 0 returns Low first; an unrecognised value leaves every count at 0 and
         * returns Medium. Example: stored "1" increments counts[2] and returns high.
         */
        public static Type getMaterialQualityLevel(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length]; // 0, 1, 2: represents Low, Medium, high
            String[] keys = materialQualityKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else {
                    switch (value) {
                        case "0":
                            ++counts[0];
                            break;
                        case "1":
                            ++counts[2];
                            break;
                        case "2":
                            ++counts[1];
                            break;
                    }
                }
            }
            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length) {
                    switch (i) {
                        case 0:
                            return Type.Low;
                        case 1:
                            return Type.Medium;
                        case 2:
                            return Type.high;
                    }
                }
            }

            return Type.Medium;
        }

        /**
         * Mirrors the reader's swapped mapping, so Medium writes 2 and high writes 1. Graphics
         * writes the same numbers for Balanced and for its HD presets.
         */
        public static float getMaterialQualityValue(RenderingQuality.Type type, @NonNull String key) {
            int unknownSettingValue = -1;
            if (key.equals("r.MaterialQualityLevel")) {
                switch (type) {
                    case Low:
                        return 0;
                    case Medium:
                        return 2.0f;
                    case high:
                        return 1.0f;
                }
            }
            return unknownSettingValue;
        }
    }

    /**
     * MSAA mode over four keys. Only r.MobileMSAA has a different value for each of the three
     * modes; the other keys share values between modes.
     */
    public static class AntiAliasing {
        public enum Type {
            Disable,
            _2X,
            _4X,
        }

        public static String[] antiAliasingKeys() {
            return new String[]{
                    "r.UserMSAASetting",
                    "r.DefaultFeature.AntiAliasing",
                    "r.MobileMSAA",
                    "r.MSAACount",
            };
        }

        /**
         * Returns a Type ordinal. A key whose value is shared by several modes adds to each of
         * them, so the vote turns on r.UserMSAASetting and r.MobileMSAA. Example: "1", "3", "4",
         * "4" in key order give counts [2,3,4], only index 2 reaches 4, and _4X is returned. A
         * Disable profile, "0", "3", "1", "4", gives [4,2,2] and 0.
         */
        public static int getAntiAliasingMode(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length];
            String[] keys = antiAliasingKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else {
                    switch (key) {
                        case "r.UserMSAASetting": {
                            switch (value) {
                                case "0": {
                                    ++counts[0];
                                    break;
                                }
                                // 1 is written for both 2X and 4X, so it counts for both.
                                case "1": {
                                    ++counts[1];
                                    ++counts[2];
                                    break;
                                }
                            }
                            break;
                        }
                        // Only "3" counts. getAntiAliasingValue writes 3 for every mode, so any
                        // other stored value leaves every mode short of the total and the result
                        // is 0.
                        case "r.DefaultFeature.AntiAliasing": {
                            switch (value) {
                                case "3": {
                                    ++counts[0];
                                    ++counts[1];
                                    ++counts[2];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.MobileMSAA": {
                            switch (value) {
                                case "1": {
                                    ++counts[0];
                                    break;
                                }
                                case "2": {
                                    ++counts[1];
                                    break;
                                }
                                case "4": {
                                    ++counts[2];
                                    break;
                                }
                            }
                            break;
                        }
                        case "r.MSAACount": {
                            switch (value) {
                                case "4": {
                                    ++counts[0];
                                    ++counts[1];
                                    ++counts[2];
                                    break;
                                }
                            }
                            break;
                        }
                    }
                }
            }

            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length) {
                    return i;
                }
            }

            // Also the result when the keys disagree, so a mixed profile reads as Disable.
            return 0;
        }

        /**
         * Writes the values getAntiAliasingMode reads back: r.MobileMSAA gets 1 for Disable, 2 for
         * _2X and 4 for _4X, while the other three keys keep one value for the two MSAA modes.
         * Every branch of each inner switch returns, so no key case falls through into the next.
         */
        public static float getAntiAliasingValue(Type type, @NonNull String key) {
            float unknownSettingValue = -1f;
            switch (key) {
                case "r.UserMSAASetting":
                    switch (type) {
                        case _2X:
                        case _4X:
                            return 1;
                        case Disable:
                            return 0;
                        default:
                            return unknownSettingValue;
                    }
                case "r.DefaultFeature.AntiAliasing":
                    switch (type) {
                        case _2X:
                        case _4X:
                        case Disable:
                            return 3;
                        default:
                            return unknownSettingValue;
                    }
                case "r.MobileMSAA":
                    switch (type) {
                        case _2X:
                            return 2;
                        case _4X:
                            return 4;
                        case Disable:
                            return 1;
                        default:
                            return unknownSettingValue;
                    }
                case "r.MSAACount":
                    switch (type) {
                        case _2X:
                        case _4X:
                        case Disable:
                            return 4;
                        default:
                            return unknownSettingValue;
                    }
            }

            return unknownSettingValue;
        }
    }

    /**
     * Render scale chosen by target resolution, written as r.MobileContentScaleFactor plus a
     * second key that always gets 1.
     */
    public static class Resolution {
        /**
         * The reader's counts indices are fixed numbers that line up with this constant order, so
         * reordering constants changes how a stored scale is read.
         */
        public enum Type {
            _960x540,
            _1280x720,
            _1440_HD,
            _1600x900,
            _1920x1080,
            _2560x1440,
        }

        public static String[] resolutionScaleKeys() {
            return new String[]{
                    "r.MobileContentScaleFactor",
                    "r.PUBGLDR",
            };
        }

        /**
         * Returns a Type ordinal. The second key counts for every size whether present or not, so
         * only the scale factor string decides, and it must equal one of six strings exactly.
         * Example: "1.3" gives counts[3] = 2 and returns 3, _1600x900. A factor such as "0.86",
         * which Graphics writes for Smooth_HDR, matches no case and returns 5. If the scale factor
         * is missing, every count reaches 2 and index 0, _960x540, is returned.
         */
        public static int getResolutionScaleLevel(@NonNull IniFile profile) {
            int[] counts = new int[Type.values().length];
            String[] keys = resolutionScaleKeys();
            for (String key : keys) {
                String value = profile.getValue("UserCustom DeviceProfile", key);
                if (value == null) {
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                } else if (key.equals("r.MobileContentScaleFactor")) {
                    // Cases are listed out of enum order; each string maps to the index whose
                    // scale getResolutionScaleValue returns, for example "1.12" to _1440_HD at
                    // index 2.
                    switch (value) {
                        case "1":
                            ++counts[1];
                            break;
                        case "1.3":
                            ++counts[3];
                            break;
                        case "1.5":
                            ++counts[4];
                            break;
                        case "2":
                            ++counts[5];
                            break;
                        case "0.75":
                            ++counts[0];
                            break;
                        case "1.12":
                            ++counts[2];
                            break;
                    }
                } else {
                    // Any stored value of the second key counts for every size, the same as a
                    // missing one.
                    for (int i = 0; i < counts.length; i++)
                        ++counts[i];
                }
            }

            for (int i = 0; i < counts.length; i++) {
                if (counts[i] == keys.length)
                    return i;
            }

            return 5;
        }

        /**
         * Scale factor per resolution, from 0.75 for _960x540 to 2.0 for _2560x1440. The second
         * key gets 1.0 whatever type is, so a null type throws only on the scale-factor key.
         */
        public static float getResolutionScaleValue(Type type, @NonNull String key) {
            float unknownSettingValue = -1f;
            switch (key) {
                case "r.MobileContentScaleFactor": {
                    switch (type) {
                        case _2560x1440:
                            return 2.0f;
                        case _1920x1080:
                            return 1.5f;
                        case _1600x900:
                            return 1.3f;
                        case _1280x720:
                            return 1.0f;
                        case _960x540:
                            return 0.75f;
                        case _1440_HD:
                            return 1.12f;
                        default:
                            return unknownSettingValue;
                    }
                }
                case "r.PUBGLDR": {
                    return 1.0f;
                }
            }

            return unknownSettingValue;
        }
    }
}
