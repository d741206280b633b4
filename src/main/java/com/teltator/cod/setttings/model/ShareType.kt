package com.teltator.cod.setttings.model

/**
 * The targets the share dialog offers.
 */
enum class ShareType {
    COPY_LINK, MORE, FACEBOOK, INSTAGRAM, MESSENGER, WHATS_APP, LINE, REDDIT
}
