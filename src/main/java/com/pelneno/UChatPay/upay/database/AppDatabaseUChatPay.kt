/*
 * Room database of ProductEntity rows that exposes ProductDao. getAppDatabase builds
 * "uchat-database" once and caches it in a companion field, so later calls return the same
 * instance, which permits main-thread queries.
 */
package com.pelneno.UChatPay.upay.database

import android.content.Context

import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

import com.pelneno.UChatPay.upay.database.dao.ProductDao
import com.pelneno.UChatPay.upay.database.entity.ProductEntity

@Database(entities = [ProductEntity::class], version = 1, exportSchema = false)
abstract class AppDatabaseUChatPay : RoomDatabase() {
    companion object {
        private var INSTANCE : AppDatabaseUChatPay?= null
    }

    abstract fun productDao(): ProductDao

    fun getAppDatabase(context: Context):AppDatabaseUChatPay{
        if (INSTANCE == null){
            // Building from applicationContext keeps the cached instance from holding on to an
            // Activity.
            INSTANCE = Room.databaseBuilder(context.applicationContext,
                    AppDatabaseUChatPay::class.java!!, "uchat-database")
                    // allow queries on the main thread.
                    .allowMainThreadQueries()
                    .build()
        }
        return INSTANCE!!
    }

}
