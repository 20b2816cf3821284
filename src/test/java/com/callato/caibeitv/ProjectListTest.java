/*
 * Covers the project list screen against a stub server started fresh for each test. The tests
 * cover paging with pull gestures, the empty category, sorting, the two-level category popup,
 * titles, the kept layout choice, footprint mode and search. The helpers reach private state by
 * reflection: mShowData for loaded rows and the popup fields. Most steps wait with await, because
 * replies only land when the main looper runs.
 */
package com.callato.caibeitv;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.callato.caibeitv.activity.ProjectListActivity;
import com.callato.caibeitv.activity.ProjectSearchActivity;
import com.callato.caibeitv.entity.StudiesBean;
import com.callato.caibeitv.extra.pulltorefresh.library.PullToRefreshBase;
import com.scyd.caibeitv.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;

import stub.StubServer;

import static com.callato.caibeitv.AppStart.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProjectListTest {
    private StubServer server;

    @Before
    public void setUp() {
        server = AppStart.serve();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static Object field(Object owner, String name) throws Exception {
        // getDeclaredField looks only at the runtime class itself, not its superclasses.
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @SuppressWarnings("unchecked")
    private static List<StudiesBean> rows(ProjectListActivity activity) throws Exception {
        // Counts loaded data rather than laid-out rows, so it works while rows are off screen.
        return (List<StudiesBean>) field(activity, "mShowData");
    }

    private static RecyclerView list(ProjectListActivity activity) {
        return ((PullToRefreshBase<RecyclerView>) activity.findViewById(R.id.prrv_content)).getRefreshableView();
    }

    /** Opens the list as ProjectListActivity.launch does and waits for the first page. */
    private static ProjectListActivity open(boolean footPrint, String title, String category, int rows) throws Exception {
        // The extra keys must be the ones ProjectListActivity reads; a null title or category goes
        // in as a null extra.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProjectListActivity.class)
                .putExtra("isFootPrint", footPrint).putExtra("title", title).putExtra("categoryId", category);
        ProjectListActivity activity = Robolectric.buildActivity(ProjectListActivity.class, intent).setup().get();
        // With rows at 0 the wait can pass before any reply, which is why the empty-category case
        // then waits for the no-data view.
        await(() -> rows(activity).size() == rows);
        return activity;
    }

    private static void pull(ProjectListActivity activity, float fromY, float toY) {
        View view = activity.findViewById(R.id.prrv_content);
        // Sends down, two moves and up, 10 ms apart, at x 100. Going from 700 to 100 drags upward
        // through 400 and pulls from the end, while 100 to 700 pulls from the start.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, fromY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 100, (fromY + toY) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 100, toY, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, 100, toY, 0));
    }

    /** Lays out the popup's content and clicks the row at the position in the given list. */
    private static void clickRow(PopupWindow popup, int listId, int position, int viewId) {
        View content = popup.getContentView();
        // Measuring and laying out the content at 480 by 800 makes the RecyclerView create its row
        // views before one is picked. getChildAt counts laid-out children, which match adapter
        // positions only while all rows fit unscrolled; a viewId of 0 clicks the row itself.
        content.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        content.layout(0, 0, 480, 800);
        View row = ((RecyclerView) content.findViewById(listId)).getChildAt(position);
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
    }

    @Test
    public void browsesPagesAndShowsNoDataForAnEmptyCategory() throws Exception {
        ProjectListActivity activity = open(false, null, null, 10);
        assertEquals("学习项目", ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(PullToRefreshBase.Mode.BOTH, ((PullToRefreshBase<?>) activity.findViewById(R.id.prrv_content)).getMode());

        PullToRefreshBase<?> refresh = activity.findViewById(R.id.prrv_content);
        // Each pull from the end loads one more page: 20 rows, then 25 when the short last page
        // comes. A third pull finds nothing more and the mode drops to PULL_FROM_START; 0 stands
        // for that last step, where the count stays 25.
        for (int expected : new int[]{20, 25, 0}) {
            RecyclerView list = list(activity);
            // The pull only counts at the bottom, so the last row is scrolled to and the wait
            // lasts until the list can go no further down.
            list.scrollToPosition(rows(activity).size() - 1);
            await(() -> !list.canScrollVertically(1));
            pull(activity, 700, 100);
            await(() -> expected == 0 ? refresh.getMode() == PullToRefreshBase.Mode.PULL_FROM_START
                    : rows(activity).size() == expected);
        }
        assertEquals(25, rows(activity).size());
        assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, refresh.getMode());
        list(activity).scrollToPosition(0);
        await(() -> !list(activity).canScrollVertically(-1));
        // Pulling from the top reloads the first page, back to 10 rows.
        pull(activity, 100, 700);
        await(() -> rows(activity).size() == 10);

        // Category 999 has no projects.
        ProjectListActivity empty = open(false, "空", "999", 0);
        await(() -> empty.findViewById(R.id.ll_no_data).getVisibility() == View.VISIBLE);
    }

    @Test
    public void sortsByMostStudied() throws Exception {
        ProjectListActivity activity = open(false, null, null, 10);
        // page 2 is still loading when the sort changes: its reply must not mix into the new list
        list(activity).scrollToPosition(9);
        await(() -> !list(activity).canScrollVertically(1));
        pull(activity, 700, 100);
        Thread.sleep(500);
        activity.findViewById(R.id.tv_sort).performClick();
        // The popup is read from its private field only after the click that shows it.
        PopupWindow popup = (PopupWindow) field(activity, "sortPopupWindow");
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.tv_order_by_hot).performClick();
        // The most-studied order puts id 16 first, which marks the sorted page as loaded.
        await(() -> "16".equals(rows(activity).get(0).id));
        // Waiting and idling once more lets a late page-2 reply arrive; the list must still hold
        // only the 10 sorted rows.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(10, rows(activity).size());
        assertEquals("最热", ((TextView) activity.findViewById(R.id.tv_sort)).getText().toString());
    }

    @Test
    public void filtersByCategoryAndEntersASubcategory() throws Exception {
        ProjectListActivity activity = open(false, null, null, 10);
        // The classify button becomes visible only once the categories have loaded.
        await(() -> activity.findViewById(R.id.tv_classify).getVisibility() == View.VISIBLE);
        activity.findViewById(R.id.tv_classify).performClick();
        PopupWindow popup = (PopupWindow) field(activity, "classifyPopupWindow");
        // first level: 全部, 财会, 职场技能; 职场技能 has no children and filters at once
        clickRow(popup, R.id.rv_classify_one, 2, 0);
        // A choice without children closes the popup and filters straight away.
        assertTrue(!popup.isShowing());
        await(() -> rows(activity).size() == 3);
        // server.events records the requests, and the chosen category's id must appear among them.
        await(() -> server.events.toString().contains("100400010002"));

        // 财会 shows its children under a 全部 row for the whole subtree
        activity.findViewById(R.id.tv_classify).performClick();
        // Row 1 of the first level is 财会. Row 0 of the second level is its 全部 entry, which filters
        // by the whole subtree and puts 财会 on the button.
        clickRow(popup, R.id.rv_classify_one, 1, 0);
        clickRow(popup, R.id.rv_classify_two, 0, 0);
        await(() -> rows(activity).size() == 10 && "财会".equals(((TextView) activity.findViewById(R.id.tv_classify)).getText().toString()));
        activity.findViewById(R.id.tv_classify).performClick();
        // tv_enter on a child row opens a new list screen for that subcategory instead of
        // filtering this one.
        clickRow(popup, R.id.rv_classify_two, 1, R.id.tv_enter);
        ProjectListActivity sub = AppStart.follow(activity);
        assertEquals("初级会计", ((TextView) sub.findViewById(R.id.tv_title)).getText().toString());
        await(() -> rows(sub).size() == 10);
        sub.findViewById(R.id.tv_classify).performClick();
        // In the new screen the popup field is polled until it is set before a row is clicked.
        await(() -> ((PopupWindow) field(sub, "classifyPopupWindow")) != null);
        clickRow((PopupWindow) field(sub, "classifyPopupWindow"), R.id.rv_classify_one, 1, 0);
        await(() -> rows(sub).size() == 4);

        // Category 112 has no children, so the button only shows a toast.
        ProjectListActivity leaf = open(false, null, "112", 3);
        leaf.findViewById(R.id.tv_classify).performClick();
        await(() -> "暂无子分类".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void takesTheTitleFromTheNestedTree() throws Exception {
        ProjectListActivity activity = open(false, null, "111", 4);
        // The title is filled from the nested category tree for 111 once that reply arrives, hence
        // the wait.
        await(() -> "会计实务".equals(((TextView) activity.findViewById(R.id.tv_title)).getText().toString()));
    }

    @Test
    public void keepsTheLayoutChoice() throws Exception {
        ProjectListActivity activity = open(false, null, null, 10);
        // The item view type is the layout resource id, so it tells which row layout is in use. A
        // freshly opened list still uses the small one, so the choice outlives the activity.
        assertEquals(R.layout.item_project_large, list(activity).getAdapter().getItemViewType(0));
        activity.findViewById(R.id.iv_check_status).performClick();
        assertEquals(R.layout.item_project_small, list(activity).getAdapter().getItemViewType(0));
        ProjectListActivity next = open(false, null, null, 10);
        assertEquals(R.layout.item_project_small, list(next).getAdapter().getItemViewType(0));
    }

    @Test
    public void listsTheFootprintWithoutFilters() throws Exception {
        ProjectListActivity launcher = open(false, null, null, 10);
        // launch with footPrint true starts a new list, built by follow. The footprint has 4 rows
        // and no filters, search or layout toggle.
        ProjectListActivity.launch(launcher, true, null, null);
        ProjectListActivity activity = AppStart.follow(launcher);
        await(() -> rows(activity).size() == 4);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_filter_container).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_search).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.iv_check_status).getVisibility());
    }

    @Test
    public void searchesByKeyword() throws Exception {
        ProjectListActivity activity = open(false, null, null, 10);
        activity.findViewById(R.id.iv_search).performClick();
        ProjectSearchActivity search = AppStart.follow(activity);
        ((TextView) search.findViewById(R.id.et_keyword)).setText("会计");
        // Searching 会计 gives three results in the search screen's own list.
        search.findViewById(R.id.tv_search).performClick();
        RecyclerView results = search.findViewById(R.id.rv_result);
        await(() -> results.getAdapter().getItemCount() == 3);
    }
}
