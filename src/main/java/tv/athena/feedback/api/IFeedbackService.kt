package tv.athena.feedback.api

/**
 * Single entry point that accepts a built FeedbackData for a log-upload feedback submission.
 */
interface IFeedbackService {

    fun sendNewLogUploadFeedback(feedbackData: FeedbackData)
}
