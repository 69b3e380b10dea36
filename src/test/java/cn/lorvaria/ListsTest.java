/*
 * Robolectric tests drive the app's list screens: the "more" software page, the game and software
 * lists, collections, the category pagers and a row's download button. They act through Run's
 * helpers, which spin the main looper until a condition holds. Run.network swaps the shared
 * MainApplication.queue for one that records, fails or answers every request, so a test that
 * forces failures puts the returned queue back before asking again. Going offline means clearing
 * the shadow ConnectivityManager's active NetworkInfo after saving it, and restoring it before a
 * retry. Fragments are reached through static fields set once a tab is clicked, so they are read
 * only after Run.until sees them.
 */
package cn.lorvaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import cn.lorvaria.activity.CommonSoftwarePage;
import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaCollectSubPage;
import cn.lorvaria.activity.LorvaRiaGameSingleClassActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.CollectionListItemData;
import cn.lorvaria.fragment.GameListFragment;
import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.fragment.LorvaRiaSingerGamelistFragment;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.view.JazzyViewPager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * Robolectric's application context, used here only to reach the ConnectivityManager whose
     * shadow toggles connectivity.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    /**
     * Builds, creates, starts and resumes CommonSoftwarePage. The "type" extra picks the list it
     * loads; these tests pass "online" or "game", with showpic and issoft both false.
     */
    private static CommonSoftwarePage more(String type) {
        return Robolectric.buildActivity(CommonSoftwarePage.class,
                new Intent().putExtra("type", type).putExtra("showpic", false).putExtra("issoft", false)).setup().get();
    }

    /**
     * Casts the found view to TextView, so an id that is absent or belongs to another view type
     * fails the test with an exception rather than an assertion.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void moreListPagesUntilNextIsFalse() {
        CommonSoftwarePage page = more("online");
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        Run.scrollToEnd(list);
        Run.rows(page, R.id.lorvaria_ty_list_ty, 16);
        Run.scrollToEnd(list);
        Run.rows(page, R.id.lorvaria_ty_list_ty, 21);
        Run.scrollToEnd(list);
        // Advances the main looper clock two seconds, so a page asked for by the last scroll would
        // have time to show up as extra rows before the count is checked.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
        // Footers are subtracted so only data rows are counted; 21 means the end reached after the
        // short page asked for no further rows.
        assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount());
        // Tapping the first visible row must start the app detail screen.
        list.performItemClick(list.getChildAt(0), list.getFirstVisiblePosition(), 0);
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void aFailedNextPageIsAskedForAgainAndItsFooterIsNoRow() {
        CommonSoftwarePage page = more("online");
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        // From here every request throws NoConnectionError; online keeps the working queue so it
        // can be put back after the failure.
        com.android.volley.RequestQueue online = Run.network("");
        Run.scrollToEnd(list);
        // The toast text is the app's message for a failed request, which shows the failure
        // reached the page.
        Run.until(() -> "数据访问有异常, 请稍后再试".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast()));
        // Position 8 is the first index after the eight data rows, so this taps the footer left by
        // the failed load.
        list.performItemClick(null, 8, list.getAdapter().getItemId(8));
        MainApplication.queue = online;
        Run.scrollToEnd(list);
        // After the retry exactly one footer must remain, not one more per failed attempt.
        assertEquals(1, list.getFooterViewsCount());
        Run.rows(page, R.id.lorvaria_ty_list_ty, 16);
    }

    @Test
    public void gameListsAskForAFailedPageAgainAndTheirFooterIsNoRow() {
        // The page body is fetched from the server before any queue swap, so it can be replayed as
        // every answer later.
        String page = Run.gamesPage();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Clicking the single-game tab creates the fragment whose static gamelistmain field the
        // wait below checks. Its child GameListFragment must also be shown with a view.
        main.findViewById(R.id.tab_single).performClick();
        Run.until(() -> LorvaRiaSingerGamelistFragment.gamelistmain != null
                && Run.fragment(LorvaRiaSingerGamelistFragment.gamelistmain.getChildFragmentManager(), GameListFragment.class) != null);
        View games = Run.fragment(LorvaRiaSingerGamelistFragment.gamelistmain.getChildFragmentManager(), GameListFragment.class).getView();
        Run.offlineEndThenRetryShowsTheFirstPage(games, R.id.lorvaria_ty_list_ty);
        // Game lists are expected to keep no footer once the retried page arrives.
        Run.failedNextPageIsAskedForAgain(games, R.id.lorvaria_ty_list_ty, page, 0);

        // Every request now gets the saved games page, so each tab of the class activity fills its
        // list the same way.
        Run.network(page);
        Activity classes = Robolectric.buildActivity(LorvaRiaGameSingleClassActivity.class).setup().get();
        JazzyViewPager pager = (JazzyViewPager) classes.findViewById(R.id.pager);
        // Takes the view of the pager's first page; the helper waits until that page's list holds
        // rows.
        View first = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(0).getView();
        Run.failedNextPageIsAskedForAgain(first, R.id.lorvaria_ty_list_ty, page, 0);
    }

    @Test
    public void theYouxiListShowsTheFirstPageAfterAnOfflineRetryAndAsksForAFailedPageAgain() {
        android.support.v4.app.FragmentActivity host = Robolectric.buildActivity(android.support.v4.app.FragmentActivity.class).setup().get();
        cn.lorvaria.fragment.GameListBestFragment best = new cn.lorvaria.fragment.GameListBestFragment();
        // commitNow attaches the fragment at once, so best.getView() is already usable on the next
        // line.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, best).commitNow();
        Run.rows(best.getView(), R.id.lorvaria_ty_list_ty, 8);
        Run.offlineEndThenRetryShowsTheFirstPage(best.getView(), R.id.lorvaria_ty_list_ty);
        Run.failedNextPageIsAskedForAgain(best.getView(), R.id.lorvaria_ty_list_ty, Run.gamesPage(), 0);
    }

    @Test
    public void collectionsPageRowOpensItsCollectionWithHeaderAndApps() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This click shows the collections page, which Run.fragment finds as type
        // LorvaRiaCollectActivity under the main fragment's child manager.
        main.findViewById(R.id.gamedogmain_soft).performClick();
        android.support.v4.app.FragmentManager pages = LorvaRiaGameMainFragment.main.getChildFragmentManager();
        Run.until(() -> Run.fragment(pages, cn.lorvaria.activity.LorvaRiaCollectActivity.class) != null);
        ListView collections = Run.rows(Run.fragment(pages, cn.lorvaria.activity.LorvaRiaCollectActivity.class).getView(), R.id.lorvaria_base_list, 4);
        Run.row(collections, 0).performClick();
        // The started intent carries the tapped collection under "data", and is reused to build
        // the sub page so it shows that same collection.
        Intent open = Run.started();
        assertEquals(LorvaRiaCollectSubPage.class.getName(), open.getComponent().getClassName());

        Activity page = Robolectric.buildActivity(LorvaRiaCollectSubPage.class, open).setup().get();
        CollectionListItemData data = (CollectionListItemData) open.getSerializableExtra("data");
        // 1 + 8 counts the header row the adapter holds plus a first page of eight apps.
        ListView apps = Run.rows(page, R.id.lorvaria_base_list, 1 + 8);
        assertEquals(data.getTitle(), text(page.getWindow().getDecorView(), R.id.collect_item_name));
        // Reaching the end offline, then tapping the error view, shows the first page again.
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The active network is saved so it can be restored before the error view is tapped;
        // otherwise the retry would also fail.
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        Run.scrollToEnd(apps);
        shadowOf(cm).setActiveNetworkInfo(online);
        page.findViewById(R.id.public_baseactivity_error_include).performClick();
        // The list is hidden while the error view shows and turns visible again once the reload
        // has arrived.
        Run.until(() -> apps.getVisibility() == View.VISIBLE);
        // Exactly 9 data rows: the retry showed the first page again rather than adding the page
        // that failed.
        assertEquals(1 + 8, apps.getAdapter().getCount() - apps.getFooterViewsCount());
        Run.scrollToEnd(apps);
        // The next page must bring the list to at least the header plus ten apps.
        Run.rows(page, R.id.lorvaria_base_list, 1 + 10);
    }

    @Test
    public void offlineListsShowTheirErrorViewAndATapRetries() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        // Connectivity is off before either page is built, so both start on their error view.
        shadowOf(cm).setActiveNetworkInfo(null);
        // A minimal collection item with aid 901 is enough for the sub page to build and ask for
        // its apps.
        CollectionListItemData data = new Gson().fromJson("{\"aid\":901,\"title\":\"t\",\"pubdate\":\"1700000000\"}",
                CollectionListItemData.class);
        Activity page = Robolectric.buildActivity(LorvaRiaCollectSubPage.class, new Intent().putExtra("data", data)).setup().get();
        View error = page.findViewById(R.id.public_baseactivity_error_include);
        assertEquals(View.VISIBLE, error.getVisibility());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.icon_bibei).performClick();
        // The essentials page is found as the shown LorvaRiaBaseGameListActivity fragment under
        // the main fragment.
        View essentials = Run.fragment(LorvaRiaGameMainFragment.main.getChildFragmentManager(), cn.lorvaria.activity.LorvaRiaBaseGameListActivity.class).getView();
        View essentialsError = essentials.findViewById(R.id.public_baseactivity_error_include);
        assertEquals(View.VISIBLE, essentialsError.getVisibility());
        // Once the network is back, each tap on an error view must load that page's list: header
        // plus 8 on the sub page, 8 on the essentials page.
        shadowOf(cm).setActiveNetworkInfo(online);
        error.performClick();
        Run.rows(page, R.id.lorvaria_base_list, 1 + 8);
        essentialsError.performClick();
        Run.rows(essentials, R.id.lorvaria_base_list, 8);
    }

    @Test
    public void softTab最新LabelOpensTheNewestList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_soft).performClick();
        Run.until(() -> main.findViewById(R.id.gamedogsoft_best) != null);
        // The labels are the siblings of gamedogsoft_best. Every child is cast to TextView, so a
        // non-text child in that parent would fail the test.
        android.view.ViewGroup labels = (android.view.ViewGroup) main.findViewById(R.id.gamedogsoft_best).getParent();
        for (int i = 0; i < labels.getChildCount(); i++) {
            if ("最新".equals(((TextView) labels.getChildAt(i)).getText().toString())) {
                labels.getChildAt(i).performClick();
            }
        }
        android.support.v4.app.Fragment soft = Run.fragment(main.getSupportFragmentManager(),
                cn.lorvaria.fragment.LorvaRiaSoftListMainFragment.class);
        android.support.v4.app.Fragment shown = Run.fragment(soft.getChildFragmentManager(), cn.lorvaria.fragment.GameListFragment.class);
        // The GameListFragment now shown must have been created with order "new".
        assertEquals("new", shown.getArguments().getString("order"));
    }

    @Test
    public void categoryGridOpensItsClassPageOnThatTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_single).performClick();
        // Waiting for eight rows makes sure the game list has loaded before the top control opens
        // the category grid.
        Run.rows(main, R.id.lorvaria_ty_list_ty, 8);
        main.findViewById(R.id.gamedoggamelist_top).performClick();
        Run.until(() -> main.findViewById(R.id.classify_list_view) != null);
        GridView grid = (GridView) main.findViewById(R.id.classify_list_view);
        // Taps grid position 1; the class page must open on pager item 1, and its first row must
        // carry that tab's category, 角色扮演.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent open = Run.started();
        assertEquals(LorvaRiaGameSingleClassActivity.class.getName(), open.getComponent().getClassName());
        Activity classes = Robolectric.buildActivity(LorvaRiaGameSingleClassActivity.class, open).setup().get();
        assertEquals(1, ((JazzyViewPager) classes.findViewById(R.id.pager)).getCurrentItem());
        ListView list = Run.rows(classes, R.id.lorvaria_ty_list_ty, 2);
        assertEquals("角色扮演", text(Run.row(list, 0), R.id.lorvaria_tyadapter_apptype));
    }

    @Test
    public void eachSoftwareCategoryTabListsItsOwnCategory() {
        // The softtype extra of 4 must select pager item 4, and that page's first row must be of
        // category 办公学习.
        Activity classes = Robolectric.buildActivity(cn.lorvaria.activity.LorvaRiaGameSoftClassActivity.class,
                new Intent().putExtra("softtype", 4)).setup().get();
        JazzyViewPager pager = (JazzyViewPager) classes.findViewById(R.id.pager);
        assertEquals(4, pager.getCurrentItem());
        View page = ((android.support.v4.app.FragmentPagerAdapter) pager.getAdapter()).getItem(4).getView();
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 2);
        assertEquals("办公学习", text(Run.row(list, 0), R.id.lorvaria_tyadapter_apptype));
    }

    @Test
    public void rowButtonDownloadsPausesResumesAndInstalls() throws Exception {
        CommonSoftwarePage page = more("game");
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        AppListItemData data = (AppListItemData) list.getAdapter().getItem(0);
        // The button sits in row 0 and is read again after each click, because its label is what
        // changes.
        Button button = (Button) Run.row(list, 0).findViewById(R.id.download_btn_xiazai);
        assertEquals("下载", button.getText().toString());
        button.performClick();
        // The label goes 下载, then 暂停 while downloading, then 继续 once paused; the third click must
        // end in an install intent.
        Run.until(() -> "暂停".equals(button.getText().toString()));
        button.performClick();
        Run.until(() -> "继续".equals(button.getText().toString()));
        button.performClick();
        Intent install = Run.started();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The install intent views a content URI, not a file path.
        assertEquals("content", install.getData().getScheme());
        // The apk is saved at downPath plus the item title plus ".apk" and must be non-empty.
        assertTrue(new File(MainApplication.downPath + data.getTitle() + ".apk").length() > 0);
        // The row is found again because the list rebinds it; its button finally reads 安装.
        Run.until(() -> "安装".equals(((Button) Run.row(list, 0).findViewById(R.id.download_btn_xiazai)).getText().toString()));
    }

    @Test
    public void rowButtonOffersStartOrUpdateForInstalledApps() {
        CommonSoftwarePage page = more("game");
        ListView list = Run.rows(page, R.id.lorvaria_ty_list_ty, 8);
        AppListItemData first = (AppListItemData) list.getAdapter().getItem(0);
        AppListItemData second = (AppListItemData) list.getAdapter().getItem(1);
        // Row 0's package is installed at the listed version code and row 1's at one less.
        // notifyDataSetChanged makes the rows bind again and read the installed state.
        Run.installed(first.getAppkey(), first.getVersioncode());
        Run.installed(second.getAppkey(), second.getVersioncode() - 1);
        ((android.widget.BaseAdapter) list.getAdapter()).notifyDataSetChanged();
        // The same version gives 启动 and an older one gives 更新.
        assertEquals("启动", ((Button) Run.row(list, 0).findViewById(R.id.download_btn_xiazai)).getText().toString());
        assertEquals("更新", ((Button) Run.row(list, 1).findViewById(R.id.download_btn_xiazai)).getText().toString());
    }
}
