/*
 * Describes one item using only string fields, with id required and every other field defaulting
 * to an empty string; as a data class it gets value equality and copy. The nested Builder offers
 * the same fields as chained setters that each return the builder, and build() passes them all by
 * name to the constructor. A builder must have id set before build(), since every other field
 * already starts empty.
 */
package com.pelneno.UChatPay.chat.Models

data class ThemeWallpaperHeaderGIFModel(
    val id: String,
    val name: String=  "",
    val pack_id: String = "",
    val pack_name: String = "",
    val version: String = "",
    val tags: String = "",
    val is_thumbnail: String = "",
    val res_type: String= "",
    val is_gif: String = "",
    val is_standard: String = "",
    val is_downloaded: String = "",
    val user_count: String = "",
    val header_name: String = "",
    val footer_name: String = "",
) {
    class Builder {
        /**
         * Declared lateinit with no default, so calling build() before id(...) throws
         * UninitializedPropertyAccessException when id is read.
         */
        private lateinit var id: String
        /**
         * These defaults match the constructor's, so a field left unset gives the same empty
         * string whichever way the object is made.
         */
        private var name: String = ""
        private var pack_id: String = ""
        private var pack_name: String = ""
        private var version: String = ""
        private var tags: String = ""
        private var is_thumbnail: String = ""
        private var res_type: String = ""
        private var is_gif: String = ""
        private var is_standard: String = ""
        private var is_downloaded: String = ""
        private var user_count: String = ""
        private var header_name: String = ""
        private var footer_name: String = ""

        fun id(id: String) = apply { this.id = id }
        fun name(name: String) = apply { this.name = name }
        fun pack_id(pack_id: String) = apply { this.pack_id = pack_id }
        fun pack_name(pack_name: String) = apply { this.pack_name = pack_name }
        fun version(version: String) = apply { this.version = version }
        fun tags(tags: String) = apply { this.tags = tags }
        fun is_thumbnail(is_thumbnail: String) = apply { this.is_thumbnail = is_thumbnail }
        fun res_type(res_type: String) = apply { this.res_type = res_type }
        fun is_gif(is_gif: String) = apply { this.is_gif = is_gif }
        fun is_standard(is_standard: String) = apply { this.is_standard = is_standard }
        fun is_downloaded(is_downloaded: String) = apply { this.is_downloaded = is_downloaded }
        fun user_count(user_count: String) = apply { this.user_count = user_count }
        fun header_name(header_name: String) = apply { this.header_name = header_name }
        fun footer_name(footer_name: String) = apply { this.footer_name = footer_name }

        /**
         * Named arguments keep each builder field matched to its constructor parameter; because
         * every parameter is a String, swapped positional arguments would still compile.
         */
        fun build() = ThemeWallpaperHeaderGIFModel(
            id = id, name = name, pack_id = pack_id, pack_name = pack_name,
            version = version, tags = tags, is_thumbnail = is_thumbnail,
            res_type = res_type, is_gif = is_gif, is_standard = is_standard,
            is_downloaded = is_downloaded, user_count = user_count,
            header_name = header_name, footer_name = footer_name

        )

    }

}
