/*
 * Builds the list of page sizes a print service offers for a connected printer, along with the id
 * of the size to preselect. The custom label sizes are created once per instance from string
 * resources, and getMediaSizes picks a subset by testing the connector against Utility's family
 * checks in a fixed order. In every family the preselected id comes from getMediaId, so a size id
 * saved in shared preferences takes precedence over the family's built-in default. The result is
 * an android.util.Pair whose first element is the list and whose second is the id.
 */
package com.obvovan.printservice.brprintsettings

import android.content.SharedPreferences
import android.content.res.Resources
import android.print.PrintAttributes
import android.util.Pair
import com.obvovan.printservice.R
import com.obvovan.printservice.Utility
import com.obvovan.sdk.common.IConnector

/**
 * Manages media sizes.
 */
class MediaSizeManager(resources: Resources) {
    /**
     * Each custom size takes an id, a localized label, and a width and height in thousandths of an
     * inch, which is the unit the MediaSize constructor expects; these ids are what getMediaSizes
     * reports as the fallback default.
     */
    private val mediaSize2InBy1M = PrintAttributes.MediaSize("MEDIA_SIZE_2IN_BY_1M",
            resources.getString(R.string.print_attributes_media_size_2in_by_1m),
            1850, 39370)
    private val mediaSize2InA4 = PrintAttributes.MediaSize("MEDIA_SIZE_2IN_A4",
            resources.getString(R.string.print_attributes_media_size_2in_A4),
            1850, 2617)
    private val mediaSize58MmBy1M = PrintAttributes.MediaSize("MEDIA_SIZE_58MM_BY_1M",
            resources.getString(R.string.print_attributes_media_size_58mm_by_1m),
            2125, 39370)
    private val mediaSize58MmA4 = PrintAttributes.MediaSize("MEDIA_SIZE_58MM_A4",
            resources.getString(R.string.print_attributes_media_size_58mm_A4),
            2125, 3006)
    private val mediaSize102MmBy152Mm = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_152MM",
            resources.getString(R.string.print_attributes_media_size_102mm_by_152mm),
            4000, 6000)
    private val mediaSize102MmBy102Mm = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_102MM",
            resources.getString(R.string.print_attributes_media_size_102mm_by_102mm),
            4000, 4000)
    private val mediaSize102MmBy76Mm = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_76MM",
            resources.getString(R.string.print_attributes_media_size_102mm_by_76mm),
            4000, 3000)
    private val mediaSize102MmBy50Mm = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_50MM",
            resources.getString(R.string.print_attributes_media_size_102mm_by_50mm),
            4000, 1960)
    private val mediaSize102MmBy26Mm = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_26MM",
            resources.getString(R.string.print_attributes_media_size_102mm_by_26mm),
            4000, 1007)
    private val mediaSize102MmA4 = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_A4",
            resources.getString(R.string.print_attributes_media_size_102mm_by_A4),
            4000, 5656)
    private val mediaSize102MmBy1m = PrintAttributes.MediaSize("MEDIA_SIZE_102MM_BY_1M",
            resources.getString(R.string.print_attributes_media_size_102mm_by_1m),
            4000, 39370)
    private val mediaSize17MmBy54Mm = PrintAttributes.MediaSize("MEDIA_SIZE_17MM_BY_54MM",
            resources.getString(R.string.print_attributes_media_size_17mm_by_54mm),
            669, 2126)
    private val mediaSize29MmBy90Mm = PrintAttributes.MediaSize("MEDIA_SIZE_29MM_BY_90MM",
            resources.getString(R.string.print_attributes_media_size_29mm_by_90mm),
            1141, 3543)
    private val mediaSize29MmBy1m = PrintAttributes.MediaSize("MEDIA_SIZE_29MM_BY_1M",
            resources.getString(R.string.print_attributes_media_size_29mm_by_1m),
            1141, 39370)
    private val mediaSize38MmBy90Mm = PrintAttributes.MediaSize("MEDIA_SIZE_38MM_BY_90MM",
            resources.getString(R.string.print_attributes_media_size_38mm_by_90mm),
            1496, 3543)
    private val mediaSize60MmBy86Mm = PrintAttributes.MediaSize("MEDIA_SIZE_60MM_BY_86MM",
            resources.getString(R.string.print_attributes_media_size_60mm_by_86mm),
            2362, 3386)
    private val mediaSize62MmBy29Mm = PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_29MM",
            resources.getString(R.string.print_attributes_media_size_62mm_by_29mm),
            2441, 1141)
    private val mediaSize62MmBy100Mm = PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_100MM",
            resources.getString(R.string.print_attributes_media_size_62mm_by_100mm),
            2441, 3937)
    private val mediaSize62MmBy1m = PrintAttributes.MediaSize("MEDIA_SIZE_62MM_BY_1M",
            resources.getString(R.string.print_attributes_media_size_62mm_by_1m),
            2441, 39370)
    private val mediaSize103MmBy164Mm = PrintAttributes.MediaSize("MEDIA_SIZE_103MM_BY_164MM",
            resources.getString(R.string.print_attributes_media_size_103mm_by_164mm),
            4055, 6457)
    private val mediaSize101MmBy152Mm = PrintAttributes.MediaSize("MEDIA_SIZE_101MM_BY_152MM",
            resources.getString(R.string.print_attributes_media_size_101mm_by_152mm),
            3976, 5984)
    private val mediaSize103MmBy1M = PrintAttributes.MediaSize("MEDIA_SIZE_103MM_BY_1M",
            resources.getString(R.string.print_attributes_media_size_103mm_by_1m),
            4055, 39370)

    /**
     * Returns the offered sizes and the default id for the connector. When the connector matches
     * no family, or matches the second family but neither of its two model ranges, the list stays
     * empty and the id stays an empty string.
     */
    fun getMediaSizes(connector: IConnector, isNorthAmerica: Boolean, sharedPreferences: SharedPreferences): Pair<ArrayList<PrintAttributes.MediaSize>, String> {
        var mediaSizeList = arrayListOf<PrintAttributes.MediaSize>()
        var defaultMediaId = ""

        // The checks run in order and only the first matching branch applies, so a connector that
        // passed two family tests would get the first family's sizes.
        if (Utility.isPjAnyConnector(connector)) {
            // For standard paper the fallback default is NA_LETTER when isNorthAmerica is true and
            // ISO_A4 otherwise, while the offered list and its order stay the same for both
            // regions.
            defaultMediaId = getMediaId(sharedPreferences,
                    if (isNorthAmerica) {
                        PrintAttributes.MediaSize.NA_LETTER
                    } else {
                        PrintAttributes.MediaSize.ISO_A4
                    })
            mediaSizeList = arrayListOf(
                    PrintAttributes.MediaSize.ISO_A4,
                    PrintAttributes.MediaSize.NA_LETTER,
                    PrintAttributes.MediaSize.NA_LEGAL
            )
        } else if (Utility.isRjAnyConnector(connector)) {
            // With isNorthAmerica false and no saved preference, this range yields default
            // "MEDIA_SIZE_58MM_BY_1M" and a list of four sizes.
            if (Utility.isRj2030To2150Connector(connector)) {
                defaultMediaId = if (isNorthAmerica) {
                    getMediaId(sharedPreferences, mediaSize2InBy1M)
                } else {
                    getMediaId(sharedPreferences, mediaSize58MmBy1M)
                }
                mediaSizeList = arrayListOf(
                    mediaSize2InBy1M,
                    mediaSize2InA4,
                    mediaSize58MmBy1M,
                    mediaSize58MmA4
                )
            } else if (Utility.isRj4230To4250Connector(connector)) {
                // The region flag is not consulted for this range; the fallback default is the
                // size listed first.
                defaultMediaId = getMediaId(sharedPreferences, mediaSize102MmA4)
                mediaSizeList = arrayListOf(
                    mediaSize102MmA4,
                    mediaSize102MmBy152Mm,
                    mediaSize102MmBy102Mm,
                    mediaSize102MmBy76Mm,
                    mediaSize102MmBy50Mm,
                    mediaSize102MmBy26Mm,
                    mediaSize102MmBy1m
                    )
            }
        } else if (Utility.isQlAnyConnector(connector)) {
            // This is built as a mutable ArrayList because the model-name check below appends more
            // sizes to it.
            mediaSizeList = arrayListOf(
                mediaSize17MmBy54Mm,
                mediaSize29MmBy90Mm,
                mediaSize29MmBy1m,
                mediaSize38MmBy90Mm,
                mediaSize60MmBy86Mm,
                mediaSize62MmBy29Mm,
                mediaSize62MmBy100Mm,
                mediaSize62MmBy1m
            )
            with(connector.device) {
                // The with block makes modelName resolve on the connector's device. A name
                // containing this string gets three wider sizes appended after the eight common
                // ones, giving eleven entries, and its fallback default is one of the appended
                // sizes; every other model keeps eight and falls back to MEDIA_SIZE_62MM_BY_1M.
                if (modelName.contains("QL-1110NWB")) {
                    defaultMediaId = getMediaId(sharedPreferences, mediaSize103MmBy1M)
                    mediaSizeList.add(mediaSize103MmBy164Mm)
                    mediaSizeList.add(mediaSize101MmBy152Mm)
                    mediaSizeList.add(mediaSize103MmBy1M)
                } else {
                    defaultMediaId = getMediaId(sharedPreferences, mediaSize62MmBy1m)
                }
            }
        }

        return Pair(mediaSizeList, defaultMediaId)
    }

    /**
     * Reads the id stored under "PRINT_MEDIA_SIZE_ID" and falls back to the given size's id when
     * the key is absent; the elvis operator also covers a null value stored under that key.
     */
    private fun getMediaId(preferences: SharedPreferences, mediaSize: PrintAttributes.MediaSize): String {
        return preferences.getString("PRINT_MEDIA_SIZE_ID", mediaSize.id) ?: mediaSize.id
    }
}
