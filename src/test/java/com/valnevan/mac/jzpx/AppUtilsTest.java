package com.valnevan.mac.jzpx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.common.AppUtils;

import org.json.JSONArray;
import org.junit.Test;

/** AppUtils.mergeJsonArrays, which the training list uses to add a page to its cached pages. */
public class AppUtilsTest {

    @Test
    public void mergeJsonArraysKeepsTheElementsOfBothInOrder() throws Exception {
        JSONArray a = new JSONArray("[{\"a\":1},{\"a\":2}]");
        JSONArray b = new JSONArray("[{\"b\":3}]");
        assertEquals("[{\"a\":1},{\"a\":2},{\"b\":3}]", AppUtils.mergeJsonArrays(a, b).toString());
        assertEquals("[{\"b\":3}]", AppUtils.mergeJsonArrays(null, b).toString());
        assertEquals("[{\"a\":1},{\"a\":2}]", AppUtils.mergeJsonArrays(a, null).toString());
        // An empty page (past the end of a list) adds nothing.
        assertEquals("[{\"a\":1},{\"a\":2}]", AppUtils.mergeJsonArrays(a, new JSONArray()).toString());
        assertEquals("[{\"b\":3}]", AppUtils.mergeJsonArrays(new JSONArray(), b).toString());
        assertEquals("[]", AppUtils.mergeJsonArrays(null, null).toString());
        // Elements other than objects are refused.
        assertNull(AppUtils.mergeJsonArrays(a, new JSONArray("[1]")));
    }
}
