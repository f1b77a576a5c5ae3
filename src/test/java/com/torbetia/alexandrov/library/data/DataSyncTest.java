package com.torbetia.alexandrov.library.data;

import static org.junit.Assert.assertTrue;

import com.torbetia.alexandrov.library.db.BookInfoDbHelper;
import com.torbetia.alexandrov.testing.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataSyncTest {
    @Test
    public void sync() {
        assertTrue(AppTestSupport.syncFromServer());
        System.out.println("BOOKS " + new BookInfoDbHelper().getAll().size());
    }
}
