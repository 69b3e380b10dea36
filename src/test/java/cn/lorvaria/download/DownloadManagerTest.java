/*
 * Robolectric tests of the download manager against the local market server: a new download, a
 * stopped and resumed one, removal, a failing link, the favourites store, and start-ad storage.
 * Each task is added through the shared manager with a test app record and looked up again by its
 * did, while Events records what a screen's callback would get. Results are checked on the task's
 * state, on the saved file's length against MarketServer.APK_SIZE, and on the download rows read
 * back from the database.
 */
package cn.lorvaria.download;

import android.app.Application;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler.State;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import cn.lorvaria.Run;
import cn.lorvaria.data.AdverData;
import cn.lorvaria.data.AppListItemData;
import cn.lorvaria.market.MainApplication;
import cn.lorvaria.sqlite.AddDataDao;
import cn.lorvaria.sqlite.ContentDB;
import marketserver.MarketServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The service's shared manager, so tasks added here are the ones later looked up by id.
     */
    private final DownloadManager manager = DownloadService.getDownloadManager(app);

    /**
     * Title, package and link all come from did; for did 2001 the saved file is app2001.apk under
     * the download path.
     */
    static AppListItemData app(int did) {
        AppListItemData data = new AppListItemData();
        data.setDid(did);
        data.setTitle("app" + did);
        data.setAppkey("cn.example.app" + did);
        data.setWlink("http://down.appmarket.example/apk/app" + did + ".apk");
        return data;
    }

    /** Records the events a screen's callback gets. */
    static class Events extends RequestCallBack<File> {
        final List<String> seen = new ArrayList<>();
        /**
         * The last failure message; onFailure adds nothing to seen, so the failure test waits on
         * this field instead.
         */
        String failure;

        @Override public void onWait() { seen.add("wait"); }
        @Override public void onStart() { seen.add("start"); }
        @Override public void onCancelled() { seen.add("cancelled"); }
        @Override public void onLoading(long total, long current, boolean up) { seen.add("loading"); }
        @Override public void onSuccess(ResponseInfo<File> info) { seen.add("success"); }
        @Override public void onFailure(HttpException e, String msg) { failure = msg; }
    }

    /**
     * Returns the manager's own info object for the did, so later state checks see the manager's
     * updates.
     */
    private DownloadInfo add(AppListItemData data, RequestCallBack<File> events) throws Exception {
        String target = MainApplication.downPath + data.getTitle() + ".apk";
        manager.addNewDownload(data.getWlink(), data.getTitle(), target, true, false, events, data.getDid(), data);
        return manager.getDownloadInfoByid(data.getDid());
    }

    /**
     * Reads the rows straight from the download database, apart from the manager's in-memory list.
     */
    private List<DownloadInfo> stored() throws Exception {
        return DbUtils.create(app, ContentDB.DNNAME).findAll(DownloadInfo.class);
    }

    @Test
    public void newDownloadEndsInSuccessWithFileAndRow() throws Exception {
        Events events = new Events();
        DownloadInfo info = add(app(2001), events);
        Run.until(() -> events.seen.contains("success"));
        assertEquals(State.SUCCESS, info.getState());
        assertEquals(MarketServer.APK_SIZE, new File(info.getFileSavePath()).length());
        assertTrue(events.seen.containsAll(java.util.Arrays.asList("wait", "start", "loading")));
        assertEquals(State.SUCCESS, stored().get(0).getState());
        assertEquals("cn.example.app2001", stored().get(0).getAppkey());
    }

    @Test
    public void stoppedDownloadResumesTheSameFileWithRange() throws Exception {
        Events events = new Events() {
            @Override
            public void onLoading(long total, long current, boolean up) {
                super.onLoading(total, current, up);
                // The stop fires only on the first loading event, when loading is the last entry
                // and nothing is cancelled yet; later events do not stop the task again.
                if (seen.indexOf("loading") == seen.size() - 1 && !seen.contains("cancelled")) {
                    try {
                        manager.stopDownload(manager.getDownloadInfoByid(2002));
                    } catch (Exception e) {
                        throw new RuntimeException(e);
                    }
                }
            }
        };
        DownloadInfo info = add(app(2002), events);
        Run.until(() -> events.seen.contains("cancelled"));
        assertEquals(State.CANCELLED, info.getState());
        assertEquals(State.CANCELLED, stored().get(0).getState());
        // The partial file must lie strictly between empty and full size, which proves bytes were
        // written before the stop.
        long partial = new File(info.getFileSavePath()).length();
        assertTrue(partial > 0 && partial < MarketServer.APK_SIZE);

        // The server's count of range answers is read before the resume, so exactly one more
        // proves the resume asked for the remaining bytes.
        int ranges = MarketServer.partialAnswers;
        Events resumed = new Events();
        manager.resumeDownload(info, resumed);
        Run.until(() -> resumed.seen.contains("success"));
        assertEquals(ranges + 1, MarketServer.partialAnswers);
        assertEquals(MarketServer.APK_SIZE, new File(info.getFileSavePath()).length());
        // Resuming must keep the same info object under the id and not register a new one.
        assertSame(info, manager.getDownloadInfoByid(2002));
    }

    @Test
    public void removeDeletesTheTaskAndItsRow() throws Exception {
        Events events = new Events();
        DownloadInfo info = add(app(2003), events);
        // Removing right after adding must drop both the task in the manager and its database row.
        manager.removeDownload(info);
        assertNull(manager.getDownloadInfoByid(2003));
        assertTrue(stored().isEmpty());
    }

    @Test
    public void failureReachesOnFailureWithAMessage() throws Exception {
        Events events = new Events();
        AppListItemData missing = app(2004);
        // The server does not serve this path, so the message must carry the 404 status and the
        // task must end in FAILURE.
        missing.setWlink("http://down.appmarket.example/nothing-here");
        DownloadInfo info = add(missing, events);
        Run.until(() -> events.failure != null);
        assertTrue(events.failure, events.failure.contains("404"));
        assertEquals(State.FAILURE, info.getState());
    }

    @Test
    public void favouritesAreSavedFoundAndRemoved() throws Exception {
        // Favourites are looked up by app record: not saved, then saved, then removed again.
        AppListItemData data = app(2005);
        assertFalse(manager.isSave(data));
        manager.saveAppdata(data);
        assertTrue(manager.isSave(data));
        manager.removeAppdata(data);
        assertFalse(manager.isSave(data));
    }

    @Test
    public void startAdKeepsTheStatusItIsGiven() {
        AdverData ad = new AdverData();
        ad.setLitpic("http://img.appmarket.example/images/x.png");
        ad.setStatus(1);
        AddDataDao dao = new AddDataDao(app);
        // The ad's own status is 1, but it is saved with 2, and reading it back by its image URL
        // must give that 2.
        dao.saveAdverData(ad, 2);
        assertEquals(2, dao.getCollectList("http://img.appmarket.example/images/x.png").get(0).getStatus());
    }
}
