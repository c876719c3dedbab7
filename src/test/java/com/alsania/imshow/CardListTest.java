/*
 * Tests the card-list tab of MainActivity, opened with extra id 1: ten-card pages with load-more
 * and pull-down refresh, search into a separate results list, opening a card, and deleting through
 * a long-press popup. openTab must run first: it logs in, saves the cards, starts the activity and
 * sets main, list and results. Rows are read through the adapter at row plus the header count,
 * since list positions include header views.
 */
package com.alsania.imshow;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.alsania.imshow.activity.MyCardinfo;

import org.json.JSONArray;
import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 5 (card list), 6 (search) and 7 (delete) on the 名片夹 tab. */
public class CardListTest extends ImshowTestBase {
    private MainActivity main;
    private ListView list;
    private ListView results;

    /** Saves cards 名片1 … 名片count (the list shows the newest first) and opens the tab. */
    private void openTab(int count) throws Exception {
        loggedIn();
        for (int i = 1; i <= count; i++) {
            saveCard("名片" + i, i % 2 == 0 ? "B公司" : "A公司");
        }
        main = start(MainActivity.class, new Intent(app, MainActivity.class).putExtra("id", 1));
        list = main.findViewById(R.id.mp_listView);
        results = main.findViewById(R.id.searchCard);
        // The first page holds at most ten cards, so 4 cards give 4 rows and 25 cards give 10.
        awaitRows(list, Math.min(count, 10));
    }

    private static String rowName(ListView view, int row) {
        // getView builds the row fresh from the adapter, which lets a row be read whether or not
        // it is on screen.
        return text(view.getAdapter().getView(row + view.getHeaderViewsCount(), null, view), R.id.user_name);
    }

    private void search(String word) {
        EditText box = main.findViewById(R.id.search_EditText);
        box.setText(word);
        // Sends the keyboard's search action, which is what starts a search, rather than just
        // setting the text.
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    private void longPressAndDelete(ListView view, int row) {
        // Calls the listener directly with a null view, so the handler must work from the position
        // alone.
        view.getOnItemLongClickListener().onItemLongClick(view, null, row + view.getHeaderViewsCount(), 0);
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.deletcard).performClick();
    }

    @Test
    public void page1ShowsLoadMoreAppendsAndRefreshStartsAgainFromPage1() throws Exception {
        openTab(25);
        assertEquals("名片25", rowName(list, 0));
        loadMore(list);
        awaitRows(list, 20);
        // Newest first, so page 2 begins at 名片25 minus 10, which is 名片15.
        assertEquals("名片15", rowName(list, 10));
        pullDown(list);
        awaitRows(list, 10);
        loadMore(list);
        awaitRows(list, 20);
        // The refresh restarted paging, so this load-more fetches page 2 again instead of page 3.
        assertEquals("名片15", rowName(list, 10));
    }

    @Test
    public void searchShowsTheMatchingCardsAndATapOpensTheTappedCard() throws Exception {
        openTab(4);
        search("");
        awaitToast("搜索内容不能为空！");
        search("B公司");
        // B公司 goes to the even-numbered cards, so of four cards the results are 名片4 and then 名片2.
        awaitRows(results, 2);
        assertEquals("名片4", rowName(results, 0));
        assertEquals("名片2", rowName(results, 1));
        // Position 1 reaches 名片2, the second result. The id expected in the intent is looked up on
        // the server by searching 名片2.
        results.performItemClick(null, 1, 0);
        String id = call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10", "searchWord", "名片2")
                .getJSONArray("cards").getJSONObject(0).getString("id");
        assertEquals(id, awaitStarted(MyCardinfo.class).getStringExtra("cardId"));
        main.findViewById(R.id.search_cancel).performClick();
        assertShown(list);
        assertEquals(android.view.View.GONE, results.getVisibility());
    }

    @Test
    public void loadMoreAppendsTheNextPageAfterASearch() throws Exception {
        openTab(12);
        search("名片1");
        // "名片1" matches 名片1, 名片10, 名片11 and 名片12, which makes four results.
        awaitRows(results, 4);
        main.findViewById(R.id.search_cancel).performClick();
        loadMore(list);
        awaitRows(list, 12);
        // After the search is cancelled, paging continues from the list's own page 1, so row 11 is
        // the oldest card, 名片1.
        assertEquals("名片1", rowName(list, 11));
    }

    @Test
    public void aLongPressDeletesTheCardFromTheListAndFromTheSearchResults() throws Exception {
        openTab(25);
        loadMore(list);
        awaitRows(list, 20);
        longPressAndDelete(list, 0);
        awaitToast("删除成功！");
        // After the delete, the list reloads page 1, so it drops from 20 rows back to 10.
        awaitRows(list, 10);
        // The reload after the delete shows page 1 again, so the next load-more appends page 2.
        loadMore(list);
        awaitRows(list, 20);
        JSONArray cards = call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "20").getJSONArray("cards");
        // Each of the 20 rows must match the server's first 20 cards in order, which rules out
        // duplicates and gaps after the delete.
        for (int row = 0; row < 20; row++) {
            assertEquals(cards.getJSONObject(row).getString("name"), rowName(list, row));
        }
        assertEquals("名片24", rowName(list, 0));

        // Once 名片25 is gone, "名片21" matches only 名片21, so the search shows a single result.
        search("名片21");
        awaitRows(results, 1);
        longPressAndDelete(results, 0);
        awaitToast("删除成功！");
        awaitRows(results, 0);
    }

    @Test
    public void aRefusedDeleteToastsAFailure() throws Exception {
        openTab(1);
        String id = call("/front/card/queryUserCards", "pageNo", "1", "pageSize", "10").getJSONArray("cards").getJSONObject(0).getString("id");
        // The card is removed on the server first, so the app's delete of the row still shown is
        // refused.
        call("/front/card/deleteBusinessCard", "card.id", id);
        longPressAndDelete(list, 0);
        awaitToast("删除失败,请重试！");
    }
}
