/*
 * Tests the WeChat login path: LogingActivity's button when WeChat is absent, and how
 * WXEntryActivity handles a successful auth answer, a refused one and a share answer. Each test
 * starts screens through the base class, then waits on the main looper for the toasts and activity
 * starts that follow the app's server calls.
 */
package com.alsania.imshow;

import com.alsania.imshow.activity.LogingActivity;
import com.alsania.imshow.utils.utils;
import com.alsania.imshow.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 3: WeChat login. */
public class LoginTest extends ImshowTestBase {

    @Test
    public void withoutWeChatTheLoginButtonOnlyToasts() throws Exception {
        LogingActivity login = start(LogingActivity.class);
        // Under Robolectric the click finds no WeChat app, so it only shows a toast.
        login.findViewById(R.id.login_btn).performClick();
        awaitToast("未安装微信");
        // The login screen stays open because the click neither opens anything nor finishes it.
        assertFalse(login.isFinishing());
    }

    @Test
    public void anAuthCodeLogsInAtTheServerAndOpensTheTabs() throws Exception {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = "wx-code";
        WXEntryActivity entry = start(WXEntryActivity.class);
        entry.onResp(resp);
        awaitStarted(MainActivity.class);
        // Copying the stored session into the field makes call() send it as rd_session, so the
        // check asks about the session the app stored. Status "0" means that session is live.
        session = utils.getString(app, "session");
        assertEquals("0", call("/front/user/checkrd_session").getString("status"));
        assertEquals("微信用户1", utils.getString(app, "UserName"));
        // The stored name and photo come from the server's login answer, and the photo is a URL
        // under the server's /photo/ path.
        assertStartsWith(server.url() + "/photo/", utils.getString(app, "UserPhoto"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void aRefusedLoginGoesBackToLoginAndAShareAnswerOnlyFinishes() throws Exception {
        SendAuth.Resp refused = new SendAuth.Resp();
        refused.errCode = BaseResp.ErrCode.ERR_AUTH_DENIED;
        start(WXEntryActivity.class).onResp(refused);
        awaitToast("登录失败,请重试！");
        awaitStarted(LogingActivity.class);
        // After a refused login nothing was stored, so the session reads as the empty string.
        assertEquals("", utils.getString(app, "session"));

        WXEntryActivity entry = start(WXEntryActivity.class);
        // A share answer is not a login, so the entry screen finishes and starts no other screen.
        entry.onResp(new SendMessageToWX.Resp());
        assertTrue(entry.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }
}
