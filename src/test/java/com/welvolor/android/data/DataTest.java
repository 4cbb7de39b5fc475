/*
 * Checks that BRJson.toBean turns literal JSON into BRInitResult, BRLoginResult, BRMessage and
 * AreaCode beans whose derived flags, texts and defaults come out as expected. Each case is a
 * single JSON literal. The field names and string-coded values in that JSON must match what the
 * beans read, and the assertions fix which codes turn each flag on or off.
 */
package com.welvolor.android.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.welvolor.android.utils.BRJson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataTest {
    private static BRInitResult init(String json) {
        return BRJson.toBean(json, BRInitResult.class);
    }

    private static BRLoginResult login(String json) {
        return BRJson.toBean(json, BRLoginResult.class);
    }

    @Test
    public void initResultFlags() {
        // With isUp "2" and a dUrl, the result is updatable but not up. getAuthBox still returns
        // the debug store package although the JSON carries no such field.
        BRInitResult result = init("{\"loginMode\":\"1\",\"imStatus\":\"1\",\"upGame\":{\"isUp\":\"2\",\"dUrl\":\"http://d\"}}");
        assertTrue(result.isLoginModeOne());
        assertTrue(result.isImEnabled());
        assertFalse(result.isGameUp());
        assertTrue(result.isUpdatable());
        assertEquals("http://d", result.getUpGameDownloadUrl());
        assertEquals("com.brgame.store.debug", result.getAuthBox());

        // Being updatable needs isUp "2" together with a dUrl. isUp "1" counts as up but not
        // updatable, and isUp "3" is not updatable even when a URL is present.
        assertTrue(init("{\"upGame\":{\"isUp\":\"1\"}}").isGameUp());
        assertFalse(init("{\"upGame\":{\"isUp\":\"1\"}}").isUpdatable());
        assertFalse(init("{\"upGame\":{\"isUp\":\"3\",\"dUrl\":\"http://d\"}}").isUpdatable());
        // An empty object leaves every flag false, and the download URL comes back as an empty
        // string rather than null.
        BRInitResult empty = init("{}");
        assertFalse(empty.isLoginModeOne() || empty.isGameUp() || empty.isUpdatable());
        assertEquals("", empty.getUpGameDownloadUrl());
    }

    @Test
    public void loginResultFlags() {
        // In this case isShowIdentify "2" is shown but not required, and isShowPhone "3" hides the
        // phone prompt but still requires binding. closeTrumpet "1" with trumpetData present hides
        // the trumpet. A kfPicData skipUrl gives a cover picture, and a non-empty welfareTips list
        // gives welfare tips.
        BRLoginResult result = login("{\"userData\":{\"isShowIdentify\":\"2\",\"isShowPhone\":\"3\",\"closeTrumpet\":\"1\",\"trumpetData\":{}},"
                + "\"kfPicData\":{\"skipUrl\":\"http://s\"},\"floatConfData\":{\"welfareTips\":{\"list\":[{\"landPic\":\"l\"}]}}}");
        assertTrue(result.isIdentifyShown());
        assertFalse(result.isIdentifyRequired());
        assertFalse(result.isPhoneShown());
        assertTrue(result.isPhoneBindRequired());
        assertFalse(result.isTrumpetShown());
        assertTrue(result.hasCoverPic());
        assertTrue(result.hasWelfareTips());

        // Here "1" for both flags requires identify and shows the phone prompt without requiring
        // binding. The trumpet counts as shown with closeTrumpet "1" and no trumpetData. An empty
        // welfareTips object and a missing kfPicData make both has-checks false.
        BRLoginResult other = login("{\"userData\":{\"isShowIdentify\":\"1\",\"isShowPhone\":\"1\",\"closeTrumpet\":\"1\"},\"floatConfData\":{\"welfareTips\":{}}}");
        assertTrue(other.isIdentifyRequired() && other.isPhoneShown() && other.isTrumpetShown());
        assertFalse(other.isPhoneBindRequired() || other.hasCoverPic() || other.hasWelfareTips());

        // A null userData must not throw, and every flag derived from it reads false.
        BRLoginResult noUser = login("{\"userData\":null}");
        assertFalse(noUser.isIdentifyShown() || noUser.isPhoneShown() || noUser.isTrumpetShown());
    }

    @Test
    public void messageDirectionAndExpiry() {
        // datetime is in seconds. A message 179 s old is not expired and one 180 s old is, so
        // expiry starts at an age of 180 s. Both "send" and "all" count as outgoing.
        BRMessage sent = BRJson.toBean("{\"type\":\"send\",\"content\":\"hi\",\"datetime\":" + (System.currentTimeMillis() / 1000L - 179) + "}", BRMessage.class);
        assertTrue(sent.isOutgoing());
        assertFalse(sent.isExpired());
        BRMessage old = BRJson.toBean("{\"type\":\"all\",\"datetime\":" + (System.currentTimeMillis() / 1000L - 180) + "}", BRMessage.class);
        assertTrue(old.isOutgoing() && old.isExpired());
        // A message with no type is neither outgoing nor a system message. Each factory produces a
        // message that passes its matching predicate.
        BRMessage service = BRJson.toBean("{\"content\":\"x\"}", BRMessage.class);
        assertFalse(service.isOutgoing() || service.isSystemMessage());
        assertTrue(BRMessage.createSystemMessage("x").isSystemMessage());
        assertTrue(BRMessage.createSendMessage("x").isOutgoing());
    }

    @Test
    public void areaCodeTextAndMatching() {
        // toString writes the name followed by "(+" and the code. matches accepts "chi" and the
        // code "86" but rejects "Chi".
        AreaCode china = BRJson.toBean("{\"name\":\"China\",\"code\":\"86\"}", AreaCode.class);
        assertEquals("China(+86)", china.toString());
        assertTrue(china.matches("chi") && china.matches("86"));
        assertFalse(china.matches("Chi"));
        // The other-area entry has a fixed label and matches no code.
        AreaCode other = AreaCode.createOtherArea();
        assertEquals("其他地区", other.toString());
        assertFalse(other.matches("86"));
    }
}
