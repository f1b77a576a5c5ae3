package com.torbetia.alexandrov.library.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/**
 * compareAppVersion decides the update notice (AdminActivity.checkMoveUpdate, the side panel) and
 * whether app info's ad/db switch targets this version (AdminActivity.initAd, BooksListActivity):
 * the running version against the one the server names.
 */
public class SoftUtilsTest {

    @Test
    public void partsCompareAsNumbers() {
        // compared as strings "10" would come before "2", and 2.6.10 would never be offered
        assertTrue(SoftUtils.compareAppVersion("2.6.2", "2.6.10") < 0);
    }

    @Test
    public void missingPartsCountAsZero() {
        // The missing third part of "2.6" counts as 0, so it equals "2.6.0".
        assertEquals(0, SoftUtils.compareAppVersion("2.6", "2.6.0"));
    }

    @Test
    public void appInfoWithoutAVersionIsOlder() {
        // no update notice when the server names no version
        assertTrue(SoftUtils.compareAppVersion("2.6.2", null) > 0);
        // An empty version counts as no version.
        assertTrue(SoftUtils.compareAppVersion("2.6.2", "") > 0);
    }
}
