/*
 * Exercises MyCardinfo: opening a card by cardId or as the own card with isOwn, dialling, opening
 * a web address, and sharing through WeChat. Cards are created on the server with saveCard or call
 * before the activity starts. A missing card ("404") is used where only the click handlers matter,
 * since its fields stay empty and can be filled by hand. Sharing is observed by replacing
 * MyApplications.wxapi with a java.lang.reflect.Proxy that records the request.
 */
package com.alsania.imshow;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.alsania.imshow.activity.MyCardinfo;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.junit.Test;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 8 (card detail), 9 (dial, web address) and 10 (share) on MyCardinfo. */
public class CardDetailTest extends ImshowTestBase {

    private MyCardinfo open(String cardId) {
        return start(MyCardinfo.class, new Intent(app, MyCardinfo.class).putExtra("cardId", cardId));
    }

    @Test
    public void aCardShowsItsFieldsAndImage() throws Exception {
        loggedIn();
        String id = saveCard("张三", "甲公司");
        // Attaches the photo to the saved card, so opening the card also loads its image.
        upload("/front/card/uploadCardImg", photo(), "card.id", id);
        final MyCardinfo card = open(id);
        await(() -> text(card, R.id.uname).equals("张三"));
        assertEquals("甲公司", text(card, R.id.ucomp));
        assertEquals("021-1234", text(card, R.id.utel));
        final ImageView image = card.findViewById(R.id.ucardimg1);
        // The image view stays hidden until the image has loaded.
        await(() -> image.getVisibility() == android.view.View.VISIBLE);
        assertEquals(960, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
    }

    /** A card that the server doesn't have: its fields stay empty, and 名片不存在 shows. */
    private MyCardinfo openMissing() throws Exception {
        loggedIn();
        MyCardinfo card = open("404");
        awaitToast("名片不存在！");
        return card;
    }

    @Test
    public void theTelephoneDialsAndAWebAddressOpensOnlyInTheBrowser() throws Exception {
        MyCardinfo card = openMissing();
        ((TextView) card.findViewById(R.id.utel)).setText("021-1234");
        card.findViewById(R.id.utel).performClick();
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:021-1234"), dial.getData());

        TextView web = card.findViewById(R.id.uweb);
        web.setText("www.example.com");
        web.performClick();
        // With no activity that answers ACTION_VIEW, the click starts nothing. Registering a
        // browser filter for http makes the same click open it.
        assertNull(shadowOf(app).getNextStartedActivity());
        ComponentName browser = new ComponentName("com.android.browser", "com.android.browser.BrowserActivity");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addCategory(Intent.CATEGORY_BROWSABLE);
        filter.addDataScheme("http");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
        web.performClick();
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(browser, open.getComponent());
        assertEquals(Uri.parse("http://www.example.com"), open.getData());

        web.setText("example");
        web.performClick();
        // Text the screen does not accept as an address toasts 网址有误 instead of starting anything.
        awaitToast("网址有误！");
    }

    @Test
    public void theOwnCardIsSharedUnderItsId() throws Exception {
        loggedIn();
        String id = call("/front/card/saveCardForUser", "isMyCard", "true", "card.name", "我自己").getString("id");
        final List<Object> sent = new ArrayList<>();
        // The proxy answers true for isWXAppInstalled. Every other call adds its first argument to
        // sent, so the SendMessageToWX.Req passed to sendReq becomes entry 0.
        MyApplications.wxapi = (IWXAPI) Proxy.newProxyInstance(IWXAPI.class.getClassLoader(), new Class[]{IWXAPI.class},
                (proxy, method, args) -> method.getName().equals("isWXAppInstalled") || sent.add(args[0]));
        final MyCardinfo mine = start(MyCardinfo.class, new Intent(app, MyCardinfo.class).putExtra("isOwn", "true"));
        await(() -> text(mine, R.id.uname).equals("我自己"));
        mine.findViewById(R.id.fenx_card).performClick();
        WXMiniProgramObject shared = (WXMiniProgramObject) ((SendMessageToWX.Req) sent.get(0)).message.mediaObject;
        // The mini-program path carries the saved card's id as mpid, between two & separators.
        assertTrue(shared.path, shared.path.contains("&mpid=" + id + "&"));
    }

    @Test
    public void aMissingCardToastsAndWithoutWeChatSharingToasts() throws Exception {
        // No card was loaded here, and no proxy was installed in this test, so tapping share ends
        // in the 分享失败 toast.
        openMissing().findViewById(R.id.fenx_card).performClick();
        awaitToast("分享失败！");
    }
}
