/*
 * Room DAO over ProductEntity; Room generates each method from its annotation.
 */
package com.pelneno.UChatPay.upay.database.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

import com.pelneno.UChatPay.upay.database.entity.ProductEntity

@Dao
abstract class ProductDao {

    @Query("SELECT * FROM ProductEntity")
    abstract fun getAll(): List<ProductEntity>

    @Query("SELECT * FROM ProductEntity WHERE id = :id")
    abstract fun productFindById(id: String): ProductEntity

    /**
     * The default conflict strategy is ABORT, so inserting a row whose id already exists throws
     * SQLiteConstraintException.
     */
    @Insert
    abstract fun insertAll(productEntity: List<ProductEntity>)

    @Query("DELETE FROM ProductEntity")
    abstract fun dropTable()

}
