/*
 * Robolectric tests of the search flow: the helper page with its hot-word animation, hot-game grid
 * and suggestion list, the local suggestion store, the hot-word fetch and feed, and the result
 * page with its app, strategy and gift tabs. Helpers build each activity with its intent extras
 * and run it through setup. Most checks then read the next intent the application was asked to
 * start, or count list rows as pages load. The pageType extra chooses the result tab: 1 opens the
 * apps tab at position 0, 9 the strategy tab at 1 and 10 the gift tab at 2. A search started from
 * the helper carries the helper's own pageType on.
 */
package cn.lorvaria;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.activity.LorvaRiaSearchHelperActivity;
import cn.lorvaria.activity.LorvaRiaSearchResultActivity;
import cn.lorvaria.activity.LorvaRiaStrategyDetailPage;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.SearchDao;
import cn.lorvaria.util.SearchAnimation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchTest {
    /**
     * Any hot word the animation shows is expected to be one of these, so the tapped-word test
     * checks only membership, not which word was hit.
     */
    private static final String[] KEYWORDS = {"王者", "消除", "赛车", "象棋", "跑酷", "三国", "音乐", "阅读", "相机", "天气",
            "地图", "翻译", "健身", "钓鱼", "斗地主", "塔防", "日历", "视频"};

    /**
     * Runs the helper through its full setup lifecycle so views exist and loading has begun;
     * pageType is the result tab its searches must go to.
     */
    private static Activity helper(int pageType) {
        return Robolectric.buildActivity(LorvaRiaSearchHelperActivity.class, new Intent().putExtra("pageType", pageType))
                .setup().get();
    }

    /**
     * The caller's intent must carry the keyword and pageType extras that the tests read back.
     */
    private static Activity results(Intent intent) {
        return Robolectric.buildActivity(LorvaRiaSearchResultActivity.class, intent).setup().get();
    }

    /**
     * A down and an up at the same point and time are read by the view as one tap; both events use
     * meta state 0.
     */
    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void aTappedHotWordIsSearchedOnTheCallersTab() {
        // pageType 10 is the gift tab, so the started search must come back with 10 and not the
        // default 0 used by getIntExtra.
        Activity page = helper(10);
        SearchAnimation words = (SearchAnimation) page.findViewById(R.id.searchctrl);
        // The bitmap below needs a non-zero size, because createBitmap rejects a width or height
        // of 0.
        Run.until(() -> words.getWidth() > 0 && words.getHeight() > 0);
        Bitmap screen = Bitmap.createBitmap(words.getWidth(), words.getHeight(), Bitmap.Config.ARGB_8888);
        // Each round draws the view into the bitmap, then taps every x at one sixteenth of the
        // height (y = 25 for a 400-pixel view) and stops at the first tap that starts an activity.
        Run.until(() -> {
            words.draw(new Canvas(screen));
            for (int x = 0; x < words.getWidth(); x++) {
                tap(words, x, words.getHeight() / 16f);
                // peekNextStartedActivity leaves the intent queued, so Run.started can still take
                // it afterwards.
                if (org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null) {
                    return true;
                }
            }
            return false;
        });
        Intent search = Run.started();
        assertEquals(LorvaRiaSearchResultActivity.class.getName(), search.getComponent().getClassName());
        assertTrue(Arrays.asList(KEYWORDS).contains(search.getStringExtra("keyword")));
        assertEquals(10, search.getIntExtra("pageType", 0));
    }

    @Test
    public void hotGamesShowSixChangeOnRequestAndOpenTheirDetail() {
        Activity page = helper(1);
        GridView hot = (GridView) page.findViewById(R.id.search_hot);
        // The grid fills after setup, so the test waits for exactly six entries before it reads
        // the first one.
        Run.until(() -> hot.getAdapter() != null && hot.getAdapter().getCount() == 6);
        AppListItemData first = (AppListItemData) hot.getAdapter().getItem(0);
        // The change control must replace the first game; ids are compared rather than objects, so
        // the same game returned as a new object does not count as a change.
        page.findViewById(R.id.tv_haunyipi).performClick();
        Run.until(() -> hot.getAdapter().getItem(0) != null && ((AppListItemData) hot.getAdapter().getItem(0)).getId() != first.getId());
        assertEquals(6, hot.getAdapter().getCount());
        // A null view and id 0 are enough for the grid's click handling, which must open the app
        // detail page for the first game.
        hot.performItemClick(null, 0, 0);
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void typingSuggestsWordsAndEmptySearchIsRefused() {
        Activity page = helper(1);
        // Pressing search while the box is empty must be refused with a toast before any text is
        // typed.
        page.findViewById(R.id.search_sure_btn).performClick();
        assertEquals("请输入搜索内容", ShadowToast.getTextOfLatestToast());
        ((EditText) page.findViewById(R.id.search_content_et)).setText("战");
        // Setting a single character must make the suggestion list visible at once, without
        // waiting, with the stored word that contains it first.
        ListView suggestions = (ListView) page.findViewById(R.id.lv_suggest);
        assertEquals(View.VISIBLE, suggestions.getVisibility());
        assertEquals("战记", suggestions.getAdapter().getItem(0));
        // The row view is passed in for listeners that read the row; the chosen word becomes the
        // keyword, and the helper's pageType 1 goes with it.
        suggestions.performItemClick(Run.row(suggestions, 0), 0, 0);
        Intent search = Run.started();
        assertEquals("战记", search.getStringExtra("keyword"));
        assertEquals(1, search.getIntExtra("pageType", 0));
    }

    @Test
    public void suggestionsMatchAnyPartOfAWord() {
        // A fragment taken from the end of a stored word still finds it, here two characters of a
        // three-character word; an empty query and an unknown word both give an empty list rather
        // than null.
        SearchDao dao = SearchDao.getInstance(RuntimeEnvironment.getApplication());
        assertEquals(Arrays.asList("斗地主"), dao.getSearchList("地主"));
        assertTrue(dao.getSearchList("").isEmpty());
        assertTrue(dao.getSearchList("没有的词").isEmpty());
    }

    @Test
    public void theHotWordsFetchEndsInAnErrorWhenNoConnectionComes() throws Exception {
        // The default selector is kept so that the finally block can restore it for later tests.
        java.net.ProxySelector direct = java.net.ProxySelector.getDefault();
        // Every connection is sent through a proxy at local port 9, so the fetch gets no server
        // reply and must report an error.
        java.net.ProxySelector.setDefault(java.net.ProxySelector.of(new java.net.InetSocketAddress("127.0.0.1", 9)));
        try {
            // A one-element array lets the anonymous callback, which may capture only effectively
            // final locals, record which branch ran.
            String[] result = new String[1];
            Thread fetch = new Thread(() -> new cn.lorvaria.common.DataGeterImpl().getSearchKeyWordsData(
                    new cn.lorvaria.tools.GetDataBackcall() {
                        @Override public void backcall(Object data) { result[0] = "data"; }
                        @Override public void errorBackcall(Object error) { result[0] = "error"; }
                    }, RuntimeEnvironment.getApplication()));
            // As a daemon thread, a fetch that outlasts the 10-second join cannot keep the JVM
            // alive; in that case result stays null and the assertion fails.
            fetch.setDaemon(true);
            fetch.start();
            fetch.join(10000);
            assertEquals("error", result[0]);
        } finally {
            java.net.ProxySelector.setDefault(direct);
        }
    }

    @Test
    public void aHotWordIsFedOnce() {
        // A null attribute set is enough to build the view off-screen; the second feed of the same
        // word must be refused, so the view holds no duplicates.
        SearchAnimation words = new SearchAnimation(RuntimeEnvironment.getApplication(), null);
        assertTrue(words.feedKeyword("赛车"));
        assertFalse(words.feedKeyword("赛车"));
    }

    @Test
    public void fewerHotWordsThanTheAnimationTakesAreFedAndTheFeedEnds() throws Exception {
        // The feed is a private static method, so it is reached by reflection and invoked with a
        // null receiver.
        java.lang.reflect.Method feed = LorvaRiaSearchHelperActivity.class.getDeclaredMethod("feedKeywordsAnimation",
                SearchAnimation.class, String[].class);
        feed.setAccessible(true);
        SearchAnimation words = new SearchAnimation(RuntimeEnvironment.getApplication(), null);
        // It runs on its own thread so that a feed that never returns fails the isAlive check
        // after five seconds instead of hanging the test; the input has three entries with one
        // repeat.
        Thread feeding = new Thread(() -> {
            try {
                feed.invoke(null, words, new String[]{"三国", "三", "三国"});
            } catch (ReflectiveOperationException e) {
                throw new RuntimeException(e);
            }
        });
        feeding.setDaemon(true);
        feeding.start();
        feeding.join(5000);
        assertFalse(feeding.isAlive());
        // The repeated word was fed already, so feeding it again must be refused.
        assertFalse(words.feedKeyword("三国"));
    }

    @Test
    public void recreatedResultsHoldTheirThreePagesOnce() {
        // After recreate, the fragment manager restores the three tab fragments; a count above
        // three would mean the recreated activity added a second set.
        org.robolectric.android.controller.ActivityController<LorvaRiaSearchResultActivity> results = Robolectric.buildActivity(
                LorvaRiaSearchResultActivity.class, new Intent().putExtra("keyword", "龙").putExtra("pageType", 1)).setup();
        results.recreate();
        // Null entries are filtered out because the support fragment list can hold null slots.
        long pages = results.get().getSupportFragmentManager().getFragments().stream().filter(f -> f != null).count();
        assertEquals(3, pages);
    }

    @Test
    public void appResultsArePagedAndOpenTheirDetail() {
        Activity page = results(new Intent().putExtra("keyword", "龙").putExtra("pageType", 1));
        // pageType 1 must open the apps tab, at position 0.
        assertEquals(0, ((ViewPager) page.findViewById(R.id.viewpager_search_result)).getCurrentItem());
        // The first page must show 8 rows, and scrolling to the end must add a second page for 11.
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        Run.scrollToEnd(list);
        Run.rows(page, R.id.lorvaria_ty_list_ty, 11);
        list.performItemClick(Run.row(list, 0), 0, 0);
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void searchListEndsItsProgressOnABadReplyAndAsksForAFailedNextPageAgain() {
        // The returned queue is kept as online and installed again as MainApplication.queue before
        // each request that must succeed.
        com.android.volley.RequestQueue online = Run.network("<html>");
        Activity page = Robolectric.buildActivity(cn.lorvaria.activity.SearchResultListActivity.class,
                new Intent().putExtra("keyword", "龙")).setup().get();
        // A bad reply on the first load must still close the progress dialog before the test goes
        // on.
        Run.until(() -> !org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        cn.lorvaria.market.MainApplication.queue = online;
        page.findViewById(R.id.search_result_sure_btn).performClick();
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        // The next-page request is given an empty reply and must end in the error toast.
        Run.network("");
        Run.scrollToEnd(list);
        Run.until(() -> "数据访问有异常, 请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure, the next scroll must ask for the same page again and reach 11 rows,
        // so a failed page is not counted as loaded.
        cn.lorvaria.market.MainApplication.queue = online;
        Run.scrollToEnd(list);
        Run.rows(page, R.id.lorvaria_ty_list_ty, 11);
    }

    @Test
    public void appResultsShowTheFirstPageAfterAnOfflineRetryAndAskForAFailedPageAgain() {
        Activity page = results(new Intent().putExtra("keyword", "龙").putExtra("pageType", 1));
        // Rows are looked up inside the apps fragment's own view, so other tabs' lists cannot
        // match.
        View apps = Run.fragment(((android.support.v4.app.FragmentActivity) page).getSupportFragmentManager(),
                cn.lorvaria.fragment.LorvaRiaSearchAppFragment.class).getView();
        Run.rows(apps, R.id.lorvaria_ty_list_ty, 8);
        Run.offlineEndThenRetryShowsTheFirstPage(apps, R.id.lorvaria_ty_list_ty);
        Run.failedNextPageIsAskedForAgain(apps, R.id.lorvaria_ty_list_ty, Run.gamesPage(), 0);
        // An unreadable next page leaves paging working.
        ListView list = Run.rows(apps, R.id.lorvaria_ty_list_ty, 24);
        // After a next page that cannot be parsed, the normal reply is restored, and scrolling
        // again must still produce a new request.
        Run.network("<html>");
        Run.scrollToEnd(list);
        Run.until(() -> !Run.asked.isEmpty());
        Run.settle();
        Run.network(null);
        Run.scrollToEnd(list);
        Run.until(() -> !Run.asked.isEmpty());
    }

    @Test
    public void giftAndStrategyResultsAskForANextPageOnceAndAgainAfterAFailure() {
        // An empty reply on the gift tab must hide the list and show the no-result text that sits
        // in the same parent.
        Run.network("");
        Activity failed = results(new Intent().putExtra("keyword", "礼包").putExtra("pageType", 10));
        Run.until(() -> failed.findViewById(R.id.search_result_gift_listview).getVisibility() == View.GONE
                && ((View) failed.findViewById(R.id.search_result_gift_listview).getParent()).findViewById(R.id.tv_search_none_result).getVisibility() == View.VISIBLE);

        // Each row holds the keyword, its pageType, and the query that the failed next page must
        // repeat, with the keyword percent-encoded in it.
        String[][] tabs = {{"礼包", "10", "m=apilt&a=lists&keyword=%E7%A4%BC%E5%8C%85&page=1"},
                {"攻略", "9", "m=Article&a=lists&type=gonglue&page=1&pageSize=20&keyword=%E6%94%BB%E7%95%A5"}};
        int[] lists = {R.id.search_result_gift_listview, R.id.search_result_strategy_list};
        // Row counts once a second page has loaded: 20 for gifts and 24 for strategies.
        int[] rowsAfterTwoPages = {20, 24};
        for (int i = 0; i < 2; i++) {
            // null replaces the empty reply set above for this tab's run.
            Run.network(null);
            Activity page = results(new Intent().putExtra("keyword", tabs[i][0]).putExtra("pageType", Integer.parseInt(tabs[i][1])));
            Run.rows(page, lists[i], 10);
            // The tab must ask for its next page once while scrolling takes the list to its
            // two-page count.
            Run.nextPageIsAskedForOnce(page.getWindow().getDecorView(), lists[i], rowsAfterTwoPages[i]);

            // A second activity gives the failure case its own fresh first page.
            Activity again = results(new Intent().putExtra("keyword", tabs[i][0]).putExtra("pageType", Integer.parseInt(tabs[i][1])));
            Run.rows(again, lists[i], 10);
            Run.failedNextPageIsAskedForAgain(again.getWindow().getDecorView(), lists[i], Run.body(tabs[i][2]), 1);
        }
    }

    @Test
    public void giftAndStrategyResultsShowTheirFirstPageAgainOnResume() {
        org.robolectric.android.controller.ActivityController<LorvaRiaSearchResultActivity> gifts = Robolectric.buildActivity(
                LorvaRiaSearchResultActivity.class, new Intent().putExtra("keyword", "礼包").putExtra("pageType", 10)).setup();
        ListView giftList = Run.rows(gifts.get(), R.id.search_result_gift_listview, 10);
        // The first gift's aid is kept to prove that the resumed list starts again from the first
        // page.
        int firstGift = ((cn.lorvaria.data.AppGiftNoData) giftList.getAdapter().getItem(0)).getAid();
        Run.scrollToEnd(giftList);
        Run.rows(gifts.get(), R.id.search_result_gift_listview, 20);
        // Pause and resume must reload the first page, so the count, footers excluded, falls from
        // 20 back to 10.
        gifts.pause().resume();
        Run.until(() -> giftList.getAdapter().getCount() - giftList.getFooterViewsCount() == 10);
        assertEquals(firstGift, ((cn.lorvaria.data.AppGiftNoData) giftList.getAdapter().getItem(0)).getAid());

        org.robolectric.android.controller.ActivityController<LorvaRiaSearchResultActivity> strategies = Robolectric.buildActivity(
                LorvaRiaSearchResultActivity.class, new Intent().putExtra("keyword", "攻略").putExtra("pageType", 9)).setup();
        ListView strategyList = Run.rows(strategies.get(), R.id.search_result_strategy_list, 20);
        Run.scrollToEnd(strategyList);
        Run.rows(strategies.get(), R.id.search_result_strategy_list, 24);
        strategies.pause().resume();
        // The strategy list likewise falls from 24 back to its 20-row first page.
        Run.until(() -> strategyList.getAdapter().getCount() - strategyList.getFooterViewsCount() == 20);
    }

    @Test
    public void strategyResultsOpenOnTheirTabAndOpenTheArticle() {
        Activity page = results(new Intent().putExtra("keyword", "攻略").putExtra("pageType", 9));
        // pageType 9 must open the strategy tab, at position 1.
        assertEquals(1, ((ViewPager) page.findViewById(R.id.viewpager_search_result)).getCurrentItem());
        ListView list = Run.rows(page, R.id.search_result_strategy_list, 20);
        Run.scrollToEnd(list);
        Run.rows(page, R.id.search_result_strategy_list, 24);
        list.performItemClick(Run.row(list, 0), 0, 0);
        assertEquals(LorvaRiaStrategyDetailPage.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void giftResultsOpenOnTheirTabOpenTheGiftAndShowNoResult() {
        Activity page = results(new Intent().putExtra("keyword", "礼包").putExtra("pageType", 10));
        // pageType 10 must open the gift tab, at position 2.
        assertEquals(2, ((ViewPager) page.findViewById(R.id.viewpager_search_result)).getCurrentItem());
        ListView list = Run.rows(page, R.id.search_result_gift_listview, 10);
        list.performItemClick(Run.row(list, 0), 0, 0);
        assertEquals(LorvaRiaNoviciateCardDetailPage.class.getName(), Run.started().getComponent().getClassName());

        ((EditText) page.findViewById(R.id.search_result_content_et)).setText("没有的礼包");
        // A new search from the result page with a word that has no gifts must hide the list and
        // show the no-result text in its parent.
        page.findViewById(R.id.search_result_sure_btn).performClick();
        Run.until(() -> list.getVisibility() == View.GONE);
        assertEquals(View.VISIBLE, ((View) list.getParent()).findViewById(R.id.tv_search_none_result).getVisibility());
    }
}
