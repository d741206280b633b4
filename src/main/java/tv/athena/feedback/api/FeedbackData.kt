/*
 * Collects the fields of one feedback submission in the nested Builder, then copies them into a
 * FeedbackData. The Builder takes appId, numeric uid and message up front. Optional with* calls
 * chain on the same instance, and create() copies every field into a fresh object, turning uid
 * into text. String setters skip null or empty input, so the earlier value or default stays. The
 * listener interface reports progress, completion or a failure reason.
 */
package tv.athena.feedback.api

import android.text.TextUtils

class FeedbackData {
    var uid: String = ""
    var guid: String = ""
    var appId: String = ""
    var contentType: String = ""
    var feedbackMsg: String = ""
    var imagePathlist: List<String>? = null
    var contactInfo: String = ""
    var marketChannel: String = ""
    var uploadUrl: String? = null
    var yyId: String? = null
    var statusListener: FeedbackStatusListener? = null

    /**
     * Empty appId or feedbackMsg are ignored, which leaves those fields as empty strings. The uid
     * is always stored.
     */
    class Builder(appId: String, uid: Long, feedbackMsg: String) {

        var appId: String = ""
        var uid: Long = 0
        var feedbackMsg: String = ""
        var contactInfo: String = ""
        var contentType: String = ""
        var imagePathlist: List<String>? = null
        var marketChannel: String = ""
        /**
         * Defaults to "0", so create() yields guid "0" unless withGuid receives non-empty text. A
         * FeedbackData made directly starts with an empty guid.
         */
        var guid: String = "0"
        var uploadUrl: String? = null
        var yyId: String? = null
        var feedbackStatusListener: FeedbackStatusListener? = null

        init {
            this.uid = uid
            if (!TextUtils.isEmpty(appId)) {
                this.appId = appId
            }

            if (!TextUtils.isEmpty(feedbackMsg)) {
                this.feedbackMsg = feedbackMsg
            }
        }

        /**
         * 反馈内容 可选
         */
        fun withContentType(contentType: String?): Builder {
            if (!TextUtils.isEmpty(contentType)) {
                // The !! cannot throw here, because TextUtils.isEmpty returns true for null and
                // this branch runs only when it returned false.
                this.contentType = contentType!!
            }
            return this
        }

        /**
         * 反馈人联系信息,可选
         */
        fun withContactInfo(contactInfo: String?): Builder {
            if (!TextUtils.isEmpty(contactInfo)) {
                this.contactInfo = contactInfo!!
            }
            return this
        }

        /**
         * 附加图片 可选
         */
        fun withImagePathlist(imagePathlist: List<String>): Builder {
            // Unlike the string setters, there is no emptiness check, so an empty list is kept and
            // create() hands on this same list reference.
            this.imagePathlist = imagePathlist
            return this
        }

        /**
         * 反馈渠道，可选
         */
        fun withMarketChannel(marketChannel: String?): Builder {
            if (!TextUtils.isEmpty(marketChannel)) {
                this.marketChannel = marketChannel!!
            }
            return this
        }

        /**
         * 具体反馈业务标识guid 可选
         */
        fun withGuid(guid: String?): Builder {
            if (!TextUtils.isEmpty(guid)) {
                this.guid = guid!!
            }
            return this
        }

        /**
         * 反馈获取日志上传URL
         */
        fun withUploadUrl(uploadUrl: String?): Builder {
            if (!TextUtils.isEmpty(uploadUrl)) {
                // A null or empty URL never overwrites one set by an earlier call.
                this.uploadUrl = uploadUrl
            }
            return this
        }

        /**
         * 反馈人yyId，可选
         */
        fun withYyId(yyId: String?): Builder {
            if (!TextUtils.isEmpty(yyId)) {
                this.yyId = yyId
            }
            return this
        }

        /**
         * 获取反馈显示的UI的callback
         */
        fun withFeedbackStatusListener(feedbackStatusListener: FeedbackStatusListener?): Builder {
            // Null is stored as given, which removes any listener set earlier.
            this.feedbackStatusListener = feedbackStatusListener
            return this
        }

        /**
         * Each call builds a new FeedbackData from the current Builder state, so one Builder can
         * produce several copies; uid 42L becomes "42".
         */
        fun create(): FeedbackData {
            val feedbackData = FeedbackData()
            feedbackData.imagePathlist = this.imagePathlist
            feedbackData.appId = this.appId
            feedbackData.uid = uid.toString()
            feedbackData.contactInfo = this.contactInfo
            feedbackData.feedbackMsg = this.feedbackMsg
            feedbackData.marketChannel = this.marketChannel
            feedbackData.contentType = this.contentType
            feedbackData.guid = this.guid
            feedbackData.uploadUrl = uploadUrl
            feedbackData.yyId = yyId
            feedbackData.statusListener = feedbackStatusListener
            return feedbackData
        }
    }

    interface FeedbackStatusListener {

        /**
         * Passed to onFailure to tell which of the two failure cases occurred.
         */
        enum class FailReason {
            CollectLogFail,
            UploadFail
        }

        fun onProgressChange(progress: Int)

        fun onComplete()

        fun onFailure(failReason: FailReason)

    }
}
