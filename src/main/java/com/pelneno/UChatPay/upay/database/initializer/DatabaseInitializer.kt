package com.pelneno.UChatPay.upay.database.initializer

import android.os.AsyncTask

import com.pelneno.UChatPay.upay.database.AppDatabaseUChatPay
import com.pelneno.UChatPay.upay.database.entity.ProductEntity

class DatabaseInitializer {


    fun addProductDataWithAsync(db: AppDatabaseUChatPay,
                        productList: List<ProductEntity>,
                        flag : Int) {
        // Inputs go through companion fields shared by every instance. PopulateDbAsync copies them
        // when it is created, so each task inserts its own list.
        productsList = productList
        flag_operation = flag
        val task = PopulateDbAsync(db)
        task.execute()
    }



    private class PopulateDbAsync internal constructor(private val mDb: AppDatabaseUChatPay) : AsyncTask<Void, Void, Void>() {
        private val mProducts: List<ProductEntity> = productsList
        private val mFlag: Int = flag_operation

        override fun doInBackground(vararg voids: Void): Void? {

            when (mFlag){
                // Only flag 1 inserts the product list. Any other value does nothing.
                1 ->  addProductListData(mDb, mProducts)
                else ->{}
            }
            return null
        }
    }



    companion object {

        lateinit var databaseInitializerInterface:DatabaseInitializerInterface

        lateinit var productsList: List<ProductEntity>
        var flag_operation = 0


        fun addProductListData(db: AppDatabaseUChatPay, products: List<ProductEntity>) {
            db.productDao().insertAll(products)
            db.productDao().getAll()
        }

    }
}
