/*
 * Empty interface; DatabaseInitializer keeps a lateinit companion property of this type.
 */
package com.pelneno.UChatPay.upay.database.initializer

interface DatabaseInitializerInterface
