/*
 * Tests the third tab of MainActivity: the stored name and photo, opening the user's own card, the
 * QR code screen, the about text and the contact dial. openMyPage logs in, saves a card marked as
 * the user's own at the server, and opens MainActivity with the id extra 2, which selects that tab
 * (see StartTest). Robolectric only records the intents a click starts, so each test starts the
 * recorded screen itself and checks it.
 */
package com.alsania.imshow;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.alsania.imshow.activity.AppDescActivity;
import com.alsania.imshow.activity.ContactWeActivity;
import com.alsania.imshow.activity.MyCardImgActivity;
import com.alsania.imshow.activity.MyCardinfo;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 12 (my page), 13 (my QR code), 17 (about, contact) and 9's contact dial, from 我的名片. */
public class MyPageTest extends ImshowTestBase {
    private MainActivity main;

    private void openMyPage() throws Exception {
        loggedIn();
        // isMyCard "true" makes this the user's own card, so MyCardinfo later shows this name and
        // company.
        call("/front/card/saveCardForUser", "isMyCard", "true", "card.name", "我自己", "card.comp", "丙公司");
        main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 2));
    }

    @Test
    public void myPageShowsTheStoredNameAndPhotoAndOpensTheOwnCard() throws Exception {
        openMyPage();
        assertEquals("微信用户1", text(main, R.id.user_name));
        final ImageView photo = main.findViewById(R.id.user_photo);
        // The photo is loaded from the stored URL after the screen starts, so the test waits until
        // a bitmap has been set.
        await(() -> photo.getDrawable() instanceof BitmapDrawable);
        main.findViewById(R.id.user_photo).performClick();
        Intent own = awaitStarted(MyCardinfo.class);
        assertEquals("true", own.getStringExtra("isOwn"));
        // The recorded intent keeps the isOwn extra, so the screen started from it loads the own
        // card from the server.
        final MyCardinfo card = start(MyCardinfo.class, own);
        await(() -> text(card, R.id.uname).equals("我自己"));
        assertEquals("丙公司", text(card, R.id.ucomp));
    }

    @Test
    public void myCardRowShowsTheQrCode() throws Exception {
        openMyPage();
        main.findViewById(R.id.mycard).performClick();
        MyCardImgActivity qr = start(MyCardImgActivity.class, awaitStarted(MyCardImgActivity.class));
        final ImageView code = qr.findViewById(R.id.mycard_qrcode);
        await(() -> code.getDrawable() instanceof BitmapDrawable);
        // The QR bitmap is 240 pixels wide.
        assertEquals(240, ((BitmapDrawable) code.getDrawable()).getBitmap().getWidth());
    }

    @Test
    public void aboutShowsTheAppTextContactDialsAndTheContactScreenShows() throws Exception {
        openMyPage();
        main.findViewById(R.id.appdesc).performClick();
        AppDescActivity about = start(AppDescActivity.class, awaitStarted(AppDescActivity.class));
        assertTrue(text(about, R.id.appdesc).contains("imshow 拍一拍"));
        main.findViewById(R.id.contactwe).performClick();
        // The dial intent is read straight after the click with no wait, because the click starts
        // it at once, without a server call.
        Intent dial = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:000 5550 0123"), dial.getData());
        ContactWeActivity contact = start(ContactWeActivity.class);
        // The contact screen is only checked to show its content view.
        assertShown(contact.findViewById(android.R.id.content));
    }
}
