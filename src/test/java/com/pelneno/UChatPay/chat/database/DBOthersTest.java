package com.pelneno.UChatPay.chat.database;

import static org.junit.Assert.assertEquals;

import org.robolectric.RuntimeEnvironment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DBOthersTest {

    private final DBOthers db = new DBOthers(RuntimeEnvironment.getApplication());

    @Test
    public void storesUpdatesAndDeletesKeyValueRecords() {
        db.insertRecord("theme", "dark");
        assertEquals("dark", db.getRecord("theme"));

        assertEquals(1, db.updateRecord("theme", "light"));
        assertEquals("light", db.getRecord("theme"));

        db.deleteRecord("theme");
        assertEquals("", db.getRecord("theme"));
    }

    @Test
    public void missingKeyReadsEmptyAndUpdatesNothing() {
        assertEquals("", db.getRecord("absent"));
        assertEquals(0, db.updateRecord("absent", "x"));
    }

    @Test
    public void deleteAllClearsEveryKey() {
        db.insertRecord("a", "1");
        db.insertRecord("b", "2");
        db.deleteAllRecord();
        assertEquals("", db.getRecord("a"));
        assertEquals("", db.getRecord("b"));
    }
}
