/*
 * Robolectric tests for the app detail screen and the screens reached from it: tabs, favourites,
 * downloads, recommendations, zone sections, gifts, comments, strategy and news articles, replies
 * and image preview. The helpers start a detail activity for a fixture app from Run.app and find a
 * tab's fragment once it exists. Expected counts, ids and texts match the fixture apps and replies
 * that Run supplies, so changing those fixtures changes the numbers asserted here.
 */
package cn.lorvaria;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sohu.cyan.android.sdk.api.CyanSdk;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import cn.lorvaria.activity.DetailWebViewActivity;
import cn.lorvaria.activity.ImagePreviewActivity;
import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaCollectPage;
import cn.lorvaria.activity.LorvaRiaNoviciateCardDetailPage;
import cn.lorvaria.activity.LorvaRiaStrategyDetailPage;
import cn.lorvaria.adapter.CommentReplyActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.AppDetailFragmentTwo;
import cn.lorvaria.fragment.GameAppGiftFragment;
import cn.lorvaria.fragment.LorvaRiaRecemendFragment;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DetailTest {

    /**
     * Starts the detail activity with the app as the data extra and issoft false. setup takes it
     * through create, start and resume and makes it visible before returning it.
     */
    static LorvaRiaAppDetailActivity detail(AppListItemData app) {
        return Robolectric.buildActivity(LorvaRiaAppDetailActivity.class,
                new Intent().putExtra("data", app).putExtra("issoft", false)).setup().get();
    }

    /**
     * Root view of the first fragment of the given type, once tab has found it.
     */
    static View page(FragmentActivity activity, Class<? extends Fragment> type) {
        return tab(activity, type).getView();
    }

    static Fragment tab(FragmentActivity activity, Class<? extends Fragment> type) {
        // Checked through Run.until first, so a fragment added after setup is still found; the
        // lookup is then repeated to return it.
        Run.until(() -> Run.fragment(activity.getSupportFragmentManager(), type) != null);
        return Run.fragment(activity.getSupportFragmentManager(), type);
    }

    private static String className(Intent intent) {
        // Needs an explicit intent; an implicit one has a null component, and this line would
        // throw.
        return intent.getComponent().getClassName();
    }

    /**
     * App 101 gets four pages with the news row shown, and its gift and game buttons select pages
     * 3 and 2. App 102 gets two pages with both the news and gift rows hidden.
     */
    @Test
    public void tabsFollowTheZoneAndGiftsOfTheApp() {
        LorvaRiaAppDetailActivity full = detail(Run.app(101));
        JazzyViewPager pager = (JazzyViewPager) full.findViewById(R.id.game_content);
        assertEquals(4, pager.getAdapter().getCount());
        assertEquals(View.VISIBLE, full.findViewById(R.id.newslayout).getVisibility());
        full.findViewById(R.id.gamedogmain_gift).performClick();
        assertEquals(3, pager.getCurrentItem());
        full.findViewById(R.id.gamedogmain_game).performClick();
        assertEquals(2, pager.getCurrentItem());

        LorvaRiaAppDetailActivity plain = detail(Run.app(102));
        assertEquals(2, ((JazzyViewPager) plain.findViewById(R.id.game_content)).getAdapter().getCount());
        assertEquals(View.GONE, plain.findViewById(R.id.newslayout).getVisibility());
        assertEquals(View.GONE, plain.findViewById(R.id.giftlayout).getVisibility());
    }

    /**
     * One star click saves the app. The favourites list then shows it as its only row, and opening
     * that row passes the same app on. A second click removes it.
     */
    @Test
    public void starSavesTheAppToFavouritesAndRemovesIt() throws Exception {
        AppListItemData app = Run.app(103);
        LorvaRiaAppDetailActivity page = detail(app);
        page.findViewById(R.id.base_collect).performClick();
        assertTrue(DownloadService.getDownloadManager(page).isSave(app));
        Activity favourites = Robolectric.buildActivity(LorvaRiaCollectPage.class).setup().get();
        ListView list = Run.rows(favourites, R.id.lorvaria_ty_list_ty, 1);
        list.performItemClick(Run.row(list, 0), 0, 0);
        assertEquals(app.getTitle(), ((AppListItemData) Run.started().getSerializableExtra("data")).getTitle());
        page.findViewById(R.id.base_collect).performClick();
        assertFalse(DownloadService.getDownloadManager(page).isSave(app));
    }

    /**
     * The first page is paused and stopped while a page for app 104 is created and destroyed, then
     * the first page is brought back. Its star and big download button must still act on app 103,
     * and the download is looked up by its did.
     */
    @Test
    public void backToAPageAfterOpeningAnotherActsOnItsOwnApp() throws Exception {
        AppListItemData a = Run.app(103);
        org.robolectric.android.controller.ActivityController<LorvaRiaAppDetailActivity> first = Robolectric.buildActivity(
                LorvaRiaAppDetailActivity.class, new Intent().putExtra("data", a).putExtra("issoft", false)).setup();
        first.pause().stop();
        Robolectric.buildActivity(LorvaRiaAppDetailActivity.class,
                new Intent().putExtra("data", Run.app(104)).putExtra("issoft", false)).setup().pause().stop().destroy();
        LorvaRiaAppDetailActivity page = first.restart().start().resume().get();
        page.findViewById(R.id.base_collect).performClick();
        assertTrue(DownloadService.getDownloadManager(page).isSave(a));
        page.findViewById(R.id.bigdown).performClick();
        // Passes once a download record exists under the first app's did.
        Run.until(() -> DownloadService.getDownloadManager(page).getDownloadInfoByid(a.getDid()) != null);
    }

    @Test
    public void bigButtonDownloadsTheApp() {
        // The wait uses did 2004, the id the fixture app 104 is downloaded under.
        LorvaRiaAppDetailActivity page = detail(Run.app(104));
        page.findViewById(R.id.bigdown).performClick();
        Run.until(() -> DownloadService.getDownloadManager(page).getDownloadInfoByid(2004) != null);
    }

    @Test
    public void detailTabShowsTheDescriptionAndAScreenshotOpensThePreviewOnIt() {
        // Opened from the favourites, which read the app back from the database without its shots.
        detail(Run.app(101)).findViewById(R.id.base_collect).performClick();
        Activity favourites = Robolectric.buildActivity(LorvaRiaCollectPage.class).setup().get();
        ListView saved = Run.rows(favourites, R.id.lorvaria_ty_list_ty, 1);
        saved.performItemClick(Run.row(saved, 0), 0, 0);
        LorvaRiaAppDetailActivity page = Robolectric.buildActivity(LorvaRiaAppDetailActivity.class, Run.started()).setup().get();
        TextView desc = (TextView) page.findViewById(R.id.desc);
        // The description of app 101 must appear even though this page was opened from the
        // favourites copy.
        Run.until(() -> desc.getText().toString().contains("益智休闲"));
        android.widget.AdapterView<?> gallery = (android.widget.AdapterView<?>) page.findViewById(R.id.gallery);
        // Three screenshots must reach the gallery, although the favourites copy carried none.
        Run.until(() -> gallery.getAdapter() != null && gallery.getAdapter().getCount() == 3);
        // Clicking position 1 must open the preview on that shot, shown one-based as 2/3.
        gallery.performItemClick(null, 1, 1);
        Intent preview = Run.started();
        assertEquals(ImagePreviewActivity.class.getName(), className(preview));
        Activity shown = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertEquals("2/3", ((TextView) shown.findViewById(R.id.tv_img_index)).getText().toString());
    }

    @Test
    public void recommendTabListsTheSameCategoryWithoutThisApp() {
        LorvaRiaAppDetailActivity page = detail(Run.app(101));
        ListView list = Run.rows(page(page, LorvaRiaRecemendFragment.class), R.id.lorvaria_ty_list_ty, 1);
        assertEquals(1, list.getAdapter().getCount() - list.getFooterViewsCount());
        AppListItemData other = (AppListItemData) list.getAdapter().getItem(0);
        assertEquals(102, other.getId());
        list.performItemClick(Run.row(list, 0), 0, 0);
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), className(Run.started()));
    }

    @Test
    public void zoneShowsItsSectionsExpandsAndOpensArticles() {
        LorvaRiaAppDetailActivity page = detail(Run.app(101));
        View zone = page(page, AppDetailFragmentTwo.class);
        LinearLayout sections = (LinearLayout) zone.findViewById(R.id.contain);
        Run.until(() -> sections.getChildCount() >= 7);
        View hot = sections.getChildAt(0);
        ListView list = (ListView) hot.findViewById(R.id.new_list);
        assertEquals(6, list.getAdapter().getCount());
        hot.findViewById(R.id.more).performClick();
        assertEquals(8, list.getAdapter().getCount());
        list.performItemClick(null, 0, 0);
        Intent web = Run.started();
        assertEquals(DetailWebViewActivity.class.getName(), className(web));
        assertTrue(web.getStringExtra("url").startsWith("http://zq.appmarket.example/"));
    }

    @Test
    public void aZoneWithoutVideosShowsItsOtherSections() {
        View zone = page(detail(Run.app(141)), AppDetailFragmentTwo.class);
        LinearLayout sections = (LinearLayout) zone.findViewById(R.id.contain);
        Run.until(() -> sections.getChildCount() >= 6);
        Run.settle();
    }

    @Test
    public void anUnreadableDetailReplyLeavesThePage() {
        Run.network("<html>");
        LorvaRiaAppDetailActivity page = detail(Run.app(104));
        Run.until(() -> Run.asked.size() > 1);
        Run.settle();
        assertFalse(page.isFinishing());
    }

    @Test
    public void giftTabAsksForANextPageOnceAndARecreatedViewStartsAtTheFirstPage() {
        LorvaRiaAppDetailActivity page = detail(Run.app(107));
        Fragment tab = tab(page, GameAppGiftFragment.class);
        Run.rows(tab.getView(), R.id.game_gift_list_view, 10);
        Run.nextPageIsAskedForOnce(tab.getView(), R.id.game_gift_list_view, 11);
        page.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        page.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        Run.rows(tab.getView(), R.id.game_gift_list_view, 10);
        Run.failedNextPageIsAskedForAgain(tab.getView(), R.id.game_gift_list_view,
                Run.body("m=apizhushou&a=lists&kstate=4&did=2007&page=1"), 1);
    }

    @Test
    public void recommendListAsksForAFailedPageAgainAndFollowsInstallsAfterItsViewIsMadeAgain() {
        String page = Run.gamesPage();
        Run.network(page);
        LorvaRiaAppDetailActivity detail = detail(Run.app(101));
        Fragment tab = tab(detail, LorvaRiaRecemendFragment.class);
        Run.failedNextPageIsAskedForAgain(tab.getView(), R.id.lorvaria_ty_list_ty, page, 0);
        detail.getSupportFragmentManager().beginTransaction().detach(tab).commitNow();
        detail.getSupportFragmentManager().beginTransaction().attach(tab).commitNow();
        ListView list = (ListView) tab.getView().findViewById(R.id.lorvaria_ty_list_ty);
        AppListItemData first = (AppListItemData) list.getAdapter().getItem(0);
        Run.row(list, 0);
        Run.installed(first.getAppkey(), first.getVersioncode());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED,
                android.net.Uri.parse("package:" + first.getAppkey())));
        Run.until(() -> "启动".equals(((TextView) list.getChildAt(0).findViewById(R.id.download_btn_xiazai)).getText().toString()));
    }

    @Test
    public void aPostedCommentShowsOnTheFirstPageAfterPagingAndLeavingBeforeTheAnswerIsSafe() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("market", 0).edit().putInt("uid", 1001).commit();
        CyanSdk sdk = CyanSdk.getInstance(RuntimeEnvironment.getApplication());
        long[] topic = new long[1];
        sdk.loadTopic("103", "", "t", null, 200, 200, "floor", "time_asc", 1, 5, new Run.Answer<>(resp -> topic[0] = resp.topic_id));
        Run.until(() -> topic[0] > 0);
        for (int i = 0; i < 21; i++) {
            // 21 comments, one more than the first page of 20 rows, so the last one only shows
            // after paging.
            sdk.submitComment(topic[0], "第" + i + "条评论内容", 0, "", 42, 5f, "metadata", new Run.Answer<>(resp -> { }));
        }
        org.robolectric.android.controller.ActivityController<FragmentActivity> host = Robolectric.buildActivity(FragmentActivity.class).setup();
        cn.lorvaria.fragment.AppCommentFragment comments = new cn.lorvaria.fragment.AppCommentFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putSerializable("id", 103);
        args.putSerializable("name", "剑云音乐3");
        comments.setArguments(args);
        host.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, comments).commitNow();
        ListView list = Run.rows(comments.getView(), R.id.app_comment_list, 20);
        Run.row(list, 19);
        Run.rows(comments.getView(), R.id.app_comment_list, 21);
        ((TextView) comments.getView().findViewById(R.id.comment_edittext)).setText("新发表的一条评论");
        comments.getView().findViewById(R.id.comment_sub_btn_sure).performClick();
        // Posting must reload the list: the new comment comes first and the count drops back to
        // one page of 20.
        Run.until(() -> "新发表的一条评论".equals(((java.util.Map<?, ?>) list.getAdapter().getItem(0)).get("content")));
        assertEquals(20, list.getAdapter().getCount());

        ((TextView) comments.getView().findViewById(R.id.comment_edittext)).setText("离开前发表的评论");
        comments.getView().findViewById(R.id.comment_sub_btn_sure).performClick();
        // The host is destroyed right after the second post, before its answer is handled; nothing
        // may throw while the remaining work settles.
        host.pause().stop().destroy();
        Run.settle();
    }

    @Test
    public void newsListAsksForANextPageOnceAndAFailedFirstLoadShowsTheEmptyView() {
        String page = Run.body("m=Article&a=lists&type=gonglue&page=1&pageSize=10");
        for (String reply : new String[]{page, ""}) {
            Run.network(reply);
            FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
            cn.lorvaria.fragment.NewsListPage news = new cn.lorvaria.fragment.NewsListPage();
            android.os.Bundle args = new android.os.Bundle();
            args.putInt("did", 2001);
            args.putString("typeid", "gonglue");
            news.setArguments(args);
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, news).commitNow();
            if (reply.isEmpty()) {
                Run.until(() -> news.getView().findViewById(R.id.progress_list).getVisibility() == View.GONE);
                assertNotNull(((ListView) news.getView().findViewById(R.id.listview)).getEmptyView());
            } else {
                Run.rows(news.getView(), R.id.listview, 10);
                Run.nextPageIsAskedForOnce(news.getView(), R.id.listview, 20);
            }
        }
    }

    @Test
    public void giftTabListsTheGameGiftsAndOpensAGift() {
        LorvaRiaAppDetailActivity page = detail(Run.app(101));
        ListView gifts = Run.rows(page(page, GameAppGiftFragment.class), R.id.game_gift_list_view, 4);
        gifts.performItemClick(Run.row(gifts, 0), 0, 0);
        Intent open = Run.started();
        assertEquals(LorvaRiaNoviciateCardDetailPage.class.getName(), className(open));
        assertEquals(7001, open.getIntExtra("aid", 0));
    }

    @Test
    public void strategyPageShowsTheArticleAndRelatedOnesOpenTheirOwnPage() {
        Activity page = Robolectric.buildActivity(LorvaRiaStrategyDetailPage.class,
                new Intent().putExtra("aid", 5000).putExtra("appId", 101)).setup().get();
        TextView title = (TextView) page.findViewById(R.id.strategy_detail_name_tv);
        Run.until(() -> title.getText().toString().endsWith("攻略第1篇"));
        ViewGroup related = (ViewGroup) page.findViewById(R.id.strategy_detail_relate_item);
        Run.until(() -> related.getChildCount() == 2);
        related.getChildAt(1).performClick();
        Intent open = Run.started();
        assertEquals(LorvaRiaStrategyDetailPage.class.getName(), className(open));
        assertEquals(5001, open.getIntExtra("aid", 0));

        Activity missing = Robolectric.buildActivity(LorvaRiaStrategyDetailPage.class, new Intent().putExtra("aid", 9999)).setup().get();
        Run.until(() -> missing.findViewById(R.id.strategy_detail_loading).getVisibility() == View.GONE);
        assertEquals("数据访问有异常, 请稍后再试", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void newsPageLoadsTheArticleByIdOrFallsBackToTheGivenUrl() {
        Activity byId = Robolectric.buildActivity(cn.lorvaria.activity.NewsDetailActivity.class,
                new Intent().putExtra("aid", "5000").putExtra("title", "攻略")).setup().get();
        assertEquals("http://api.appmarket.example/index.php?m=Article&a=show&aid=5000", org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) byId.findViewById(R.id.strategy_detail_content_wv)).getLastLoadedUrl());
        Activity byUrl = Robolectric.buildActivity(cn.lorvaria.activity.NewsDetailActivity.class,
                new Intent().putExtra("aid", "-1").putExtra("title", "公告").putExtra("url", "http://www.appmarket.example/a.html")).setup().get();
        assertEquals("http://www.appmarket.example/a.html", org.robolectric.Shadows.shadowOf(
                (android.webkit.WebView) byUrl.findViewById(R.id.strategy_detail_content_wv)).getLastLoadedUrl());
        assertEquals("公告", ((TextView) byUrl.findViewById(R.id.strategy_detail_name_tv)).getText().toString());

        android.webkit.WebView web = (android.webkit.WebView) byUrl.findViewById(R.id.strategy_detail_content_wv);
        // File access is off, and the client takes over every link. A normal link is handed to a
        // VIEW activity. With checkActivities on, a scheme nothing handles must still return true
        // instead of letting the missing-activity error escape.
        assertFalse(web.getSettings().getAllowFileAccess());
        android.webkit.WebViewClient client = org.robolectric.Shadows.shadowOf(web).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(web, "http://www.appmarket.example/b.html"));
        assertEquals("http://www.appmarket.example/b.html", Run.started().getDataString());
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(web, "nothing-handles:this"));
    }

    @Test
    public void previewWithAnEmptyOrNoImageListShowsNoPage() {
        for (Intent intent : new Intent[]{new Intent().putExtra(ImagePreviewActivity.BUNDLE_KEY_IMAGES, new String[0]), new Intent()}) {
            Activity shown = Robolectric.buildActivity(ImagePreviewActivity.class, intent).setup().get();
            assertEquals(0, ((android.support.v4.view.ViewPager) shown.findViewById(R.id.view_pager)).getAdapter().getCount());
        }
    }

    @Test
    public void replyScreenListsRepliesAndPostsOne() throws Exception {
        CyanSdk sdk = CyanSdk.getInstance(RuntimeEnvironment.getApplication());
        long[] comment = new long[1];
        sdk.submitComment(1, "很好玩的游戏", 0, "", 42, 5f, "metadata", new Run.Answer<>(resp -> comment[0] = resp.id));
        Run.until(() -> comment[0] > 0);
        Activity replies = Robolectric.buildActivity(CommentReplyActivity.class,
                new Intent().putExtra("topicId", 1L).putExtra("comment_id", comment[0])).setup().get();
        ((TextView) replies.findViewById(R.id.reply_content)).setText("同意");
        replies.findViewById(R.id.btn_send).performClick();
        ListView list = Run.rows(replies, R.id.lv_replies, 1);
        assertNotNull(list.getAdapter().getItem(0));
    }
}
