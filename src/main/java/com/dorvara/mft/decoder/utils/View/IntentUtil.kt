package com.dorvara.mft.decoder.utils.View

import android.content.Context
import android.content.Intent
import com.dorvara.mft.decoder.ui.xiaoyun.XiaoyunActivity

object IntentUtil {

    /** Called from a Service, so the activity needs a new task. */
    fun startXiaoyunActivity(context: Context) {
        val intent = Intent(context, XiaoyunActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
