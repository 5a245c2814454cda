/*
 * Holds one contact picked for a split bill as mutable string fields plus a selection flag, all
 * starting as empty strings or false.
 */
package com.pelneno.UChatPay.upay.fragment.splitbill.model

class SelectedContactObject {

    public var contactID:String = ""
    public var contactName:String = ""
    public var contactType:String = ""
    public var contactNumber:String = ""
    public var contactImage:String = ""
    public var contactGroupID:String = ""
    public var contactAmount:String = ""
    public var contactSelect:Boolean = false
    public var contactUchatName:String = ""


    /**
     * This is an ordinary member function, not a constructor, so call it on an existing instance
     * to set every field in one step; contactUchatName is not a parameter and keeps its current
     * value.
     */
    fun ContactObject(
        contactID: String,
        contactName: String,
        contactType: String,
        contactNumber: String,
        contactImage: String,
        contactGroupID: String,
        contactSelect: Boolean,
        contactAmount: String
    ) {
        this.contactID = contactID
        this.contactName = contactName
        this.contactType = contactType
        this.contactNumber = contactNumber
        this.contactImage = contactImage
        this.contactSelect = contactSelect
        this.contactGroupID = contactGroupID
        this.contactAmount = contactAmount

    }
}
