/*
 * Declares one callback that receives a single Boolean flag, hasValue.
 */
package com.pelneno.UChatPay.upay.fragment.services.moreinappcategories.interfaces

interface NoRecordDetectListener{
    fun noRecordDetectListen(hasValue:Boolean)
}
