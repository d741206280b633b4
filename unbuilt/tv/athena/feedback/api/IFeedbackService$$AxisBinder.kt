package tv.athena.feedback.api

import common.AxisPointFactory
import common.FeedbackServiceImpl

/**
 * Implements AxisPointFactory so that each buildAxisPoint call returns a new FeedbackServiceImpl
 * as the IFeedbackService.
 */
class `IFeedbackService$$AxisBinder` : AxisPointFactory<IFeedbackService> {
    override fun buildAxisPoint(clazz: Class<IFeedbackService>): IFeedbackService =
        FeedbackServiceImpl()
}
