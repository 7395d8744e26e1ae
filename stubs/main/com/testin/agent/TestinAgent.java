// Stand-in for the Testin crash-report agent (com.testin.agent): keeps the user tag that reports would carry.
package com.testin.agent;

public class TestinAgent {
    private static String userInfo;

    public static void setUserInfo(String info) {
        userInfo = info;
    }
}
