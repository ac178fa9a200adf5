/*
 * Lists the filter choices; FilterItem passes every name except NONE to MovieFilter.
 */
package com.ixlarel.videoaudioeditor.widget

enum class FilterType {
    NONE, GRAY, KUWAHARA, SNOW, LUT1, LUT2, LUT3, LUT4, LUT5, CAMEO
}
