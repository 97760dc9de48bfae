/*
 * Robolectric tests that drive the agency tab of HomeActivity and the agency detail screens
 * against a local backend server that AppTestSupport restarts for each test. Each test logs in by
 * saving the server's token for a mobile number, then builds activities, taps views and reads what
 * they show. AppTestSupport.waitFor idles the main looper until no request is in flight and a
 * condition holds, so assertions run only after replies have landed. Some tests swap a server
 * reply through AppTestSupport.answer before the screen loads, because the screen's first request
 * would otherwise already have gone to the real server. The helpers lay lists out at a large fixed
 * size so that every row exists as a child view, and they pick filter popup rows by their text.
 */
package com.brinodex.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import backend.BackendServer;
import com.brinodex.app.activity.CrossActivity;
import com.brinodex.app.activity.HomeActivity;
import com.brinodex.app.activity.InformationActivity;
import com.brinodex.app.activity.SeeAllActivity;
import com.brinodex.app.activity.mine.FollowAgencyActivity;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;
import com.brinodex.app.view.RadarData;
import com.brinodex.app.view.RadarView;
import com.brinodex.app.activity.MobileDetailActivity;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.RetrofitManager;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Agency tab and agency detail: list, filters, sort, detail, follow, sub-pages. */
@RunWith(RobolectricTestRunner.class)
public class AgencyJobsTest {

    /**
     * The backend for this test; its store supplies login tokens, and its data decides which rows
     * the lists show.
     */
    private BackendServer server;
    private Context context;

    /**
     * server() must run first: for a new Application it restarts the backend and resets the app's
     * Retrofit, token-manager and FileProvider statics, so later logins and activities reach this
     * test's server.
     */
    @Before
    public void setUp() {
        server = AppTestSupport.server();
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Saves the token that the server's store holds for this mobile number, so the app's requests
     * run as that user. It has to be called before building an activity that loads data when it is
     * created.
     */
    private void login(String mobile) {
        new TokenManager(context).saveToken(server.store().tokenFor(mobile));
    }

    /** The agency tab of HomeActivity, once the business options have loaded. */
    private View agencyTab() {
        // setup() takes the activity through create, start and resume. The tab is switched only
        // after the application's country and cross-border lists are non-empty, so the agency tab
        // is built with those options already loaded.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        MyApplication app = (MyApplication) home.getApplication();
        AppTestSupport.waitFor(() -> !app.getCountryList().isEmpty() && !app.getCrossBorderList().isEmpty());
        ((BottomNavigationView) home.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.navigation_mechanism);
        // The wait ends once the list exists. Its root view is returned so that callers can also
        // reach the filter bar around it.
        AppTestSupport.waitFor(() -> home.findViewById(R.id.data_listview) != null);
        return home.findViewById(R.id.data_listview).getRootView();
    }

    private static RecyclerView list(View root) {
        return root.findViewById(R.id.data_listview);
    }

    /** Lays the list out tall enough for all its rows. */
    private static RecyclerView laidOut(RecyclerView rv) {
        // Without a measure and layout pass the RecyclerView has zero size and no child rows. At
        // 1080 by 100000 pixels, a 13-row list fits whole, so every row becomes a child view and
        // the end of the list is in view.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 1080, 100000);
        return rv;
    }

    /**
     * The list is laid out again on every call, so rows that have arrived since the last call are
     * children too. Names are read in child order, which is screen order.
     */
    private static List<String> names(RecyclerView rv) {
        laidOut(rv);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < rv.getChildCount(); i++)
            out.add(((TextView) rv.getChildAt(i).findViewById(R.id.mobile_name)).getText().toString());
        return out;
    }

    /** Taps the filter tab, then the popup rows with these names in turn. */
    private static void choose(View root, int tab, String... rows) {
        ((ViewGroup) root.findViewById(R.id.ftb_filter)).getChildAt(tab).performClick();
        // Clicking a filter tab opens a popup, and the shadow application gives the latest one.
        // Each named row is clicked in turn, so a category can be opened before its option is
        // chosen. Several views may carry the same text, so the last match is used. If that view
        // has no click listener, its parent row is clicked instead.
        View popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (String row : rows) {
            ArrayList<View> found = new ArrayList<>();
            popup.findViewsWithText(found, row, View.FIND_VIEWS_WITH_TEXT);
            View v = found.get(found.size() - 1);
            (v.hasOnClickListeners() ? v : (View) v.getParent()).performClick();
        }
    }

    /**
     * Compares the whole list in order, so an extra row or a wrong order keeps it waiting until
     * waitFor gives up after ten seconds.
     */
    private static void waitForNames(RecyclerView rv, String... expected) {
        AppTestSupport.waitFor(() -> names(rv).equals(Arrays.asList(expected)));
    }

    @Test
    public void filtersNarrowTheListAndSortOrdersIt() {
        login("13900005002");
        View root = agencyTab();
        RecyclerView rv = list(root);
        // The first page holds ten rows.
        AppTestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        choose(root, 2, "评分从高到低"); // before the list's second page: the sorted list is whole
        // Tab 2 is the sort tab. A sorted list comes back whole, at 13 rows, rather than as a
        // first page of ten.
        AppTestSupport.waitFor(() -> names(rv).size() == 13);
        assertEquals(Arrays.asList("环球远航移民", "欧陆通途移民", "金桥出国咨询"), names(rv).subList(0, 3));
        choose(root, 2, "评分从低到高");
        AppTestSupport.waitFor(() -> names(rv).get(0).equals("远景留学移民"));
        assertEquals(Arrays.asList("远景留学移民", "鼎盛全球置业"), names(rv).subList(0, 2));
        assertEquals(13, names(rv).size());
        // Tab 0 filters by city, tab 1 by region or by immigration type, and tab 3 by star rating.
        choose(root, 0, "上海市");
        waitForNames(rv, "金桥出国咨询", "鼎盛全球置业");
        choose(root, 1, "欧洲", "希腊");
        waitForNames(rv, "金桥出国咨询", "鼎盛全球置业");
        choose(root, 1, "移民方式", "创业移民", "企业家移民");
        waitForNames(rv, "新航道国际移民", "枫叶之家移民服务", "南洋汇通咨询");
        // The star filter applies only once the confirm row is clicked.
        choose(root, 3, "只看5星", "确定");
        waitForNames(rv, "环球远航移民", "金桥出国咨询", "欧陆通途移民");
    }

    @Test
    public void filterFillsTheListAfterTheFirstPageFailed() {
        login("13900005007");
        AppTestSupport.answer("app/agency/list", "null"); // a body with no bean fails the page, not the app
        View root = agencyTab();
        RecyclerView rv = list(root);
        // The condition is always true, but waitFor still waits until no call is running, so the
        // failed first page has been handled before the filter is chosen.
        AppTestSupport.waitFor(() -> true);
        choose(root, 1, "欧洲", "希腊");
        waitForNames(rv, "金桥出国咨询", "鼎盛全球置业");
    }

    @Test
    public void failedTypeFilterLeavesTheNextPageAppended() {
        login("13900005008");
        // Every type-filter request gets a code 500 reply, so choosing a type must not replace the
        // rows that are already shown.
        AppTestSupport.answer("app/agency/listByType", "{\"code\":500,\"msg\":\"服务器繁忙\"}");
        View root = agencyTab();
        RecyclerView rv = list(root);
        AppTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 10);
        choose(root, 1, "移民方式", "创业移民", "企业家移民");
        AppTestSupport.waitFor(() -> names(rv).size() == 13); // page 2 joins page 1
        assertEquals("环球远航移民", names(rv).get(0));
    }

    @Test
    public void agencyListPagesAndRowOpensDetail() throws IOException {
        login("13900005001");
        View root = agencyTab();
        RecyclerView rv = list(root);
        AppTestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() == 10);
        assertEquals("环球远航移民", names(rv).get(0));
        AppTestSupport.waitFor(() -> rv.getAdapter().getItemCount() == 13); // the bottom was reached: page 2
        // The discussion is posted directly to the server before the detail screen opens, so the
        // screen's own load finds it.
        AppTestSupport.call("POST", "app/discussion/add", server.store().tokenFor("13900005001"), "{\"agencyId\":\"1\",\"content\":\"办理很顺利\"}");
        rv.getChildAt(0).findViewById(R.id.all_layout).performClick();
        // The row click starts the detail screen. Its intent is taken from the application's
        // shadow and replayed, so it carries whatever extras the row put on it.
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        MobileDetailActivity detail = Robolectric.buildActivity(MobileDetailActivity.class, intent).setup().get();
        TextView name = detail.findViewById(R.id.title_name);
        AppTestSupport.waitFor(() -> "环球远航移民".equals(name.getText().toString()));
        assertEquals("8.94", ((TextView) detail.findViewById(R.id.score_num)).getText().toString());
        AppTestSupport.waitFor(() -> text(detail, R.id.discussion_count).equals("共1条讨论"));
        // The discussion list must be laid out before its first row can be read.
        assertEquals("办理很顺利", ((TextView) laidOut(detail.findViewById(R.id.discussion_list)).getChildAt(0)
                .findViewById(R.id.discussion_content)).getText().toString());
    }

    /**
     * The title stays empty until the agency info reply arrives, so waiting for any title text
     * means the detail data has been applied.
     */
    private MobileDetailActivity detail(String agencyId) {
        Intent intent = new Intent(context, MobileDetailActivity.class).putExtra("agencyId", agencyId);
        MobileDetailActivity detail = Robolectric.buildActivity(MobileDetailActivity.class, intent).setup().get();
        AppTestSupport.waitFor(() -> ((TextView) detail.findViewById(R.id.title_name)).getText().length() > 0);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each call takes the next started intent from the application's shadow, so calls must follow
     * the same order as the clicks that started the screens.
     */
    private <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    @Test
    public void subPagesShowRiskInfoServicesAndScoreRadar() throws Exception {
        login("13900005003");
        MobileDetailActivity detail = detail("12");
        AppTestSupport.waitFor(() -> text(detail, R.id.judicial).equals("涉诉舆情: 2"));
        assertEquals("经营异常: 1", text(detail, R.id.abn_oper));
        assertEquals("违规曝光: 1", text(detail, R.id.complaint));
        AppTestSupport.waitFor(() -> text(detail, R.id.score_num).equals("1.60")); // the scores call answers apart

        detail.findViewById(R.id.warn).performClick();
        Dialog risks = ShadowDialog.getLatestDialog();
        // The total of 4 in the dialog is the sum of the three counts shown above: 2 + 1 + 1.
        assertEquals("该机构有风险信息共4条，其中涉诉舆情2条、经营异常1条、违规曝光1条。",
                ((TextView) risks.findViewById(R.id.title1)).getText().toString());
        // Each row of the risk dialog's list holds its own nested list of events; the first row
        // here is the one with two events.
        RecyclerView events = laidOut(risks.findViewById(R.id.all_list)).getChildAt(0).findViewById(R.id.mlist);
        assertEquals(2, events.getAdapter().getItemCount()); // 涉诉舆情's two events

        detail.findViewById(R.id.information).performClick();
        InformationActivity info = next(InformationActivity.class);
        assertEquals("上海鼎盛全球置业顾问有限公司", text(info, R.id.full_name_data));
        assertEquals("200(万元)", text(info, R.id.register_data));
        // A bean with only agencyName is built directly with Gson and passed as the detailsBean
        // extra, so the information screen must still show the name when uscCode is missing.
        InstitutionalDetailsBean noCode = new Gson().fromJson("{\"code\":200,\"data\":{\"agencyName\":\"无代码机构\"}}",
                InstitutionalDetailsBean.class); // a reply with no uscCode
        assertEquals("无代码机构", text(Robolectric.buildActivity(InformationActivity.class,
                new Intent().putExtra("detailsBean", noCode)).setup().get(), R.id.name));

        detail.findViewById(R.id.see_all).performClick();
        SeeAllActivity all = next(SeeAllActivity.class);
        // The see-all screen splits the agency's services into one country row and two
        // cross-border rows.
        assertEquals(1, ((RecyclerView) all.findViewById(R.id.country_list)).getAdapter().getItemCount());
        assertEquals(2, ((RecyclerView) all.findViewById(R.id.cross_list)).getAdapter().getItemCount());
        // Switching to the cross-border tab and back again must leave the country list showing and
        // the cross-border list hidden.
        all.findViewById(R.id.cross).performClick();
        all.findViewById(R.id.services).performClick();
        assertEquals(View.VISIBLE, all.findViewById(R.id.country_list).getVisibility());
        assertEquals(View.GONE, all.findViewById(R.id.cross_list).getVisibility());

        detail.findViewById(R.id.score).performClick();
        CrossActivity cross = next(CrossActivity.class);
        assertEquals("鼎盛全球置业", text(cross, R.id.title));
        // RadarView keeps its data in the private field dataList, so the test reads it by
        // reflection. The field stays null until the scores reply arrives, and the checked
        // exception has to be rethrown inside the supplier.
        Field data = RadarView.class.getDeclaredField("dataList");
        data.setAccessible(true);
        AppTestSupport.waitFor(() -> {
            try {
                return data.get(cross.findViewById(R.id.radarView)) != null;
            } catch (IllegalAccessException e) {
                throw new AssertionError(e);
            }
        });
        RadarData first = ((List<RadarData>) data.get(cross.findViewById(R.id.radarView))).get(0);
        assertEquals("资质实力", first.getTitle());
        // The score is held as a string, so the expected value is compared as text.
        assertEquals("1.8", first.getTitle_num());
    }

    @Test
    public void aServiceRowReboundToACountryWithoutFlagShowsNoFlag() {
        login("13900005007");
        // Fetches agency 1's real info reply and installs a copy with one country renamed, so one
        // service row names a country that, per the test's name, has no flag image.
        AppTestSupport.answer("app/agency/info/1", AppTestSupport.call("GET", "app/agency/info/1",
                server.store().tokenFor("13900005007"), null).replace("葡萄牙", "冰岛"));
        RecyclerView services = detail("1").findViewById(R.id.country_list);
        AppTestSupport.waitFor(() -> services.getAdapter() != null && services.getAdapter().getItemCount() == 3);
        // Position 0 shows a flag, so the holder starts with a drawable that a later bind has to
        // clear.
        RecyclerView.ViewHolder holder = laidOut(services).findViewHolderForAdapterPosition(0);
        ImageView flag = holder.itemView.findViewById(R.id.img);
        assertNotNull(flag.getDrawable());

        // Binding position 2 into the same holder copies what scrolling does when it recycles a
        // row. The flag left over from position 0 must be removed, not kept.
        AppTestSupport.rebind(services, holder, 2);
        assertEquals("冰岛", AppTestSupport.text(holder.itemView, R.id.country));
        assertNull(flag.getDrawable());
    }

    @Test
    public void shareSendsTheScreenshotAndOfficialSiteRowShowsTheUrl() {
        login("13900005004");
        MobileDetailActivity detail = detail("1");
        detail.findViewById(R.id.url_rl).performClick();
        assertEquals("https://www.global-voyage.example",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.url)).getText().toString());

        detail.findViewById(R.id.share).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100)); // the screenshot is taken after 100 ms
        // The share click starts a chooser. The actual send intent sits inside it as EXTRA_INTENT.
        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri image = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The screenshot is handed over through the app's FileProvider authority, not as a plain
        // file path.
        assertEquals("com.brinodex.app.fileprovider", image.getAuthority());
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("机构名称：环球远航移民\n英文名称：Global Voyage Immigration"));
    }

    @Test
    public void followShowsInMyAgenciesAndUnfollowRemovesIt() {
        login("13900005005");
        MobileDetailActivity detail = detail("3");
        // The same view follows and unfollows: this first click follows the agency, and the click
        // further down unfollows it.
        detail.findViewById(R.id.c).performClick();
        AppTestSupport.waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));

        FollowAgencyActivity mine = Robolectric.buildActivity(FollowAgencyActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals("新航道国际移民", ((TextView) laidOut(rows).getChildAt(0).findViewById(R.id.agency_name_text)).getText().toString());

        detail.findViewById(R.id.c).performClick();
        AppTestSupport.waitFor(() -> "取消关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // A fresh screen loads the now empty list. Only its toast is checked, so the activity is
        // not kept.
        Robolectric.buildActivity(FollowAgencyActivity.class).setup();
        AppTestSupport.waitFor(() -> "暂无关注的机构".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void myAgenciesPulledToRefreshWhileTheNextPageLoadsShowsTheFirstPage() {
        login("13900005007");
        String token = new TokenManager(context).getToken();
        // Follows all 13 agencies directly, which gives more than one page.
        for (int id = 1; id <= 13; id++) AppTestSupport.call("POST", "app/follow/confirm", token, "{\"agencyId\":" + id + "}");
        // a first page of ten, more than the screen holds, as the server gives it for that page size; later pages from the server itself
        AppTestSupport.answer("app/follow/agency/page", AppTestSupport.call("GET", "app/follow/agency/page?pageSize=10", token, null));
        FollowAgencyActivity mine = Robolectric.buildActivity(FollowAgencyActivity.class).setup().get();
        RecyclerView rows = mine.findViewById(R.id.recycler_view);
        AppTestSupport.waitFor(() -> rows.getAdapter().getItemCount() == 10);
        // Clearing the static drops the Retrofit instance that carries the canned-reply client, so
        // the next-page and refresh requests made after this line go to the server itself.
        ReflectionHelpers.setStaticField(RetrofitManager.class, "retrofit", null);

        laidOut(rows); // the end of the list is in view, so the next page is asked for
        // SwipeRefreshLayout keeps its listener in the private field mListener. Calling it
        // directly does what a pull gesture does, while the next-page request from the layout pass
        // is still in flight.
        SwipeRefreshLayout.OnRefreshListener pull = ReflectionHelpers.getField(mine.findViewById(R.id.swipe_refresh_layout), "mListener");
        pull.onRefresh();
        // Waits until both the next-page call and the refresh call have finished.
        AppTestSupport.waitFor(() -> true);
        assertEquals(13, rows.getAdapter().getItemCount());
        assertEquals("远景留学移民", ((TextView) laidOut(rows).getChildAt(0).findViewById(R.id.agency_name_text)).getText().toString());
    }

    @Test
    public void detailAndMyAgenciesErrorPaths() {
        // An intent with a score but no agencyId must close the screen with a toast.
        Intent noId = new Intent(context, MobileDetailActivity.class).putExtra("score", "8.00");
        assertTrue(Robolectric.buildActivity(MobileDetailActivity.class, noId).setup().get().isFinishing());
        assertEquals("机构ID无效", ShadowToast.getTextOfLatestToast());
        // An intent with no extras at all fails with a different message.
        assertTrue(Robolectric.buildActivity(MobileDetailActivity.class).setup().get().isFinishing());
        assertEquals("数据传递错误", ShadowToast.getTextOfLatestToast());

        // With no token saved, the follow list refuses to open.
        new TokenManager(context).clearToken();
        assertTrue(Robolectric.buildActivity(FollowAgencyActivity.class).setup().get().isFinishing());
        assertEquals("请先登录", ShadowToast.getTextOfLatestToast());

        login("13900005006");
        // The server knows no agency 999, so the follow click fails and shows the retry toast.
        MobileDetailActivity unknown = Robolectric.buildActivity(MobileDetailActivity.class,
                new Intent(context, MobileDetailActivity.class).putExtra("agencyId", "999")).setup().get();
        unknown.findViewById(R.id.c).performClick();
        AppTestSupport.waitFor(() -> "操作失败，请重试".equals(ShadowToast.getTextOfLatestToast()));

    }
}
