package com.pelneno.UChatPay.upay.fragment.merchentlist.model

/**
 * One entry of a merchant's menu gallery: the server's "id" and "image" URL.
 */
class Image {
    var id: Int = 0
    var image_url: String = ""
}
