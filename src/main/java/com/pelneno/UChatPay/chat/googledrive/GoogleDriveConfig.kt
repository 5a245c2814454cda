/*
 * Optional settings, a title and a list of MIME types, both null by default.
 */
package com.pelneno.UChatPay.chat.googledrive

data class GoogleDriveConfig(
    val activityTitle: String? = null,
    val mimeTypes: List<String>? = null,
)
