package com.teltator.cod.setttings.model

/**
 * One item of the share dialog: its target, the target app's package and the name shown to the user.
 */
class ShareItemBean(val type: ShareType, val packageName: String, val appName: String)
