// Stand-in for Splunk MINT crash reporting: starting a session records nothing and sends nothing.
package com.splunk.mint;

import android.content.Context;

public class Mint {

    public static void initAndStartSession(Context context, String apiKey) {
    }
}
