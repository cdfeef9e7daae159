package com.dorvara.mft.decoder.managers

import android.content.Context
import android.content.Intent
import com.dorvara.mft.decoder.ui.xiaoyun.XiaoyunActivity

class ChatManager {

    var groupId: String? = null

    /** Opens the Xiaoyun screen for this group. The context may be a Service, so a new task is asked for. */
    fun startChatWithGroupId(context: Context) {
        val intent = Intent(context, XiaoyunActivity::class.java)
        intent.putExtra(XiaoyunActivity.EXTRA_GROUP_ID, groupId)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    companion object {
        val instance: ChatManager by lazy { ChatManager() }
    }
}
