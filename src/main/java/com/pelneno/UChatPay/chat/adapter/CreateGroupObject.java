/*
 * Holds one picked group member's contact fields as public strings; the adapters build it from a
 * contact when it is picked and turn it back into a ContactObject when it is removed.
 */
package com.pelneno.UChatPay.chat.adapter;

public class CreateGroupObject
{
    public String contactID;
    public String contactName;
    public String contactType;
    public String contactNumber;
    public String contactImage;
    public String contactGroupId;

    public CreateGroupObject(String contactID,String contactName,String contactType,String contactNumber,String contactImage,String contactGroupId)
    {
        this.contactID = contactID;
        this.contactName = contactName;
        this.contactType = contactType;
        this.contactNumber = contactNumber;
        this.contactImage = contactImage;
        this.contactGroupId = contactGroupId;
    }
}
