/*
 * Bare activity; EXTRA_GROUP_ID names the intent extra that carries a chat group ID.
 */
package com.dorvara.mft.decoder.ui.xiaoyun;

import android.app.Activity;

public class XiaoyunActivity extends Activity {

    public static final String EXTRA_GROUP_ID = "groupId";
}
