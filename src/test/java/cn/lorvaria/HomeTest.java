/*
 * Robolectric tests cover the home screen of MainActivity: its labels and icon shortcuts, the
 * featured grids, banners, rankings, the hot and find lists, row download buttons and a recreated
 * screen. The controller and main fields are built anew for each test, since JUnit makes a new
 * test instance per test method. Tests read the game page through the static
 * LorvaRiaGameMainFragment.main and game_content fields, and use the Run helpers for waiting, row
 * counts, the last started Intent and replaceable network replies.
 */
package cn.lorvaria;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import cn.lorvaria.activity.CommonSoftwarePage;
import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaCollectSubPage;
import cn.lorvaria.activity.LorvaRiaFindlistActivity;
import cn.lorvaria.activity.LorvaRiaHotlistActivity;
import cn.lorvaria.activity.LorvaRiaSearchHelperActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.CollectionListItemData;
import cn.lorvaria.fragment.GameListTopFragment;
import cn.lorvaria.fragment.LorvaRiaBestChoseFragment;
import cn.lorvaria.fragment.LorvaRiaGameListMainFragment;
import cn.lorvaria.fragment.LorvaRiaGameMainFragment;
import cn.lorvaria.fragment.LorvaRiaSingerGamelistFragment;
import cn.lorvaria.fragment.LorvaRiaManagerFragment;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {
    private final ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
    private final MainActivity main = controller.get();

    /**
     * Throws if the Intent has no component, so it suits only explicit intents.
     */
    private static String className(Intent intent) {
        return intent.getComponent().getClassName();
    }

    @Test
    public void labelsSwitchPagesAndButtonsOpenSearchAndDownloads() {
        main.findViewById(R.id.gamedogmain_game).performClick();
        // The game label selects page 2 of the static pager and the soft label page 3.
        assertEquals(2, LorvaRiaGameMainFragment.game_content.getCurrentItem());
        main.findViewById(R.id.gamedogmain_soft).performClick();
        assertEquals(3, LorvaRiaGameMainFragment.game_content.getCurrentItem());

        main.findViewById(R.id.gamesearchedit).performClick();
        Intent search = Run.started();
        assertEquals(LorvaRiaSearchHelperActivity.class.getName(), className(search));
        // The search box must open the search helper with pageType 1.
        assertEquals(1, search.getIntExtra("pageType", 0));

        main.findViewById(R.id.gamedownmanager_btn).performClick();
        // The download button's Intent is delivered back to the same activity through newIntent,
        // which must select the manager tab.
        controller.newIntent(Run.started());
        assertTrue(main.findViewById(R.id.tab_manager).isSelected());
        // Page 2 of the manager pager is expected after that delivery.
        assertEquals(2, LorvaRiaManagerFragment.vp_gift.getCurrentItem());
    }

    @Test
    public void downloadIconShowsWhetherDownloadsAreRunning() throws Exception {
        android.view.View button = main.findViewById(R.id.gamedownmanager_btn);
        LorvaRiaGameMainFragment.main.update();
        // The background is compared by the drawable resource it was created from, the idle icon
        // before any download exists.
        assertEquals(R.drawable.lorvaria_img_download, org.robolectric.Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
        AppListItemData app = Run.app(108);
        // Adding a download for app 108, saved under downPath as its title plus ".apk", must
        // switch the icon to the busy one after update().
        cn.lorvaria.download.DownloadService.getDownloadManager(main).addNewDownload(app.getWlink(), app.getTitle(),
                cn.lorvaria.market.MainApplication.downPath + app.getTitle() + ".apk", true, false, null, app.getDid(), app);
        LorvaRiaGameMainFragment.main.update();
        assertEquals(R.drawable.lorvaria_img_hasdown, org.robolectric.Shadows.shadowOf(button.getBackground()).getCreatedFromResId());
    }

    @Test
    public void featuredListsOpenDetailsAndLinksOpenTheirScreens() {
        // The featured grid is expected to have eight rows and the other three grids six each.
        ListView featured = Run.rows(main, R.id.gamemain_grid_jptj, 8);
        Run.until(() -> ((AppListItemData) featured.getAdapter().getItem(0)).getTitle() != null);
        for (int id : new int[]{R.id.gamemain_grid_xxyx, R.id.gamemain_grid_rmwy, R.id.gamemain_grid_yyrj}) {
            ListView list = Run.rows(main, id, 6);
            // A matching row count is not taken as enough; the test also waits until the last item
            // has a title.
            Run.until(() -> ((AppListItemData) list.getAdapter().getItem(5)).getTitle() != null);
        }
        AppListItemData first = (AppListItemData) featured.getAdapter().getItem(0);
        // Tapping the first row must open the app detail with the same item as the "data" extra.
        featured.performItemClick(featured.getChildAt(0), 0, 0);
        Intent detail = Run.started();
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), className(detail));
        assertEquals(first.getTitle(), ((AppListItemData) detail.getSerializableExtra("data")).getTitle());

        main.findViewById(R.id.soft_more).performClick();
        Intent more = Run.started();
        assertEquals(CommonSoftwarePage.class.getName(), className(more));
        // The soft "more" link opens the common list with type "soft".
        assertEquals("soft", more.getStringExtra("type"));
        main.findViewById(R.id.icon_zuire).performClick();
        assertEquals(LorvaRiaHotlistActivity.class.getName(), className(Run.started()));
        main.findViewById(R.id.icon_find).performClick();
        assertEquals(LorvaRiaFindlistActivity.class.getName(), className(Run.started()));
        main.findViewById(R.id.icon_zhuanti).performClick();
        // The topic icon switches the pager to page 3 and the must-have icon to page 1.
        assertEquals(3, LorvaRiaGameMainFragment.game_content.getCurrentItem());
        main.findViewById(R.id.icon_bibei).performClick();
        assertEquals(1, LorvaRiaGameMainFragment.game_content.getCurrentItem());
    }

    @Test
    public void hotAndFindListsAreOnePageAndReachingTheirEndAsksNothing() {
        for (Class<? extends android.app.Activity> type : java.util.Arrays.asList(LorvaRiaHotlistActivity.class, LorvaRiaFindlistActivity.class)) {
            // Each of the two lists is expected to show at least its single page.
            ListView list = Run.rows(Robolectric.buildActivity(type).setup().get(), R.id.lorvaria_base_list, 1);
            // Run.network(null) is called right before scrolling, and Run.asked must still be
            // empty after the scroll.
            Run.network(null);
            Run.scrollToEnd(list);
            // Running the main looper a second ahead lets any delayed load task run before
            // checking that no request was made.
            org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
            assertTrue(Run.asked.isEmpty());
        }
    }

    @Test
    public void aPausedRowWhoseAppIsThenInstalledShowsNoProgress() {
        ListView featured = Run.rows(main, R.id.gamemain_grid_jptj, 8);
        Run.until(() -> ((AppListItemData) featured.getAdapter().getItem(0)).getTitle() != null);
        AppListItemData app = (AppListItemData) featured.getAdapter().getItem(0);
        android.widget.Button button = (android.widget.Button) Run.row(featured, 0).findViewById(R.id.download_btn_xiazai);
        button.performClick();
        // The first tap starts the download and the button reads "暂停"; a second tap pauses it and
        // the button reads "继续".
        Run.until(() -> "暂停".equals(button.getText().toString()));
        button.performClick();
        Run.until(() -> "继续".equals(button.getText().toString()));
        assertEquals(android.view.View.VISIBLE, Run.row(featured, 0).findViewById(R.id.progress_layout).getVisibility());
        // The app is marked installed at its own version code, and the adapter is told to rebind
        // so the row is drawn again.
        Run.installed(app.getAppkey(), app.getVersioncode());
        ((android.widget.BaseAdapter) featured.getAdapter()).notifyDataSetChanged();
        android.view.View row = Run.row(featured, 0);
        assertEquals("启动", ((android.widget.Button) row.findViewById(R.id.download_btn_xiazai)).getText().toString());
        // After rebinding, the row must offer "启动" and hide the progress left over from the paused
        // download.
        assertEquals(android.view.View.GONE, row.findViewById(R.id.progress_layout).getVisibility());
    }

    @Test
    public void bannersAndCollectionImagesOpenTheirPages() {
        // Banner click listeners are set only after their data loads, so the test waits for both.
        Run.until(() -> main.findViewById(R.id.lorvaria_bannerone).hasOnClickListeners()
                && main.findViewById(R.id.lorvaria_bannerthree).hasOnClickListeners());
        main.findViewById(R.id.lorvaria_bannerone).performClick();
        Intent detail = Run.started();
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), className(detail));
        // The first banner opens app 102 and the third opens collection 900.
        assertEquals(102, ((AppListItemData) detail.getSerializableExtra("data")).getId());
        main.findViewById(R.id.lorvaria_bannerthree).performClick();
        Intent collection = Run.started();
        assertEquals(LorvaRiaCollectSubPage.class.getName(), className(collection));
        assertEquals(900, ((CollectionListItemData) collection.getSerializableExtra("data")).getAid());
    }

    @Test
    public void rankingsShowTheFirstPageAfterAnOfflineRetryAndAskForAFailedPageAgain() {
        main.findViewById(R.id.gamedogmain_game).performClick();
        // The ranking list is two fragment levels below the game page, so each child manager is
        // waited on in turn.
        Run.until(() -> Run.fragment(LorvaRiaGameMainFragment.main.getChildFragmentManager(), LorvaRiaGameListMainFragment.class) != null);
        android.support.v4.app.FragmentManager lists = Run.fragment(LorvaRiaGameMainFragment.main.getChildFragmentManager(),
                LorvaRiaGameListMainFragment.class).getChildFragmentManager();
        Run.until(() -> Run.fragment(lists, GameListTopFragment.class) != null);
        android.view.View ranking = Run.fragment(lists, GameListTopFragment.class).getView();
        Run.rows(ranking, R.id.lorvaria_ty_list_ty, 8);
        Run.offlineEndThenRetryShowsTheFirstPage(ranking, R.id.lorvaria_ty_list_ty);
        // Run.gamesPage() and 0 are handed to Run.failedNextPageIsAskedForAgain for the ranking
        // list.
        Run.failedNextPageIsAskedForAgain(ranking, R.id.lorvaria_ty_list_ty, Run.gamesPage(), 0);
    }

    @Test
    public void homeListsShowShortRepliesAsTheyComeAndFailedOnesEndTheProgress() {
        // Each pass serves one reply to every request: a one-item page, an empty body and a
        // non-JSON body.
        for (String reply : new String[]{Run.body("m=Android&a=lists&channel=game&page=1&pagesize=1"), "", "<html>"}) {
            Run.network(reply);
            MainActivity home = Robolectric.buildActivity(MainActivity.class).setup().get();
            Run.until(() -> Run.fragment(LorvaRiaGameMainFragment.main.getChildFragmentManager(), LorvaRiaBestChoseFragment.class) != null);
            android.support.v4.app.Fragment featured = Run.fragment(LorvaRiaGameMainFragment.main.getChildFragmentManager(), LorvaRiaBestChoseFragment.class);
            // At least four requests are waited on, as many as there are home grids checked below.
            Run.until(() -> Run.asked.size() >= 4);
            Run.until(() -> Run.progress(featured).getVisibility() == android.view.View.GONE);
            // Only the JSON reply starts with "{", and each of the four grids must then hold
            // exactly its one item.
            if (reply.startsWith("{")) {
                for (int id : new int[]{R.id.gamemain_grid_jptj, R.id.gamemain_grid_xxyx, R.id.gamemain_grid_rmwy, R.id.gamemain_grid_yyrj}) {
                    Run.until(() -> ((ListView) home.findViewById(id)).getAdapter().getCount() == 1);
                }
            }
        }
    }

    @Test
    public void aRecreatedMainScreenHoldsEachPageOnce() {
        main.findViewById(R.id.tab_single).performClick();
        Run.until(() -> Run.fragment(main.getSupportFragmentManager(), LorvaRiaSingerGamelistFragment.class) != null);
        controller.recreate();
        MainActivity again = controller.get();
        again.findViewById(R.id.tab_single).performClick();
        // Running pending transactions lets the fragments added by the click exist before they are
        // counted.
        again.getSupportFragmentManager().executePendingTransactions();
        java.util.List<android.support.v4.app.Fragment> pages = new java.util.ArrayList<>();
        for (android.support.v4.app.Fragment page : again.getSupportFragmentManager().getFragments()) {
            if (page instanceof LorvaRiaSingerGamelistFragment) {
                pages.add(page);
                pages.addAll(page.getChildFragmentManager().getFragments());
            }
        }
        // Drops any null entries listed by the fragment managers so only real fragments are
        // counted.
        pages.removeIf(page -> page == null);
        // Two means one list page plus one child, with no copy left over from before the recreate.
        assertEquals(2, pages.size());
    }

    @Test
    public void rankingsAreNumberedAndPaged() {
        main.findViewById(R.id.gamedogmain_game).performClick();
        ListView ranking = Run.rows(main, R.id.lorvaria_ty_list_ty, 8);
        // Ranking rows are numbered from "1", and scrolling to the end is expected to double the
        // rows from eight to sixteen.
        assertEquals("1", ((TextView) Run.row(ranking, 0).findViewById(R.id.top_txt)).getText().toString());
        Run.scrollToEnd(ranking);
        Run.rows(main, R.id.lorvaria_ty_list_ty, 16);
    }
}
