package com.teltator.cod.home.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Spinner
import android.widget.Toast
import com.teltator.cod.Constants.AntiAliasing
import com.teltator.cod.Constants.FPS
import com.teltator.cod.Constants.Graphics
import com.teltator.cod.Constants.LightEffects
import com.teltator.cod.Constants.RenderingQuality
import com.teltator.cod.Constants.Resolution
import com.teltator.cod.Constants.Shadows
import com.teltator.cod.Constants.Style
import com.teltator.cod.R
import com.teltator.cod.base.BaseFragment
import com.teltator.cod.utils.IniFile
import java.io.File

/**
 * The GFX screen: one row per Constants group, each starting at the level its detector reads from
 * UserCustom.ini; Apply writes every group's keys for the chosen levels and saves the file.
 */
class GameParaConfigFragment : BaseFragment() {

    companion object {
        const val TAG = "GameParaConfigFragment"
        private const val SECTION = "UserCustom DeviceProfile"
        private const val PROFILE_NAME = "UserCustom.ini"

        fun newInstance(): GameParaConfigFragment {
            return GameParaConfigFragment()
        }
    }

    /** One Constants group: its row, its Type values, its key list, its detector and its value function. */
    private class Group<T : Enum<T>>(
        val spinnerId: Int,
        val types: Array<T>,
        val keys: Array<String>,
        val detect: (IniFile) -> Int,
        val value: (T, String) -> Float
    ) {
        fun write(profile: IniFile, level: Int) {
            for (key in keys) {
                val value = value(types[level], key)
                if (value == -1f) continue
                // Whole numbers as "30", others as "0.75": the detectors compare exact text.
                val text = if (value == Math.floor(value.toDouble()).toFloat()) value.toInt().toString() else value.toString()
                profile.set(SECTION, key, text)
            }
        }
    }

    // Constants' order: a key shared by several groups ends with the value of the last one.
    private val groups = listOf(
        // Graphics has no detector: it starts at its first Type.
        Group(R.id.gpc_graphics, Graphics.Type.values(), Graphics.graphicsSettingKeys(), { 0 }, Graphics::getGraphicsSettingValue),
        Group(R.id.gpc_light_effects, LightEffects.Type.values(), LightEffects.bloomQualityKeys(),
            LightEffects::getBloomQualityLevel, LightEffects::getBloomQualityValue),
        Group(R.id.gpc_style, Style.Type.values(), Style.hdrStyleKeys(), Style::getHdrStyleLevel, Style::getHdrStyleValue),
        Group(R.id.gpc_fps, FPS.Type.values(), FPS.fpsLimitKeys(), FPS::getFpsLimitLevel, FPS::getFpsLimitValue),
        // shouldDisableShadow is false when the profile holds the Disable values (or none).
        Group(R.id.gpc_shadows, Shadows.Type.values(), Shadows.shadowSettingKeys(),
            { if (Shadows.shouldDisableShadow(it)) Shadows.Type.Enable.ordinal else Shadows.Type.Disable.ordinal },
            Shadows::getShadowSettingValue),
        Group(R.id.gpc_rendering_quality, RenderingQuality.Type.values(), RenderingQuality.materialQualityKeys(),
            { RenderingQuality.getMaterialQualityLevel(it).ordinal }, RenderingQuality::getMaterialQualityValue),
        Group(R.id.gpc_anti_aliasing, AntiAliasing.Type.values(), AntiAliasing.antiAliasingKeys(),
            AntiAliasing::getAntiAliasingMode, AntiAliasing::getAntiAliasingValue),
        Group(R.id.gpc_resolution, Resolution.Type.values(), Resolution.resolutionScaleKeys(),
            Resolution::getResolutionScaleLevel, Resolution::getResolutionScaleValue)
    )

    private fun profileFile() = File(requireContext().getExternalFilesDir(null), PROFILE_NAME)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_game_para_config, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val profile = IniFile(profileFile())
        for (group in groups) {
            val spinner = view.findViewById<Spinner>(group.spinnerId)
            // "_960x540" shows as "960x540", "So_Smooth" as "So Smooth".
            val labels = group.types.map { it.name.trim('_').replace('_', ' ') }
            spinner.adapter = ArrayAdapter(view.context, android.R.layout.simple_spinner_item, labels).apply {
                setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
            }
            spinner.setSelection(group.detect(profile))
        }
        view.findViewById<View>(R.id.gpc_apply).setOnClickListener { applyProfile(view) }
    }

    private fun applyProfile(view: View) {
        val profile = IniFile(profileFile())
        for (group in groups) {
            group.write(profile, view.findViewById<Spinner>(group.spinnerId).selectedItemPosition)
        }
        profile.save()
        Toast.makeText(view.context, R.string.gfx_applied, Toast.LENGTH_SHORT).show()
    }
}
