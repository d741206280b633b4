/*
 * Tests of pure data mapping in two API classes: how AuthFailResult turns a numeric fail type into
 * a FailType and folds the type and code into one result code, and what defaults
 * FeedbackData.Builder fills in.
 */
package tv.athena.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import tv.athena.auth.api.AuthFailResult;
import tv.athena.auth.api.AuthFailResult.FailType;
import tv.athena.feedback.api.FeedbackData;

@RunWith(RobolectricTestRunner.class)
public class AthenaApiTest {

    /**
     * Builds a result from a raw type and code, and returns the combined code.
     */
    private static int code(int type, int code) {
        return new AuthFailResult(AuthFailResult.convertType(type), code, "").getResultCode();
    }

    @Test
    public void authFailResultMapsTypesAndCodes() {
        assertEquals(FailType.SERVICE_SDK, AuthFailResult.convertType(0));
        assertEquals(FailType.SERVICE_SERVER, AuthFailResult.convertType(1));
        assertEquals(FailType.AUTH_SDK, AuthFailResult.convertType(3));
        assertEquals(FailType.AUTH_SERVER, AuthFailResult.convertType(4));
        // Types 0, 1, 3 and 4 each have their own FailType, while 2 falls to UNKNOWN.
        assertEquals(FailType.UNKNOWN, AuthFailResult.convertType(2));

        assertEquals(AuthFailResult.Code.SVR_PWD_ERR, code(4, 11));
        // Code 1 counts as zero, negatives move above 10000, large codes keep their low five digits.
        assertEquals(AuthFailResult.Code.SUCCESS, code(3, 1));
        // Worked numbers: type 3 with -5 gives 300000 + 10000 + 5 = 310005, and type 4 with
        // 1234567 gives 400000 + 34567 = 434567.
        assertEquals(310005, code(3, -5));
        assertEquals(434567, code(4, 1234567));
    }

    @Test
    public void feedbackBuilderKeepsGivenValuesAndIgnoresEmptyOnes() {
        List<String> images = List.of("/sdcard/a.png");
        FeedbackData.FeedbackStatusListener listener = new FeedbackData.FeedbackStatusListener() {
            @Override public void onProgressChange(int progress) { }
            @Override public void onComplete() { }
            @Override public void onFailure(FeedbackData.FeedbackStatusListener.FailReason failReason) { }
        };
        // The second, empty withContactInfo leaves the first value in place. A null market channel
        // becomes "", a null guid becomes "0", and an upload URL that was never set stays null.
        FeedbackData data = new FeedbackData.Builder("", 10086L, "it crashed")
                .withContactInfo("me@example.com").withContactInfo("")
                .withContentType("bug")
                .withMarketChannel(null)
                .withGuid(null)
                .withYyId("42")
                .withImagePathlist(images)
                .withFeedbackStatusListener(listener)
                .create();

        assertEquals("", data.getAppId());
        assertEquals("10086", data.getUid());
        assertEquals("it crashed", data.getFeedbackMsg());
        assertEquals("me@example.com", data.getContactInfo());
        assertEquals("bug", data.getContentType());
        assertEquals("", data.getMarketChannel());
        assertEquals("0", data.getGuid());
        assertEquals("42", data.getYyId());
        assertNull(data.getUploadUrl());
        // assertSame shows that the list and the listener are kept by reference, not copied.
        assertSame(images, data.getImagePathlist());
        assertSame(listener, data.getStatusListener());
    }
}
