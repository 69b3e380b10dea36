/*
 * Robolectric tests drive the gift screens: the gift tab of MainActivity, a game's gift list, the
 * gift detail page with its claim button, login and the user's card list. Each test builds a real
 * activity, clicks views by id and relies on the Run helpers to wait on a condition, count list
 * rows, read the last started Intent and swap the network replies. Several tests keep the queue
 * returned by Run.network and later put it back into MainApplication.queue, so the steps after
 * that use it again. Being logged in means only that a uid sits in the "market" preferences, which
 * login writes directly.
 */
package cn.lorvaria;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import cn.lorvaria.activity.LorvaRiaGameForGiftListPage;
import cn.lorvaria.activity.LorvaRiaMyCardPage;
import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.common.NetAddress;
import cn.lorvaria.data.GameForGiftData;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.R;
import cn.lorvaria.tools.GetDataBackcall;
import cn.lorvaria.usemanager.LoginActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class GiftsTest {
    /**
     * Application context shared by every test here, used for the "market" preferences and for
     * reading the clipboard.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Opens the gift detail page for one gift id passed as the "aid" extra; setup() takes the
     * activity through create, start and resume before it is returned.
     */
    private static Activity detail(int aid) {
        return Robolectric.buildActivity(LorvaRiaNoviciateCardDetailPage.class, new Intent().putExtra("aid", aid)).setup().get();
    }

    /**
     * commit() writes synchronously, so the uid is stored before the next activity built in the
     * test reads the preferences.
     */
    private void login(int uid) {
        app.getSharedPreferences("market", 0).edit().putInt("uid", uid).commit();
    }

    /**
     * Casts the view found by id, so the id must belong to a TextView or a subclass such as a
     * Button.
     */
    private static String text(Activity page, int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    @Test
    public void giftTabListsGamesWithGiftsAndTheLatestGifts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_gift).performClick();
        // The first page is expected to give ten game rows; after scrolling to the end the same
        // list is expected to reach fourteen, four more from the next page.
        ListView games = Run.rows(main, R.id.listview_novaciate_card, 10);
        Run.scrollToEnd(games);
        Run.rows(main, R.id.listview_novaciate_card, 14);
        // Row 0 is the game whose did is 2001, and tapping it must start the game gift list with
        // that GameForGiftData as the "gameForGiftData" extra.
        games.performItemClick(Run.row(games, 0), 0, 0);
        Intent open = Run.started();
        assertEquals(LorvaRiaGameForGiftListPage.class.getName(), open.getComponent().getClassName());
        assertEquals(2001, ((GameForGiftData) open.getSerializableExtra("gameForGiftData")).getDid());

        // The latest gifts sub-tab fills its own list, also expected to show ten rows.
        main.findViewById(R.id.gift_new).performClick();
        Run.rows(main, R.id.search_result_gift_listview, 10);
    }

    @Test
    public void giftTabAsksForTheNextPageOnceWhileItLoadsAndAgainAfterAFailure() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_gift).performClick();
        Run.rows(main, R.id.listview_novaciate_card, 10);
        // Passes the row count expected once the single next-page request completes, fourteen as
        // in the first test.
        Run.nextPageIsAskedForOnce(main.getWindow().getDecorView(), R.id.listview_novaciate_card, 14);

        // A fresh MainActivity gives a list that has loaded only its first page, so the failure
        // case starts from ten rows; the body of page 1 and the count 1 are handed to
        // Run.failedNextPageIsAskedForAgain.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_gift).performClick();
        Run.rows(again, R.id.listview_novaciate_card, 10);
        Run.failedNextPageIsAskedForAgain(again.getWindow().getDecorView(), R.id.listview_novaciate_card,
                Run.body("m=apizhushou&kstate=4&a=listsV1&page=1"), 1);
    }

    @Test
    public void aFailedOrUnreadableFirstGiftPageEndsItsProgressAndIsAskedForAgainOnReturn() {
        // Two bad first-page replies are tried: an empty body and a body that is not JSON.
        for (String reply : new String[]{"", "<html>"}) {
            com.android.volley.RequestQueue online = Run.network(reply);
            org.robolectric.android.controller.ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
            main.get().findViewById(R.id.tab_gift).performClick();
            Run.until(() -> main.get().findViewById(R.id.listview_novaciate_card) != null);
            // The all-gifts page is a child fragment of MainGiftFragment, so it is looked up
            // through that fragment's child manager rather than the activity's.
            android.support.v4.app.Fragment all = null;
            for (android.support.v4.app.Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof cn.lorvaria.fragment.MainGiftFragment) {
                    all = Run.fragment(f.getChildFragmentManager(), cn.lorvaria.fragment.LorvaRiaGiftMainFragment.class);
                }
            }
            // all is assigned inside the loop and so is not effectively final; copying it to page
            // lets the lambda below capture it.
            android.support.v4.app.Fragment page = all;
            // Once the empty-result layout is shown, the progress view must already be hidden,
            // whichever bad reply was served.
            Run.until(() -> page.getView().findViewById(R.id.none_result_layout).getVisibility() == View.VISIBLE);
            assertEquals(View.GONE, Run.progress(page).getVisibility());
            // The queue kept from Run.network is put back before resuming, so the repeated request
            // on return goes through it and the ten rows can appear.
            cn.lorvaria.market.MainApplication.queue = online;
            main.pause().resume();
            Run.rows(page.getView(), R.id.listview_novaciate_card, 10);
        }
    }

    @Test
    public void latestGiftsShowAFailedFirstLoadAndAskForANextPageOnceAndAgainAfterAFailure() {
        // Every request in this first screen gets an empty reply, so the first load of the latest
        // gifts fails.
        com.android.volley.RequestQueue online = Run.network("");
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        failed.findViewById(R.id.tab_gift).performClick();
        Run.until(() -> failed.findViewById(R.id.gift_new) != null);
        failed.findViewById(R.id.gift_new).performClick();
        // The no-result text is not inside the list but a sibling found through the list's parent
        // view.
        Run.until(() -> failed.findViewById(R.id.search_result_gift_listview) != null
                && ((View) failed.findViewById(R.id.search_result_gift_listview).getParent()).findViewById(R.id.tv_search_none_result).getVisibility() == View.VISIBLE);

        cn.lorvaria.market.MainApplication.queue = online;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_gift).performClick();
        Run.until(() -> main.findViewById(R.id.gift_new) != null);
        main.findViewById(R.id.gift_new).performClick();
        // The latest gifts ask for pageSize=20, so twenty rows are expected on the first page and
        // thirty-nine after the next page.
        Run.rows(main, R.id.search_result_gift_listview, 20);
        Run.nextPageIsAskedForOnce(main.getWindow().getDecorView(), R.id.search_result_gift_listview, 39);

        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        again.findViewById(R.id.tab_gift).performClick();
        Run.until(() -> again.findViewById(R.id.gift_new) != null);
        again.findViewById(R.id.gift_new).performClick();
        Run.rows(again, R.id.search_result_gift_listview, 20);
        Run.failedNextPageIsAskedForAgain(again.getWindow().getDecorView(), R.id.search_result_gift_listview,
                Run.body("m=apizhushou&a=lists&kstate=4&pageSize=20&page=1"), 1);
    }

    @Test
    public void gamePageShowsTheGameAndItsGifts() {
        GameForGiftData game = new GameForGiftData();
        game.setDid(2001);
        game.setName("月山王国1");
        game.setGiftNumber(4);
        Activity page = Robolectric.buildActivity(LorvaRiaGameForGiftListPage.class,
                new Intent().putExtra("gameForGiftData", game)).setup().get();
        // Four gift rows are expected for this game, and the type label is waited on separately
        // because it is filled in apart from the rows.
        ListView gifts = Run.rows(page, R.id.game_gift_list_view, 4);
        Run.until(() -> text(page, R.id.game_gift_type_tv).contains("益智休闲"));
        // Row 1 is the gift with aid 7002, which must be the extra of the detail page started by
        // the click.
        gifts.performItemClick(Run.row(gifts, 1), 1, 1);
        assertEquals(7002, Run.started().getIntExtra("aid", 0));
        page.findViewById(R.id.game_gift_download_btn).performClick();
        // The download button registers a download keyed by the game's did, 2001.
        Run.until(() -> cn.lorvaria.download.DownloadService.getDownloadManager(page).getDownloadInfoByid(2001) != null);
    }

    @Test
    public void theNextPageOfAGamesGiftsIsAskedForOnceWhileItLoads() {
        GameForGiftData game = new GameForGiftData();
        game.setDid(2007);
        game.setName("山月大师7");
        Activity page = Robolectric.buildActivity(LorvaRiaGameForGiftListPage.class,
                new Intent().putExtra("gameForGiftData", game)).setup().get();
        Run.rows(page, R.id.game_gift_list_view, 10);
        // A game whose first page has ten gifts is expected to reach eleven rows after the next
        // page.
        Run.nextPageIsAskedForOnce(page.getWindow().getDecorView(), R.id.game_gift_list_view, 11);

        // The page-1 body is served to every request and is also handed to
        // Run.failedNextPageIsAskedForAgain with the count 1.
        String first = Run.body("m=apizhushou&a=lists&kstate=4&did=2007&page=1");
        Run.network(first);
        Activity again = Robolectric.buildActivity(LorvaRiaGameForGiftListPage.class,
                new Intent().putExtra("gameForGiftData", game)).setup().get();
        Run.rows(again, R.id.game_gift_list_view, 10);
        Run.failedNextPageIsAskedForAgain(again.getWindow().getDecorView(), R.id.game_gift_list_view, first, 1);
        // A failed next page must leave the list itself visible.
        assertEquals(View.VISIBLE, again.findViewById(R.id.game_gift_list_view).getVisibility());
    }

    @Test
    public void actionFollowsTheGiftStatus() {
        // Each pair maps a gift aid to the only action button that its status should show.
        int[][] statusButtons = {{7001, R.id.game_gift_item_btn}, {7002, R.id.game_gift_item_btn_yellow},
                {7003, R.id.game_gift_item_btn_overtime}, {7004, R.id.game_gift_item_btn_wait}};
        for (int[] pair : statusButtons) {
            Activity page = detail(pair[0]);
            // The title is filled in by an asynchronous load, so button visibility is checked only
            // after it has text.
            Run.until(() -> text(page, R.id.card_detail_title).length() > 0);
            assertEquals(View.VISIBLE, page.findViewById(pair[1]).getVisibility());
            for (int[] other : statusButtons) {
                // Reference comparison works because pair and other come from the same array of
                // rows.
                if (other != pair) {
                    assertEquals(View.GONE, page.findViewById(other[1]).getVisibility());
                }
            }
        }
    }

    @Test
    public void claimingWhileLoggedOutOpensLogin() {
        Activity page = detail(7001);
        Run.until(() -> text(page, R.id.card_detail_title).length() > 0);
        page.findViewById(R.id.game_gift_item_btn).performClick();
        assertEquals(LoginActivity.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void claimingShowsTheCodeLowersWhatIsLeftAndTheCodeCanBeCopied() {
        login(1001);
        Activity page = detail(7001);
        Run.until(() -> text(page, R.id.card_detail_left).length() > 0);
        // The remaining count is read before claiming so the wait below can detect that it
        // changed.
        String before = text(page, R.id.card_detail_left);
        page.findViewById(R.id.game_gift_item_btn).performClick();
        Run.until(() -> page.findViewById(R.id.card_detail_code_layout).getVisibility() == View.VISIBLE);
        String code = text(page, R.id.card_detail_code);
        assertTrue(code, code.length() > 0);
        Run.until(() -> !text(page, R.id.card_detail_left).equals(before));
        page.findViewById(R.id.card_detail_copy).performClick();
        // The copy button must put exactly the shown code on the system clipboard.
        assertEquals(code, ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString());
    }

    @Test
    public void recycledCodesAreShownFor淘号() {
        // This gift has one recycled code.
        Activity page = detail(7006);
        // Gift 7006 shows the yellow button, and pressing it must reveal its recycled code rather
        // than a newly claimed one.
        Run.until(() -> page.findViewById(R.id.game_gift_item_btn_yellow).getVisibility() == View.VISIBLE);
        page.findViewById(R.id.game_gift_item_btn_yellow).performClick();
        Run.until(() -> page.findViewById(R.id.card_detail_code_layout).getVisibility() == View.VISIBLE);
        assertEquals("TAO-6-0", text(page, R.id.card_detail_code));
    }

    @Test
    public void errcodeRepliesAreHandedOnWithTheirMessage() throws Exception {
        // One-element array so the anonymous callback can hand its result back to the test.
        Object[][] result = new Object[1][];
        NetAddress.getCardGiftListData(new GetDataBackcall() {
            @Override public void backcall(Object r) { result[0] = (Object[]) r; }
            @Override public void errorBackcall(Object e) { }
        }, new JSONObject("{\"errcode\":\"-2\",\"msg\":\"bad key\",\"next\":false}"));
        // The error reply must arrive through backcall as four values, with the errcode string
        // "-2" read as the int -2 at index 2 and msg at index 3.
        assertEquals(4, result[0].length);
        assertEquals(-2, result[0][2]);
        assertEquals("bad key", result[0][3]);
    }

    @Test
    public void aGameReplyWithAMissingOrBadFieldGivesTheErrorAlone() throws Exception {
        java.util.List<String> calls = new java.util.ArrayList<>();
        GetDataBackcall back = new GetDataBackcall() {
            @Override public void backcall(Object r) { calls.add("data"); }
            @Override public void errorBackcall(Object e) { calls.add("error"); }
        };
        // Shared fields of a game reply with no "size"; the first call sends them as they are and
        // the second adds a non-numeric "size".
        String fields = "\"data\":1,\"token\":\"t\",\"aid\":\"1\",\"versions\":\"1.0\",\"Typename\":\"益智\",\"zq\":\"\","
                + "\"wlink\":\"w\",\"packageName\":\"p\"";
        NetAddress.getGameGiftData(new GameForGiftData(), back, new JSONObject("{" + fields + "}"));
        NetAddress.getGameGiftData(new GameForGiftData(), back, new JSONObject("{" + fields + ",\"size\":\"大\"}"));
        // Both replies must reach errorBackcall only, with no call to backcall before or after it.
        assertEquals(java.util.Arrays.asList("error", "error"), calls);
    }

    @Test
    public void loginStoresTheUserOrShowsTheServersMessage() {
        Activity page = Robolectric.buildActivity(LoginActivity.class).setup().get();
        page.findViewById(R.id.login_btn).performClick();
        // Empty username and password are rejected with a toast before any request is made.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.login_username)).setText("player");
        ((EditText) page.findViewById(R.id.login_password)).setText("wrong");
        page.findViewById(R.id.login_btn).performClick();
        Run.until(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) page.findViewById(R.id.login_password)).setText("secret1");
        // Run.network(null) is called right before the correct attempt, and the check below
        // expects Run.asked to hold exactly one request afterwards, whose text must not contain
        // the password.
        Run.network(null);
        page.findViewById(R.id.login_btn).performClick();
        Run.until(page::isFinishing);
        assertEquals(1001, app.getSharedPreferences("market", 0).getInt("uid", -1));
        assertTrue(Run.asked.size() == 1 && !Run.asked.get(0).contains("secret1"));
    }

    @Test
    public void myCardsListTheUsersCodesAndDeleteRemovesOne() {
        login(1002);
        Activity page = Robolectric.buildActivity(LorvaRiaMyCardPage.class).setup().get();
        ListView cards = Run.rows(page, R.id.mycard_gift_list_view, 1);
        // The list adapter counts footer views, so they are subtracted to count cards only.
        assertEquals(1, cards.getAdapter().getCount() - cards.getFooterViewsCount());
        cards.getOnItemLongClickListener().onItemLongClick(cards, Run.row(cards, 0), 0, 0);
        // Item 1 of the long-press menu leads to a confirmation dialog, whose positive button
        // deletes the card.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Run.until(() -> "礼包卡号删除成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, cards.getAdapter().getCount() - cards.getFooterViewsCount());
        Activity again = Robolectric.buildActivity(LorvaRiaMyCardPage.class).setup().get();
        // A newly opened card page may show either the empty layout or an empty adapter, so both
        // outcomes are accepted below.
        Run.until(() -> again.findViewById(R.id.mycard_none_result_layout).getVisibility() == View.VISIBLE
                || ((ListView) again.findViewById(R.id.mycard_gift_list_view)).getAdapter() != null);
        ListView left = (ListView) again.findViewById(R.id.mycard_gift_list_view);
        assertTrue(left.getAdapter() == null || left.getAdapter().getCount() - left.getFooterViewsCount() == 0);
    }

    @Test
    public void aScrollingContentCanBeSetAgain() {
        LorvaRiaMyCardPage page = Robolectric.buildActivity(LorvaRiaMyCardPage.class).setup().get();
        // Setting the scrolling content twice must leave the second view wrapped one level below
        // the base root layout.
        page.SetBaseContentView(new TextView(page), true);
        TextView second = new TextView(page);
        page.SetBaseContentView(second, true);
        assertEquals(page.findViewById(R.id.public_baseactivity_root_ll), ((View) second.getParent()).getParent());
    }

    @Test
    public void myCardsFooterIsNoCardAndAFailedNextPageIsAskedForAgain() {
        login(1003);
        Activity page = Robolectric.buildActivity(LorvaRiaMyCardPage.class).setup().get();
        ListView cards = Run.rows(page, R.id.mycard_gift_list_view, 10);
        // Position 10 is the footer after ten card rows, so a long press there must return false.
        assertFalse(cards.getOnItemLongClickListener().onItemLongClick(cards, null, 10, 0));
        // The next page gets an empty reply and must end on the empty layout; with the kept queue
        // restored, scrolling to the end again is expected to bring the eleventh row.
        com.android.volley.RequestQueue online = Run.network("");
        Run.scrollToEnd(cards);
        Run.until(() -> page.findViewById(R.id.mycard_none_result_layout).getVisibility() == View.VISIBLE);
        cn.lorvaria.market.MainApplication.queue = online;
        Run.scrollToEnd(cards);
        Run.rows(page, R.id.mycard_gift_list_view, 11);
    }
}
