/*
 * Room row with a String primary key id, a name and pid.
 */
package com.pelneno.UChatPay.upay.database.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity
class ProductEntity {

    @PrimaryKey
    var id: String? = null
    var name: String? = null
    var pid: Int = 0
}
