/*
 * Declares UChatSignUpActivityViewModel as an empty class with no state or members.
 */
package com.pelneno.UChatPay.upay.activity.ui.uchatsignup

class UChatSignUpActivityViewModel
