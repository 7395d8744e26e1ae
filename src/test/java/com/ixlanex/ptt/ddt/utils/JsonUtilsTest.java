/*
 * Checks that an answer with Status and Result but no message is turned into the read-error text.
 */
package com.ixlanex.ptt.ddt.utils;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The envelope every department server answer comes in. */
@RunWith(RobolectricTestRunner.class)
public class JsonUtilsTest {

    @Test
    public void envelopeWithoutAMessageIsAReadError() throws Exception {
        // Code 200 alone does not make the answer a success.
        JSONObject answer = new JSONObject("{\"Status\":{\"Code\":200},\"Result\":{\"Id\":901,\"CompanyId\":10}}");
        assertEquals("Error,ReadJsonError", JsonUtils.getResultError(answer));
    }
}
