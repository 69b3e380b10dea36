package cn.lorvaria;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NetworkResponse;
import com.android.volley.NoConnectionError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.NoCache;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import cn.lorvaria.market.MainApplication;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Test helpers: run the main looper while the server answers, and read what a screen shows. */
public class Run {
    /** Runs the main looper (and its clock) until the condition holds, for up to 15 s of real time. */
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Runs the main looper for half a second of real time, for answers already on their way. */
    public static void settle() {
        long end = System.currentTimeMillis() + 500;
        until(() -> System.currentTimeMillis() > end);
    }

    /**
     * Reaches the end of the list, and its scroll state changes again while the next page loads: that
     * page is asked for once, and the list holds at least rowsAfter rows.
     */
    public static void nextPageIsAskedForOnce(View root, int listId, int rowsAfter) {
        ListView list = rows(root, listId, 1);
        network(null);
        scrollToEnd(list);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        rows(root, listId, rowsAfter);
        settle();
        org.junit.Assert.assertEquals(1, asked.size());
    }

    /** The URLs the app's request queue was asked for since network() swapped it in. */
    public static final List<String> asked = new java.util.concurrent.CopyOnWriteArrayList<>();

    /**
     * Swaps the app's request queue for one that notes each URL in asked and then asks the server
     * (reply null), fails as a dropped connection does (reply "") or answers with the reply. Gives
     * back the queue it replaced.
     */
    public static RequestQueue network(String reply) {
        RequestQueue before = MainApplication.queue;
        asked.clear();
        MainApplication.queue = new RequestQueue(new NoCache(), new BasicNetwork(new HurlStack()) {
            @Override
            public NetworkResponse performRequest(Request<?> request) throws VolleyError {
                asked.add(request.getUrl());
                if (reply == null) {
                    return super.performRequest(request);
                }
                if (reply.isEmpty()) {
                    throw new NoConnectionError();
                }
                return new NetworkResponse(reply.getBytes(java.nio.charset.StandardCharsets.UTF_8));
            }
        });
        MainApplication.queue.start();
        return before;
    }

    /** What the server answers to the query. */
    public static String body(String query) {
        try (java.io.InputStream in = new java.net.URL("http://zhushouapi.appmarket.example/index.php?" + query).openStream()) {
            return new String(in.readAllBytes(), "UTF-8");
        } catch (java.io.IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** A page of eight games that says a next page follows. */
    public static String gamesPage() {
        return body("m=Android&a=lists&channel=game&page=1&pagesize=8");
    }

    /** Reaches the end of the list offline, then taps the error view online: the first page shows again. */
    public static void offlineEndThenRetryShowsTheFirstPage(View root, int listId) {
        ListView list = rows(root, listId, 1);
        String first = ((cn.lorvaria.data.AppListItemData) list.getAdapter().getItem(0)).getTitle();
        android.net.ConnectivityManager cm = (android.net.ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = cm.getActiveNetworkInfo();
        shadowOf(cm).setActiveNetworkInfo(null);
        scrollToEnd(list);
        shadowOf(cm).setActiveNetworkInfo(online);
        root.findViewById(cn.lorvaria.market.R.id.public_baseactivity_error_include).performClick();
        until(() -> list.getVisibility() == View.VISIBLE);
        org.junit.Assert.assertEquals(first, ((cn.lorvaria.data.AppListItemData) list.getAdapter().getItem(0)).getTitle());
    }

    /** An app item as the server's app view gives it (what a banner or a push opens). */
    public static cn.lorvaria.data.AppListItemData app(int aid) {
        return new com.google.gson.Gson().fromJson(body("m=Android&a=view&aid=" + aid), cn.lorvaria.data.AppListItemData.class);
    }

    /**
     * With every page answered by page (one that says a next page follows), reaches the end of the list
     * while its next page fails, then again: the same page is asked for, it comes, and the list keeps
     * footers (0, or 1 where the footer stays while pages follow). Then, while one more page loads, a
     * tap on the loading footer opens nothing.
     */
    public static void failedNextPageIsAskedForAgain(View root, int listId, String page, int footers) {
        ListView list = rows(root, listId, 1);
        int shown = list.getAdapter().getCount() - list.getFooterViewsCount();
        network("");
        scrollToEnd(list);
        until(() -> !asked.isEmpty());
        settle();
        String failed = asked.get(0);
        network(page);
        scrollToEnd(list);
        rows(root, listId, shown + 1);
        org.junit.Assert.assertEquals(failed, asked.get(0));
        org.junit.Assert.assertEquals(footers, list.getFooterViewsCount());
        scrollToEnd(list);
        if (list.getFooterViewsCount() > 0) {
            while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
            }
            list.performItemClick(null, list.getCount() - 1, list.getAdapter().getItemId(list.getCount() - 1));
            org.junit.Assert.assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        }
    }

    /** A Cyan listener that hands the answer to a lambda. */
    public static class Answer<T> implements com.sohu.cyan.android.sdk.http.CyanRequestListener<T> {
        private final java.util.function.Consumer<T> onAnswer;

        public Answer(java.util.function.Consumer<T> onAnswer) {
            this.onAnswer = onAnswer;
        }

        @Override
        public void onRequestSucceeded(T resp) {
            onAnswer.accept(resp);
        }

        @Override
        public void onRequestFailed(com.sohu.cyan.android.sdk.exception.CyanException e) {
            throw new AssertionError(e.error_msg);
        }
    }

    /** Installs a package as the device would have it. */
    public static void installed(String packageName, int versionCode) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** The loading spinner that a page of the app's base fragment shows over the screen. */
    public static View progress(android.support.v4.app.Fragment page) {
        try {
            java.lang.reflect.Field progress = cn.lorvaria.fragment.BaseFragment.class.getDeclaredField("progress");
            progress.setAccessible(true);
            return (View) progress.get(page);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** The shown page of the given type that the manager holds, or null. */
    public static android.support.v4.app.Fragment fragment(android.support.v4.app.FragmentManager manager, Class<?> type) {
        manager.executePendingTransactions();
        for (android.support.v4.app.Fragment f : manager.getFragments()) {
            if (type.isInstance(f) && f.getView() != null && !f.isHidden()) {
                return f;
            }
        }
        return null;
    }

    /** The next activity the app started, waiting for it while the looper runs. */
    public static Intent started() {
        until(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Waits until the list (found under root) holds at least count rows that are not footers. */
    public static ListView rows(View root, int listId, int count) {
        until(() -> {
            ListView list = (ListView) root.findViewById(listId);
            return list != null && list.getAdapter() != null
                    && list.getAdapter().getCount() - list.getFooterViewsCount() >= count;
        });
        return (ListView) root.findViewById(listId);
    }

    public static ListView rows(Activity activity, int listId, int count) {
        return rows(activity.getWindow().getDecorView(), listId, count);
    }

    /** The laid-out row view of position in the list. */
    public static View row(ListView list, int position) {
        list.setSelection(position);
        list.requestLayout();
        shadowOf(Looper.getMainLooper()).idle();
        until(() -> list.getChildCount() > 0 && list.getFirstVisiblePosition() <= position
                && list.getLastVisiblePosition() >= position);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** Scrolls the list to its last row and lets it settle, as a user reaching the end does. */
    public static void scrollToEnd(ListView list) {
        row(list, list.getCount() - 1);
        AbsListView.OnScrollListener listener = shadowOf(list).getOnScrollListener();
        listener.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The texts of the visible TextViews under the view, in layout order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
