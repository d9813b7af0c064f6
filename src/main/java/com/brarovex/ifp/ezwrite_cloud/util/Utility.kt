/*
 * Top-level helpers that each stand alone and share no state. One maps stored wallpaper info to a
 * color or mipmap resource id. One sets a system property on a single vendor SDK. One filters out
 * touch points too close to the last one. One puts an app-chosen language ahead of the system
 * locales in a Resources configuration. They read their inputs plus singletons such as DeviceUtil,
 * ScreenUtil and SharedPreferencesHelper.
 */
package com.brarovex.ifp.ezwrite_cloud.util

import android.content.res.Resources
import android.graphics.Color
import android.os.Build
import com.brarovex.ifp.ezwrite_cloud.R
import com.brarovex.ifp.ezwrite_cloud.data.WallpaperInfo
import com.brarovex.ifp.ezwrite_cloud.event.DrawEventFormatter
import com.brarovex.ifp.ezwrite_cloud.util.reflect.SystemProperties
import java.util.Locale

/**
 * Type 1 treats content as a color string and matches it to one of the six wallcolor colors. Type
 * 2 compares content with each mipmap's string after DrawEventFormatter.parseWallpaperResource,
 * and the first equal branch wins. Any other type, or no match, returns R.color.wallcolor1.
 */
fun getWallpaperResId(res: Resources, wallpaperInfo: WallpaperInfo): Int {
    val value = wallpaperInfo.content
    val type = wallpaperInfo.type

    // falls back to the first wall color when nothing matches
    var layoutId: Int = R.color.wallcolor1

    if (type == 1) {
        // Color.parseColor throws IllegalArgumentException on a string it cannot parse, so a bad
        // type-1 value fails here instead of falling back.
        val pColor = Color.parseColor(value)
        // Colors are compared as ARGB ints, so "#ff0000" and "#FFFF0000" both parse to 0xFFFF0000
        // and match the same resource. A match on wallcolor1 skips the chain because it is already
        // the default.
        if (pColor != res.getColor(R.color.wallcolor1)) {
            if (pColor == res.getColor(R.color.wallcolor2)) {
                layoutId = R.color.wallcolor2
            } else if (pColor == res.getColor(R.color.wallcolor3)) {
                layoutId = R.color.wallcolor3
            } else if (pColor == res.getColor(R.color.wallcolor4)) {
                layoutId = R.color.wallcolor4
            } else if (pColor == res.getColor(R.color.wallcolor5)) {
                layoutId = R.color.wallcolor5
            } else if (pColor == res.getColor(R.color.wallcolor6)) {
                layoutId = R.color.wallcolor6
            }
        }
    } else if (type == 2) {
        // The expected value is rebuilt from each resource's own string on every branch, so
        // candidates are parsed one by one until one matches.
        if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_english)
            )
        ) {
            layoutId = R.mipmap.bg_english
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_geometry)
            )
        ) {
            layoutId = R.mipmap.bg_geometry
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_list)
            )
        ) {
            layoutId = R.mipmap.bg_list
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_square)
            )
        ) {
            layoutId = R.mipmap.bg_square
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_coordinate)
            )
        ) {
            layoutId = R.mipmap.bg_coordinate
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_fishbone)
            )
        ) {
            layoutId = R.mipmap.bg_fishbone
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_business)
            )
        ) {
            layoutId = R.mipmap.bg_business
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_pyramid)
            )
        ) {
            layoutId = R.mipmap.bg_pyramid
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_mindmap)
            )
        ) {
            layoutId = R.mipmap.bg_mindmap
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_fivecircle)
            )
        ) {
            layoutId = R.mipmap.bg_fivecircle
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_baseball)
            )
        ) {
            layoutId = R.mipmap.bg_baseball
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_basketball)
            )
        ) {
            layoutId = R.mipmap.bg_basketball
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_music)
            )
        ) {
            layoutId = R.mipmap.bg_music
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_soccer)
            )
        ) {
            layoutId = R.mipmap.bg_soccer
        } else if (value == DrawEventFormatter.parseWallpaperResource(
                res.getString(R.mipmap.bg_football)
            )
        ) {
            layoutId = R.mipmap.bg_football
        }
    }

    return layoutId
}

/**
 * Returns without doing anything unless the vendor SDK name equals the single value checked below.
 */
fun allMotionTouchEnable(enable: Boolean) {
    if (DeviceUtil.getInstance().getVendorSdkName() != "cvte811") {
        return
    }
    val arg = if (enable) "1" else "0"
    // Writes "1" to enable or "0" to disable, through SystemProperties.set.
    SystemProperties.set("sys.motiontouch.all", arg)
}

/**
 * Returns true when the new point is less than two density units from the previous one. Example:
 * with getDensity() at 2.0 the threshold is 4, so a move of (3,0) is ignored, while (3,4), at
 * distance 5, is kept.
 */
fun isIgnorePoint(x: Float, y: Float, previousX: Float, previousY: Float): Boolean {
    val diffX = Math.abs((previousX - x).toDouble())
    val diffY = Math.abs((previousY - y).toDouble())
    val dist = Math.sqrt(
        Math.pow(diffX, 2.0) + Math.pow(
            diffY, 2.0
        )
    )

    // The test is strict, so a distance exactly equal to the threshold is not ignored.
    if (dist < 2 * ScreenUtil.get().getDensity()) {
        return true
    }
    return false
}

/**
 * Reads the stored language and, if it is one of the two handled codes, puts that locale first.
 * The edited configuration is then written back into res.
 */
fun updateLocaleResource(res: Resources) {
    val conf = res.getConfiguration()
    val systemConf = Resources.getSystem().getConfiguration()
    val language = SharedPreferencesHelper.getSelectLanguage()
    var basque: Locale? = null

    // Any other stored language leaves basque null, and only the system locales apply.
    if (language == "eu") {
        basque = Locale("eu") // Basque
    } else if (language == "ca") {
        basque = Locale("ca") // Català(カタラン語)
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        var locales = systemConf.getLocales()
        if (basque != null) {
            // Builds an array one longer than the system list with the chosen locale first. For
            // example, system [en_US, fr_FR] with "ca" gives [ca, en_US, fr_FR].
            val previous = arrayOfNulls<Locale>(locales.size() + 1)
            previous[0] = basque

            for (index in 1 until previous.size) {
                previous[index] = locales[index - 1]
            }
            locales = Utility.getLocaleList(*previous)
        }

        conf.setLocales(locales)
    } else {
        // Below N only one locale can be set: the chosen one, or the system's primary locale when
        // none was chosen.
        if ((basque == null)) {
            basque = systemConf.locale
        }
        conf.setLocale(basque)
    }

    // Applies the edited configuration to this Resources instance, keeping its current display
    // metrics.
    res.updateConfiguration(conf, res.getDisplayMetrics())
}
