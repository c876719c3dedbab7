/*
 * Tests the card photo path and the editor it fills. With permissions granted, the 拍一拍 button
 * starts the camera. The test writes a JPEG where the camera would, then returns RESULT_OK. The
 * app then saves a copy under imshowPic, uploads it and opens EditMyCarinfoActivity with the
 * copy's path and the server's answer. Without permissions, the add menu's camera entry asks for
 * them instead. Saving from the editor stores the card, with its photo, among the user's cards and
 * returns to the card tab.
 */
package com.alsania.imshow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;

import com.alsania.imshow.activity.EditMyCarinfoActivity;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.io.OutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 4: photograph a card for recognition (拍一拍 tab, 名片夹 add menu), and the editor that the answer fills (job 11). */
public class PhotoTest extends ImshowTestBase {

    @Test
    public void aPhotographedCardIsCompressedUploadedAndOpensTheFilledEditor() throws Exception {
        loggedIn();
        // Granting every permission up front lets the click start the camera at once. The second
        // test covers the case without the grant.
        shadowOf(app).grantPermissions(MyApplications.permissions);
        MainActivity main = start(MainActivity.class);
        main.findViewById(R.id.paiyipai).performClick();
        ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // Robolectric has no camera, so the test writes a 960 by 1600 JPEG to the output Uri the
        // app asked for.
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (OutputStream out = app.getContentResolver().openOutputStream(output)) {
            out.write(photo());
        }
        // The result carries no data: as with a real camera given EXTRA_OUTPUT, the picture is
        // only at the Uri.
        shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, null);

        Intent edit = awaitStarted(EditMyCarinfoActivity.class);
        String saved = edit.getStringExtra("BITMAP");
        // BITMAP is the path of the app's saved copy, which lies under imshowPic and is not empty.
        assertTrue(saved, saved.contains("/imshowPic/") && new File(saved).length() > 0);
        // userdata is the server's recognition answer as JSON, with at least an addr field.
        assertTrue(new JSONObject(edit.getStringExtra("userdata")).has("addr"));
        // A surplusFrequency of 19 afterwards shows the upload reached the server for this user.
        assertEquals("19", call("/front/user/queryUserInfo").getString("surplusFrequency"));
    }

    @Test
    public void withoutPermissionTheAddMenusCameraWaitsForTheGrant() throws Exception {
        loggedIn();
        // The id extra 1 selects the card tab, where the add button lives.
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 1));
        main.findViewById(R.id.add).performClick();
        // The add button opens a popup window, and paimimgp1 in it is the camera entry.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.paimimgp1).performClick();
        ShadowActivity.IntentForResult next = shadowOf(main).getNextStartedActivityForResult();
        // No capture intent may start. next is null when nothing started at all.
        assertNotEquals(MediaStore.ACTION_IMAGE_CAPTURE, next == null ? null : next.intent.getAction());
        assertArrayEquals(MyApplications.permissions, shadowOf(main).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void theRecognisedCardIsSavedWithItsPhotoAsAnotherUsersCard() throws Exception {
        loggedIn();
        File dir = new File(android.os.Environment.getExternalStorageDirectory(), "imshowPic");
        dir.mkdirs();
        File picture = new File(dir, "20260101120000.jpg");
        // The picture is placed under imshowPic on external storage, where the camera path leaves
        // its copies.
        java.nio.file.Files.write(picture.toPath(), photo());
        String answer = "{\"name\":\"李四\",\"mobile\":\"139\",\"email\":\"l@s.cn\",\"title\":\"总监\",\"comp\":\"乙公司\","
                + "\"addr\":\"北京\",\"web\":\"\",\"tel\":\"\",\"other\":\"\"}";
        EditMyCarinfoActivity edit = start(EditMyCarinfoActivity.class, new Intent(app, EditMyCarinfoActivity.class)
                .putExtra("userdata", answer).putExtra("BITMAP", picture.getPath()));
        assertEquals("李四", ((EditText) edit.findViewById(R.id.card_name)).getText().toString());
        // With a BITMAP path the card image shows and the user_img view is hidden.
        assertShownImage(edit);
        edit.findViewById(R.id.user_data_sub).performClick();

        // After saving, the app returns to MainActivity with id 1, the card tab.
        assertEquals(1, awaitStarted(MainActivity.class).getIntExtra("id", 0));
        JSONObject card = call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10").getJSONArray("cards").getJSONObject(0);
        assertEquals("乙公司", card.getString("comp"));
        // A non-empty cardImg shows the photo was uploaded with the card.
        assertTrue(card.getString("cardImg").length() > 0);
    }

    private static void assertShownImage(EditMyCarinfoActivity edit) {
        assertShown(edit.findViewById(R.id.user_card_img));
        assertEquals(android.view.View.GONE, edit.findViewById(R.id.user_img).getVisibility());
    }
}
