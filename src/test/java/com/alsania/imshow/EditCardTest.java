/*
 * Tests EditMyCarinfoActivity's input checks and its three save paths: from the own card (isOwn),
 * from another's card (cardId), and from the main screen's add menu. Saving starts MainActivity
 * with id 2 after saving the own card and id 1 otherwise. Results are checked by querying the
 * server. A screen opened by a click is captured with awaitStarted and then built from that intent
 * with start.
 */
package com.alsania.imshow;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.EditText;

import com.alsania.imshow.activity.EditMyCarinfoActivity;
import com.alsania.imshow.activity.MyCardinfo;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 11: edit and save a card, as the own card, another's, or a new one. */
public class EditCardTest extends ImshowTestBase {

    private static void fill(Activity edit, int id, String value) {
        ((EditText) edit.findViewById(id)).setText(value);
    }

    /**
     * Fills the six fields whose emptiness the save checks; left empty, each one would stop the
     * save with a toast.
     */
    private static void fillRequired(Activity edit, String name) {
        fill(edit, R.id.card_name, name);
        fill(edit, R.id.card_phone, "13900000000");
        fill(edit, R.id.e_mail, "w@x.cn");
        fill(edit, R.id.user_rank, "工程师");
        fill(edit, R.id.user_company, "丙公司");
        fill(edit, R.id.user_address, "深圳");
    }

    private EditMyCarinfoActivity editFrom(MyCardinfo card) throws Exception {
        card.findViewById(R.id.edit_mycard).performClick();
        // The click only records the intent, and start then builds the edit screen from it with
        // the card's extras.
        return start(EditMyCarinfoActivity.class, awaitStarted(EditMyCarinfoActivity.class));
    }

    @Test
    public void theFirstEmptyRequiredFieldToastsAndALongExplanationIsStopped() throws Exception {
        EditMyCarinfoActivity edit = start(EditMyCarinfoActivity.class);
        edit.findViewById(R.id.user_data_sub).performClick();
        // The name is the first field checked, so an empty form toasts about it through the custom
        // toast's message view.
        await(() -> ShadowToast.showedCustomToast("姓名不能为空", R.id.toast_message));
        fill(edit, R.id.card_name, "王五");
        edit.findViewById(R.id.user_data_sub).performClick();
        // The toast still up takes the new message.
        awaitToast("手机号不能为空");
        // 81 NUL chars are turned into 81 copies of 字; the field keeps only 80, and it stays
        // enabled after the limit is hit.
        fill(edit, R.id.explain, new String(new char[81]).replace('\0', '字'));
        assertEquals(80, ((EditText) edit.findViewById(R.id.explain)).length());
        assertTrue(edit.findViewById(R.id.explain).isEnabled());
    }

    @Test
    public void theOwnCardIsSavedAsMine() throws Exception {
        loggedIn();
        MyCardinfo mine = start(MyCardinfo.class, new Intent(app, MyCardinfo.class).putExtra("isOwn", "true"));
        // No own card exists yet, so the edit screen opens empty and saving creates the own card.
        awaitToast("名片不存在！");
        EditMyCarinfoActivity edit = editFrom(mine);
        fillRequired(edit, "我自己");
        edit.findViewById(R.id.user_data_sub).performClick();
        assertEquals(2, awaitStarted(MainActivity.class).getIntExtra("id", 0));
        // Saving again from the same screen saves the own card again.
        edit.findViewById(R.id.user_data_sub).performClick();
        assertEquals(2, awaitStarted(MainActivity.class).getIntExtra("id", 0));
        assertEquals("我自己", call("/front/card/queryMyCardInfo").getString("name"));
        // The own card is kept apart from the card list, so the list stays empty even after two
        // saves.
        assertEquals(0, call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10").getJSONArray("cards").length());
    }

    @Test
    public void anothersCardIsUpdatedWithAPhotoFromTheAlbum() throws Exception {
        loggedIn();
        // The permissions are granted up front, so choosing an image goes straight to the album
        // without a request.
        shadowOf(app).grantPermissions(MyApplications.permissions);
        String id = saveCard("张三", "甲公司");
        final MyCardinfo card = start(MyCardinfo.class, new Intent(app, MyCardinfo.class).putExtra("cardId", id));
        await(() -> text(card, R.id.uname).equals("张三"));
        EditMyCarinfoActivity edit = editFrom(card);
        assertEquals("甲公司", ((EditText) edit.findViewById(R.id.user_company)).getText().toString());
        fill(edit, R.id.card_name, "张三丰");

        edit.findViewById(R.id.user_img).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choseimg2).performClick();
        ShadowActivity.IntentForResult album = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, album.intent.getAction());
        File picked = new File(Environment.getExternalStorageDirectory(), "picked.jpg");
        Files.write(picked.toPath(), photo());
        // A file Uri is returned, which getRealPathFromUri resolves by its path without a
        // MediaStore query.
        shadowOf(edit).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertShown(edit.findViewById(R.id.user_card_img));

        edit.findViewById(R.id.user_data_sub).performClick();
        assertEquals(1, awaitStarted(MainActivity.class).getIntExtra("id", 0));
        // The image upload finishes after MainActivity has started, so this waits until the card's
        // cardImg is filled.
        await(() -> call("/front/card/queryCardInfo", "card.id", id).getString("cardImg").length() > 0);
        assertEquals("张三丰", call("/front/card/queryCardInfo", "card.id", id).getString("name"));
        // Saving again updates the same card.
        edit.findViewById(R.id.user_data_sub).performClick();
        awaitStarted(MainActivity.class);
        // Both saves updated the same card, so the list still holds one card.
        assertEquals(1, call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10").getJSONArray("cards").length());
    }

    @Test
    public void aCardEnteredByHandFromTheAddMenuIsSavedAsANewCard() throws Exception {
        loggedIn();
        MainActivity main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 1));
        main.findViewById(R.id.add).performClick();
        // choseimg1 in the add menu opens the edit screen with no card and no photo.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.choseimg1).performClick();
        EditMyCarinfoActivity edit = start(EditMyCarinfoActivity.class, awaitStarted(EditMyCarinfoActivity.class));
        fillRequired(edit, "赵六");
        edit.findViewById(R.id.user_data_sub).performClick();
        assertEquals(1, awaitStarted(MainActivity.class).getIntExtra("id", 0));
        JSONObject card = call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10").getJSONArray("cards").getJSONObject(0);
        assertEquals("赵六", card.getString("name"));
        // No photo was chosen, so the new card's cardImg stays empty.
        assertTrue(card.getString("cardImg").isEmpty());
    }
}
