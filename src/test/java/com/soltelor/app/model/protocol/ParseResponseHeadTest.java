/*
 * Checks that parseHead accepts a JSON body without an errcode key, and rejects a body carrying
 * errcode as well as a null body.
 */
package com.soltelor.app.model.protocol;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The plain Application is started in place of the app's own application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ParseResponseHeadTest {

    @Test
    public void successIsABodyWithoutErrcode() throws Exception {
        assertTrue(ParseResponseHead.parseHead(new JSONObject("{\"uid\":7}")));
        assertFalse(ParseResponseHead.parseHead(new JSONObject("{\"errcode\":1003,\"desc\":\"x\"}")));
        assertFalse(ParseResponseHead.parseHead(null));
    }
}
