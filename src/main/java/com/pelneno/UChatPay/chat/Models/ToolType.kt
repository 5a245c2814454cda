/*
 * Enumerates six fixed tool kinds, from BRUSH through STICKER.
 */
package com.pelneno.UChatPay.chat.Models

enum class ToolType {
    BRUSH, TEXT, ERASER, FILTER, EMOJI, STICKER
}
