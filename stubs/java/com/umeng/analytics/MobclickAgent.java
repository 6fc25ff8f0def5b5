// Stand-in for the umeng analytics MobclickAgent: the served jar (com.umeng.umsdk:analytics:8.0.0)
// needs umeng's common SDK, which is not served. It sends nothing; it only remembers the account.
package com.umeng.analytics;

public class MobclickAgent {
    private static String profileId;

    public static void onProfileSignIn(String id) {
        profileId = id;
    }
}
