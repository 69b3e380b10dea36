/*
 * Robolectric tests for the manager tab cover installed apps, the update list and its ignored
 * updates, and the downloads page. Others cover package broadcasts, the feedback screen and
 * push-message clicks. Before each test, setup waits for the start's own update check, then
 * installs three packages (two at version 5, one at 99). It also clears static state that screens
 * read. The manager helper builds MainActivity, opens the manager tab and clicks one of its
 * labels, which picks the pager page. Checks and planted records go through xUtils DbUtils on the
 * ContentDB.DNNAME database, and downloads through DownloadService's shared DownloadManager.
 */
package cn.lorvaria;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.http.HttpHandler.State;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import cn.lorvaria.activity.DownloadManagerActivity;
import cn.lorvaria.activity.FeedBackActivity;
import cn.lorvaria.activity.LorvaRiaAppDetailActivity;
import cn.lorvaria.activity.LorvaRiaIgnrUpdateActivity;
import cn.lorvaria.activity.LorvaRiaUpdateActivity;
import cn.lorvaria.activity.NewsDetailActivity;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.data.IgnoreUpdateData;
import cn.lorvaria.download.DownloadInfo;
import cn.lorvaria.download.DownloadManager;
import cn.lorvaria.download.DownloadService;
import cn.lorvaria.fragment.LorvaRiaManagerFragment;
import cn.lorvaria.market.MainActivity;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.market.R;
import cn.lorvaria.sqlite.ContentDB;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ManagerTest {
    /**
     * Robolectric's application context, shared by the DbUtils, DownloadService and broadcast
     * calls below.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void installOlderVersions() {
        // The start's own update check (nothing installed yet) lands first.
        MainApplication.updateAppList = null;
        Run.until(() -> MainApplication.updateAppList != null);
        // Update tests expect exactly two update rows, from ids 2001 and 2002; app2003 is
        // installed at version 99 as well.
        Run.installed("cn.example.app2001", 5);
        Run.installed("cn.example.app2002", 5);
        Run.installed("cn.example.app2003", 99);
        // Cleared again so no screen gets the list from the check made before these packages
        // existed.
        MainApplication.updateAppList = null;
        // The update screen keeps its rows in static lists; a new start begins without them.
        LorvaRiaUpdateActivity.rowDataList.clear();
        LorvaRiaUpdateActivity.ignoreDataList.clear();
    }

    /**
     * label is a view id in the manager fragment (install, update or downloading), and clicking it
     * switches the pager to that page.
     */
    private MainActivity manager(int label) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_manager).performClick();
        // The static main field may still point at a fragment from an earlier MainActivity, so the
        // wait also requires that it belongs to this one and has a view.
        Run.until(() -> LorvaRiaManagerFragment.main != null && LorvaRiaManagerFragment.main.getActivity() == main
                && LorvaRiaManagerFragment.main.getView() != null);
        LorvaRiaManagerFragment.main.getView().findViewById(label).performClick();
        return main;
    }

    private static View managerView() {
        // Valid only after manager() has run, since it reads the static fragment field.
        return LorvaRiaManagerFragment.main.getView();
    }

    private static String text(View row, int id) {
        // Casts to TextView, so an absent id or another view type fails with an exception.
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void installedAppsAreListedAndUninstallSendsTheIntent() {
        manager(R.id.install);
        // The install label shows pager page 0, listing the three packages installed before the
        // test.
        assertEquals(0, LorvaRiaManagerFragment.vp_gift.getCurrentItem());
        ListView installed = Run.rows(managerView(), R.id.app_list_view, 3);
        View row = Run.row(installed, 0);
        row.findViewById(R.id.uninstall_app_btn).performClick();
        // The row's uninstall button must start ACTION_DELETE with a package: URI.
        Intent uninstall = Run.started();
        assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
        assertEquals("package", uninstall.getData().getScheme());
    }

    @Test
    public void updatesListOnlyNewerInstalledAppsAndARowDownloadsItsUpdate() {
        manager(R.id.update);
        // The update label shows page 1; exactly two of the installed apps have a newer version.
        assertEquals(1, LorvaRiaManagerFragment.vp_gift.getCurrentItem());
        ListView updates = Run.rows(managerView(), R.id.update_list_view, 2);
        assertEquals(2, updates.getAdapter().getCount());
        // The total-size text must be filled in once the update list has loaded.
        assertTrue(text(managerView(), R.id.total_size).length() > 0);
        Button button = (Button) Run.row(updates, 0).findViewById(R.id.update_app_btn);
        button.performClick();
        // Row order is not fixed, so either update's id may be the one whose download was queued.
        Run.until(() -> DownloadService.getDownloadManager(app).getDownloadInfoByid(2001) != null
                || DownloadService.getDownloadManager(app).getDownloadInfoByid(2002) != null);
        // Tapping a row outside its button opens the app detail screen.
        updates.performItemClick(Run.row(updates, 1), 1, 1);
        assertEquals(LorvaRiaAppDetailActivity.class.getName(), Run.started().getComponent().getClassName());
    }

    @Test
    public void aBadOrFailedUpdateCheckEndsItsProgressAndATapOnTheErrorViewAsksAgain() {
        // "<html>" is a reply the app cannot read as an update list; online keeps the working
        // queue for later.
        com.android.volley.RequestQueue online = Run.network("<html>");
        manager(R.id.update);
        Fragment bad = Run.fragment(LorvaRiaManagerFragment.main.getChildFragmentManager(), LorvaRiaUpdateActivity.class);
        // Waits until the check was really asked for before waiting for its spinner to go away.
        Run.until(() -> Run.asked.size() > 0);
        // Run.progress reads BaseFragment's private progress spinner by reflection; it must end
        // hidden even on an unreadable answer.
        Run.until(() -> Run.progress(bad).getVisibility() == View.GONE);
        // The second round fails like a dropped connection, which must show the error view and
        // also hide the spinner.
        Run.network("");
        manager(R.id.update);
        Fragment failed = Run.fragment(LorvaRiaManagerFragment.main.getChildFragmentManager(), LorvaRiaUpdateActivity.class);
        View error = failed.getView().findViewById(R.id.public_baseactivity_error_include);
        Run.until(() -> error.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, Run.progress(failed).getVisibility());
        // With the working queue back, a tap on the error view asks again and fills both update
        // rows.
        MainApplication.queue = online;
        error.performClick();
        Run.rows(failed.getView(), R.id.update_list_view, 2);
    }

    @Test
    public void downloadsPageKeepsAnUpdateWhoseVersionAnotherAppHas() {
        // Another package is installed at version 11, the same version code the app2001 update has
        // in the ignore test below.
        Run.installed("cn.example.other", 11);
        DownloadManagerActivity.rowDataList.clear();
        manager(R.id.downloading);
        // The downloads page must build two rows even so, both on opening and when update()
        // rebuilds the cleared static list.
        Run.until(() -> DownloadManagerActivity.rowDataList.size() == 2);
        DownloadManagerActivity.rowDataList.clear();
        DownloadManagerActivity.downloadactivity.update();
        Run.until(() -> DownloadManagerActivity.rowDataList.size() == 2);
    }

    @Test
    public void anIgnoredUpdateMovesToTheIgnoredListAndComesBack() throws Exception {
        manager(R.id.update);
        ListView updates = Run.rows(managerView(), R.id.update_list_view, 2);
        View row = Run.row(updates, 0);
        // The flag opens the row's menu. The row is fetched again because the click makes the list
        // bind it anew.
        row.findViewById(R.id.imageflag).performClick();
        row = Run.row(updates, 0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.update_menu).getVisibility());
        // Choosing ignore drops the row from the update list at once and saves one
        // IgnoreUpdateData record.
        row.findViewById(R.id.rel_hulue).performClick();
        assertEquals(1, updates.getAdapter().getCount());
        DbUtils db = DbUtils.create(app, ContentDB.DNNAME);
        // The read may throw while the record is still being written, so a failure counts as not
        // yet and the wait goes on.
        Run.until(() -> {
            try {
                return db.findAll(IgnoreUpdateData.class).size() == 1;
            } catch (Exception e) {
                return false;
            }
        });
        Activity ignored = Robolectric.buildActivity(LorvaRiaIgnrUpdateActivity.class).setup().get();
        ListView list = Run.rows(ignored, R.id.ignored_list_view, 1);
        list.performItemClick(Run.row(list, 0), 0, 0);
        // Cancelling the ignore must empty the table and bring the update list back to two rows.
        Run.row(list, 0).findViewById(R.id.cancel_ignore_btn).performClick();
        Run.until(() -> {
            try {
                return db.findAll(IgnoreUpdateData.class).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        Run.until(() -> LorvaRiaUpdateActivity.rowDataList.size() == 2);
    }

    @Test
    public void ignoringANewerVersionReplacesTheOlderIgnore() throws Exception {
        DbUtils db = DbUtils.create(app, ContentDB.DNNAME);
        // An ignore of app2001 at version 5 is planted first; ignoring its newer update must
        // replace it.
        db.saveBindingId(new IgnoreUpdateData(5, "cn.example.app2001"));
        manager(R.id.update);
        ListView updates = Run.rows(managerView(), R.id.update_list_view, 2);
        String title = "cn.example.app2001";
        // Row order is not fixed, so the app2001 row is picked by its shown name, which here is
        // the package name.
        int row = title.equals(text(Run.row(updates, 0), R.id.app_name_text)) ? 0 : 1;
        Run.row(updates, row).findViewById(R.id.imageflag).performClick();
        View shown = Run.row(updates, row);
        assertEquals(title, text(shown, R.id.app_name_text));
        shown.findViewById(R.id.rel_hulue).performClick();
        Run.until(() -> {
            try {
                // The stored version code must become 11, the update's version, with just one
                // record left.
                return db.findAll(IgnoreUpdateData.class).get(0).getVersioncode() == 11;
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(1, db.findAll(IgnoreUpdateData.class).size());
    }

    @Test
    public void downloadsPageSortsTasksIntoDownloadingAndFinished() throws Exception {
        DownloadManager downloads = DownloadService.getDownloadManager(app);
        AppListItemData finished = Run.app(105);
        AppListItemData stopped = Run.app(106);
        // The first task runs to SUCCESS before the second starts, so one task ends finished and
        // the other stopped.
        downloads.addNewDownload(finished.getWlink(), finished.getTitle(), MainApplication.downPath + finished.getTitle() + ".apk",
                true, false, null, finished.getDid(), finished);
        Run.until(() -> downloads.getDownloadInfoByid(finished.getDid()).getState() == State.SUCCESS);
        downloads.addNewDownload(stopped.getWlink(), stopped.getTitle(), MainApplication.downPath + stopped.getTitle() + ".apk",
                true, false, null, stopped.getDid(), stopped);
        // Waits until bytes reach the file so the stop hits a transfer that has begun.
        Run.until(() -> new File(MainApplication.downPath + stopped.getTitle() + ".apk").length() > 0);
        downloads.stopDownload(downloads.getDownloadInfoByid(stopped.getDid()));

        manager(R.id.downloading);
        // Four rows: the 正在下载 header, the stopped task, the 已完成 header, then the finished task.
        ListView list = Run.rows(managerView(), R.id.lorvaria_base_list, 4);
        assertEquals("正在下载", text(Run.row(list, 0), R.id.text));
        assertEquals(stopped.getTitle(), text(Run.row(list, 1), R.id.lorvaria_downing_appname));
        assertEquals("已完成", text(Run.row(list, 2), R.id.text));
        assertEquals(finished.getTitle(), text(Run.row(list, 3), R.id.lorvaria_downing_appname));

        // The stopped row's button resumes it to SUCCESS; the finished row's button then starts an
        // install for a content URI.
        Run.row(list, 1).findViewById(R.id.download_btn_xiazai).performClick();
        Run.until(() -> downloads.getDownloadInfoByid(stopped.getDid()).getState() == State.SUCCESS);
        Run.row(list, 3).findViewById(R.id.download_btn_xiazai).performClick();
        assertEquals("content", Run.started().getData().getScheme());
    }

    @Test
    public void downloadsPageShowsRecordsTheManagerDoesNotHold() throws Exception {
        // Records are written straight to the database, not through the download manager, which
        // therefore does not hold them.
        DbUtils db = DbUtils.create(app, ContentDB.DNNAME);
        for (State state : new State[]{State.SUCCESS, State.CANCELLED}) {
            DownloadInfo record = new DownloadInfo();
            // Each state has its own ordinal, so each record gets its own did, and the state's
            // name goes into its file name.
            record.setDid(2011 + state.ordinal());
            record.setFileName("旧记录" + state);
            record.setState(state);
            db.saveBindingId(record);
            File apk = new File(MainApplication.downPath + record.getFileName() + ".apk");
            // Creates the download folder if absent; each record gets a one-byte apk so its file
            // exists.
            apk.getParentFile().mkdirs();
            java.nio.file.Files.write(apk.toPath(), new byte[]{1});
        }
        manager(R.id.downloading);
        ListView list = Run.rows(managerView(), R.id.lorvaria_base_list, 4);
        // The cancelled record shows under the downloading header at row 1, and the successful one
        // under finished at row 3.
        assertEquals("旧记录" + State.CANCELLED, text(Run.row(list, 1), R.id.lorvaria_downing_appname));
        assertEquals("旧记录" + State.SUCCESS, text(Run.row(list, 3), R.id.lorvaria_downing_appname));
    }

    @Test
    public void finishedRowsWhoseFileIsGoneLeaveTheList() throws Exception {
        DownloadManager downloads = DownloadService.getDownloadManager(app);
        AppListItemData gone = Run.app(105);
        AppListItemData kept = Run.app(106);
        for (AppListItemData finished : new AppListItemData[]{gone, kept}) {
            downloads.addNewDownload(finished.getWlink(), finished.getTitle(), MainApplication.downPath + finished.getTitle() + ".apk",
                    true, false, null, finished.getDid(), finished);
            Run.until(() -> downloads.getDownloadInfoByid(finished.getDid()).getState() == State.SUCCESS);
        }
        // gone's file is deleted and an older version of it is installed. The page must then list
        // three rows, with kept's row at index 2.
        new File(MainApplication.downPath + gone.getTitle() + ".apk").delete();
        Run.installed(gone.getAppkey(), gone.getVersioncode() - 1);
        manager(R.id.downloading);
        ListView list = Run.rows(managerView(), R.id.lorvaria_base_list, 3);
        Run.until(() -> list.getAdapter().getCount() == 3);
        assertEquals(kept.getTitle(), text(Run.row(list, 2), R.id.lorvaria_downing_appname));

        // Once kept is also marked cancelled and its file deleted, a tap on its button must drop
        // it, leaving two rows.
        downloads.getDownloadInfoByid(kept.getDid()).setState(State.CANCELLED);
        new File(MainApplication.downPath + kept.getTitle() + ".apk").delete();
        Run.row(list, 2).findViewById(R.id.download_btn_xiazai).performClick();
        Run.until(() -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void packageEventsRefreshTheLists() {
        Context context = app;
        manager(R.id.install);
        ListView installed = Run.rows(managerView(), R.id.app_list_view, 3);
        // The new package is installed in the shadow package manager before the broadcast
        // announces it.
        Run.installed("cn.example.app2010", 1);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:cn.example.app2010")));
        // Switching to the update page and back must show the fourth installed app.
        LorvaRiaManagerFragment.main.getView().findViewById(R.id.update).performClick();
        LorvaRiaManagerFragment.main.getView().findViewById(R.id.install).performClick();
        Run.rows(managerView(), R.id.app_list_view, 4);
    }

    @Test
    public void feedbackShowsTheWelcomeAndListsASentMessage() {
        Activity page = Robolectric.buildActivity(FeedBackActivity.class).setup().get();
        ListView replies = (ListView) page.findViewById(R.id.umeng_fb_reply_list);
        // Before anything is sent, the list holds only the welcome reply, whose text starts with
        // 你好.
        assertEquals(1, replies.getAdapter().getCount());
        assertTrue(text(Run.row(replies, 0), R.id.umeng_fb_reply_content).startsWith("你好"));
        // Sending with an empty input must only show a toast asking for content.
        page.findViewById(R.id.umeng_fb_send).performClick();
        assertEquals("请输入内容！", ShadowToast.getTextOfLatestToast());
        // The input is taken as the first child of the send button's parent.
        EditText input = (EditText) ((android.view.ViewGroup) page.findViewById(R.id.umeng_fb_send).getParent()).getChildAt(0);
        input.setText("希望增加更多单机游戏");
        page.findViewById(R.id.umeng_fb_send).performClick();
        assertEquals(2, replies.getAdapter().getCount());
        assertEquals("希望增加更多单机游戏", text(Run.row(replies, 1), R.id.umeng_fb_reply_content));
    }

    @Test
    public void pushClickDownloadsTheAppOrOpensTheArticle() {
        UMessage download = new UMessage();
        // A status 2 message carries an app aid, and clicking it starts MainActivity and creates
        // download task 2007.
        download.custom = "{\"status\":2,\"data\":{\"aid\":\"107\",\"url\":\"\",\"litpic\":\"\",\"name\":\"n\",\"token\":\"t\"}}";
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, download);
        assertEquals(MainActivity.class.getName(), Run.started().getComponent().getClassName());
        DownloadInfo info = DownloadService.getDownloadManager(app).getDownloadInfoByid(2007);
        assertTrue(info != null);

        UMessage article = new UMessage();
        // A status 1 message opens NewsDetailActivity with the data's aid passed as a string
        // extra.
        article.custom = "{\"status\":1,\"data\":{\"aid\":\"5000\",\"url\":\"\",\"litpic\":\"p\",\"name\":\"攻略\",\"token\":\"t\"}}";
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, article);
        Intent news = Run.started();
        assertEquals(NewsDetailActivity.class.getName(), news.getComponent().getClassName());
        assertEquals("5000", news.getStringExtra("aid"));

        UMessage unreadable = new UMessage();
        // A message without data is handled without the test failing; nothing is asserted about
        // it.
        unreadable.custom = "{\"status\":2}";
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, unreadable);
        // With every answer unreadable, the download push asks exactly once, and a second of
        // looper time later no activity has started.
        Run.network("<html>");
        PushAgent.getInstance(app).getNotificationClickHandler().dealWithCustomAction(app, download);
        Run.until(() -> Run.asked.size() == 1);
        org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(null, org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
