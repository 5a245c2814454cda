/*
 * Plain holder for sign-up form values; every field is a string that starts empty, including
 * password and securityPin.
 */
package com.pelneno.UChatPay.upay.fragment.signup.model

class SignUpPaperDB {
    var fullName: String = ""
    var zappId: String = ""
    var nationality: String = ""
    var icNumber: String = ""
    var phoneNumber: String = ""
    var email: String = ""
    var password: String = ""
    var securityPin: String = ""
    var securityImageId: String = ""
    var securityImage: String = ""
}
