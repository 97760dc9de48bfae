/*
 * Shows a paged list of institution results under a four-tab filter bar, and reloads the list when
 * a filter is picked. onCreateView builds the tab data, attaches the adapter, requests the first
 * 10-row page and registers a shared result callback. Scrolling to the bottom requests further
 * pages, which that callback appends. The OnSelectResultListener methods turn selections into
 * queries: some go through the shared callback with isFilter set, so their result replaces the
 * list, and others carry their own callback that replaces it. Every callback recomputes pageNumMax
 * from the result's total, and on an authentication failure clears the token and opens
 * StartActivity.
 */
package com.brinodex.app.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.MyApplication;
import com.brinodex.app.R;
import com.brinodex.app.activity.SearchActivity;
import com.brinodex.app.activity.StartActivity;
import com.brinodex.app.adapter.MobileRecyclerViewAdapter;
import com.brinodex.app.bean.FilterAreaOneEntity;
import com.brinodex.app.bean.FilterAreaThreeEntity;
import com.brinodex.app.bean.FilterAreaTwoEntity;
import com.brinodex.app.bean.FilterMulSelectEntity;
import com.brinodex.app.bean.FilterSelectedEntity;
import com.brinodex.app.bean.MobileBean;
import com.brinodex.app.bean.institution.InstitutionBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.filtertab.FilterTabConfig;
import com.brinodex.app.filtertab.base.BaseFilterBean;
import com.brinodex.app.filtertab.bean.FilterInfoBean;
import com.brinodex.app.filtertab.bean.FilterResultBean;
import com.brinodex.app.filtertab.listener.OnSelectResultListener;
import com.brinodex.app.filtertab.view.FilterTabView;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.QueryMethodInterfaces;
import com.brinodex.app.view.ToastUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;

/**
 * Receives filter selections from the FilterTabView as its OnSelectResultListener, which
 * onCreateView registers.
 */
public class MechanismFragment extends Fragment implements OnSelectResultListener {

    private FilterTabView mFtbFilter;
    /**
     * Backs the area tab. initData puts a single entry in it, whose children are the regions from
     * loadAreaData.
     */
    private List<FilterAreaOneEntity> mAreaList = new ArrayList<>();
    /**
     * Backs the business-type tab. setAreaData fills it with three groups, or leaves it empty if
     * building any group throws.
     */
    private List<BaseFilterBean> mBusinessTypeList = new ArrayList<>();
    //排序
    private List<BaseFilterBean> mSortList = new ArrayList<>();
    //更多
    private List<BaseFilterBean> mMoreList = new ArrayList<>();
    /**
     * Created once in onCreateView and shared by every callback. A result either replaces its data
     * through setNewBean or is added through setBean.
     */
    private MobileRecyclerViewAdapter mobileRecyclerViewAdapter;

    private List<MobileBean> mMobileDataList;
    private boolean isVisibleToUser = false;
    private MyApplication myApplication;
    private RecyclerView recyclerView;
    /**
     * Page number of the unfiltered listing that was last requested, starting at 1. The scroll
     * listener raises it, and the "不限" and reset paths set it back to 1.
     */
    private int pageNum = 1;
    /**
     * Number of 10-row pages in the last result, computed as ceil(total / 10). It stays 0 until a
     * result arrives, and while it is 0 no further page loads.
     */
    private int pageNumMax;
    /**
     * When true, the next result through the shared callback replaces the list instead of being
     * appended, and that callback resets the flag after one replace. The per-query callbacks
     * neither read nor clear it.
     */
    private boolean isFilter = false;
    private ImageView search;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mechanism_framgnet, container, false);
        // The hosting activity's Application must be a MyApplication, or this cast throws. It has
        // to be set before initData, because setAreaData reads the category lists from it.
        myApplication = (MyApplication) getActivity().getApplication();
        mFtbFilter = view.findViewById(R.id.ftb_filter);
        recyclerView = view.findViewById(R.id.data_listview);
        search = view.findViewById(R.id.search);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        //设置布局管理器
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setOverScrollMode(View.OVER_SCROLL_NEVER);
        // The adapter starts empty, so a filter picked before the first page arrives, or after it
        // failed, has a list to fill.
        mobileRecyclerViewAdapter = new MobileRecyclerViewAdapter(new InstitutionBean(), getActivity());
        recyclerView.setAdapter(mobileRecyclerViewAdapter);
        // Fills the four tab lists and then adds the tabs built from them.
        initData();
        onClick();
        mFtbFilter.setOnSelectResultListener(this);
        onRecyclerViewScrollListener();
        //全部机构数据
        NetWorkManager.queryMethod("10", String.valueOf(pageNum), "2", null, null, null);
        interFaceCallBack();

        return view;
    }

    //处理回调数据
    private void interFaceCallBack() {
        NetWorkManager.setQueryMethodInterfaces(new QueryMethodInterfaces() {
            @Override
            public void onSuccess(InstitutionBean institutionBean) {
                // Example: a total of 23 rows gives ceil(2.3) = 3 pages, so the scroll listener
                // can request pages 2 and 3.
                pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                //设置new 数据
                if (isFilter) {
                    mobileRecyclerViewAdapter.setNewBean(institutionBean);
                    mobileRecyclerViewAdapter.notifyDataSetChanged();
                    isFilter = false;
                } else {

                    // The adapter is made in onCreateView. Pages are appended only to the
                    // unfiltered pages before them; one that answers after a filter's result has
                    // replaced the list is dropped.
                    if (mobileRecyclerViewAdapter == null) {
                        //适配器
                        mobileRecyclerViewAdapter = new MobileRecyclerViewAdapter(institutionBean, getActivity());
                        recyclerView.setAdapter(mobileRecyclerViewAdapter);
                    } else if (mobileRecyclerViewAdapter.getItemCount() == (pageNum - 1) * 10) {
                        mobileRecyclerViewAdapter.setBean(institutionBean);
                        mobileRecyclerViewAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFail(String code) {
                // Only the authentication-failure code is handled. Any other code is ignored, and
                // the list keeps its current rows.
                if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                    TokenManager mTokenManager = new TokenManager(getActivity());
                    mTokenManager.clearToken();
                    ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                    Intent intent = new Intent(getActivity(), StartActivity.class);
                    // CLEAR_TOP closes any activities above StartActivity if it is already in the
                    // task, and NEW_TASK lets it start as the root of a task.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }

            }
        });
    }

    //加载更多数据
    private void onRecyclerViewScrollListener() {
        // This loads the next page when the list can no longer scroll down. pageNumMax starts at
        // 0, so nothing loads until the first result has set it. Each scroll event at the bottom,
        // while pageNum < pageNumMax and the list holds just the unfiltered pages loaded so far
        // (pageNum * 10 rows; a filter's result replaces them), advances pageNum by one and
        // requests that page.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (!recyclerView.canScrollVertically(1))// 1 表示向下滚动，不能滚动即已到底部
                {

                    if (pageNum < pageNumMax && mobileRecyclerViewAdapter.getItemCount() == pageNum * 10) {
                        pageNum++;
                        // Example: with pageNumMax 3, pageNum 1 and 10 rows shown, reaching the
                        // bottom requests page 2. Its 10 rows make 20, so the next bottom reach
                        // requests page 3. After that pageNum equals pageNumMax, and loading
                        // stops.
                        NetWorkManager.queryMethod("10", String.valueOf(pageNum), "2", null, null, null);
                    }
                }
            }
        });
    }

    /**
     * Tabs sit at positions 0 to 3 with popup types 0, 0, 5 and 3. onSelectResult treats popupType
     * 3 as the "更多" tab. Tab 1 shows mBusinessTypeList, which setAreaData() fills with the three
     * category groups.
     */
    private void setFilterViewAndData() {
        // Each FilterInfoBean pairs a tab name with a popup type and the list that tab shows.
        // initData fills these lists before calling this method.
        FilterInfoBean areaFilterBean = new FilterInfoBean("网点", FilterTabConfig.FILTER_TYPE_AREA, mAreaList);
        FilterInfoBean businessTypeFilterBean = new FilterInfoBean("业务类型", FilterTabConfig.FILTER_TYPE_AREA, mBusinessTypeList);
        FilterInfoBean sortFilterBean = new FilterInfoBean("排序", FilterTabConfig.FILTER_TYPE_SINGLE_SELECT_HAVA_PIC, mSortList);
        FilterInfoBean moreFilterBean = new FilterInfoBean("更多", FilterTabConfig.FILTER_TYPE_MUL_SELECT, mMoreList);

        mFtbFilter.addFilterItem(this, areaFilterBean.getTabName(), areaFilterBean.getFilterData(), areaFilterBean.getPopupType(), 0, false, false);
        mFtbFilter.addFilterItem(this, businessTypeFilterBean.getTabName(), businessTypeFilterBean.getFilterData(), businessTypeFilterBean.getPopupType(), 1, false, true);
        mFtbFilter.addFilterItem(this, sortFilterBean.getTabName(), sortFilterBean.getFilterData(), sortFilterBean.getPopupType(), 2, false, true);
        mFtbFilter.addFilterItem(this, moreFilterBean.getTabName(), moreFilterBean.getFilterData(), moreFilterBean.getPopupType(), 3, false, true);
    }

    private void initData() {
        // setAreaData must run before setFilterViewAndData, because the business-type tab is built
        // from mBusinessTypeList. loadAreaData, setSortData and setMoreData likewise fill their
        // lists first.
        setAreaData();
        FilterAreaOneEntity cityEntity = new FilterAreaOneEntity();
        // The area tab has one top-level entry. Its second level is the "不限" option followed by
        // each parsed region.
        cityEntity.setFilterAreaEntityList(loadAreaData());
        mAreaList.add(cityEntity);
        setSortData();
        setMoreData();
        setFilterViewAndData();
        mMobileDataList = new ArrayList<>();
        for (int i = 0; i < 20; ++i) {
            MobileBean fb = new MobileBean();
            mMobileDataList.add(fb);
        }
    }

    private void onClick() {
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens SearchActivity on top of this screen each time the search icon is tapped.
                Intent intent = new Intent(getActivity(), SearchActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * These are three category groups with area_id 0, 1 and 2, and the first is marked selected.
     * Their order matches the parentIndex checks in onSelectResultList(). Index 0 queries with
     * queryListByCountryId, index 2 queries with queryListByCrossProjectId, and index 1 goes
     * through onSelectResult to queryListByMigrantTypeId.
     */
    private void setAreaData() {
        // Any exception from the MyApplication getters lands in the empty catch. The three adds
        // come last, so in that case the list stays empty rather than half filled.
        try {
            FilterAreaOneEntity filterAreaEntity = new FilterAreaOneEntity();
            filterAreaEntity.setArea_id(0);
            filterAreaEntity.setName("移民国家");
            // Only the first group starts selected (1). The other two use 0.
            filterAreaEntity.setSelected(1);
            filterAreaEntity.setFilterAreaEntityList(myApplication.getCountryList());

            FilterAreaOneEntity filterAreaEntity2 = new FilterAreaOneEntity();
            filterAreaEntity2.setArea_id(1);
            filterAreaEntity2.setName("移民方式");
            filterAreaEntity2.setSelected(0);
            filterAreaEntity2.setFilterAreaEntityList(myApplication.getMigrationTypeList());

            FilterAreaOneEntity filterAreaEntity3 = new FilterAreaOneEntity();
            filterAreaEntity3.setArea_id(2);
            filterAreaEntity3.setName("跨境其他");
            filterAreaEntity3.setSelected(0);
            filterAreaEntity3.setFilterAreaEntityList(myApplication.getCrossBorderList());


            mBusinessTypeList.add(filterAreaEntity);
            mBusinessTypeList.add(filterAreaEntity2);
            mBusinessTypeList.add(filterAreaEntity3);
        } catch (Exception e) {
        }
    }

    /**
     * Returns the area tab's second level. It holds a leading "不限" entry with id 0, then one entry
     * per region element of the raw location resource, each with its own list of sections. Parsing
     * stops at the first exception, such as malformed XML or an id that is not an integer, and the
     * entries built so far are still returned.
     */
    public List<FilterAreaTwoEntity> loadAreaData() {
        List<FilterAreaTwoEntity> parentPositionLists = new ArrayList<>();
        FilterAreaTwoEntity content = null;
        FilterAreaTwoEntity filterAreaEntity = new FilterAreaTwoEntity();
        filterAreaEntity.setArea_id(0);
        filterAreaEntity.setName("不限");
        filterAreaEntity.setSelected(1);
        parentPositionLists.add(filterAreaEntity);
        // Try-with-resources closes the stream however the loop ends.
        try (InputStream in = getResources().openRawResource(R.raw.location)) {
            List<FilterAreaThreeEntity> filterAreaThreeEntityList = null;
            XmlPullParser xmlPullParser = Xml.newPullParser();
            xmlPullParser.setInput(in, "utf-8");
            int eventType = xmlPullParser.getEventType();
            // Pull loop: each pass handles the current event and then advances with next(). Only
            // the start tags of region and section and the end tag of region do anything.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT:
                        break;
                    case XmlPullParser.START_TAG: {
                        String tag = xmlPullParser.getName();
                        if ("region".equals(tag)) {
                            // A region opens a new entry with a fresh section list that begins
                            // with a "不限" choice of street id 0. The entry joins the result only
                            // when its end tag is reached, so a region cut off by a parse error is
                            // lost.
                            content = new FilterAreaTwoEntity();
                            String id = xmlPullParser.getAttributeValue(null, "id");
                            String name = xmlPullParser.getAttributeValue(null, "name");
                            String lat = xmlPullParser.getAttributeValue(null, "lat");
                            String lng = xmlPullParser.getAttributeValue(null, "lng");
                            // Integer.parseInt throws on a missing or non-numeric id, which ends
                            // parsing through the catch below.
                            content.setArea_id(Integer.parseInt(id));
                            content.setName(name);
                            filterAreaThreeEntityList = new ArrayList<>();
                            content.setChildAreas(filterAreaThreeEntityList);
                            FilterAreaThreeEntity allPosition = new FilterAreaThreeEntity();
                            allPosition.setStreet_id(0);
                            allPosition.setName("不限");
                            allPosition.setSelected(0);
                            filterAreaThreeEntityList.add(allPosition);

                        } else if ("section".equals(tag)) {
                            String id = xmlPullParser.getAttributeValue(null, "id");
                            // nextText() reads the section's text as its name and leaves the
                            // parser on the section's end tag. The following next() moves past
                            // that tag, so the END_TAG case never sees sections.
                            String name = xmlPullParser.nextText();
                            String lat = xmlPullParser.getAttributeValue(null, "lat");
                            String lng = xmlPullParser.getAttributeValue(null, "lng");
                            FilterAreaThreeEntity bean = new FilterAreaThreeEntity();
                            bean.setStreet_id(Integer.parseInt(id));
                            bean.setName(name);
                            bean.setSelected(0);
                            // A section that comes before any region has no list to join and is
                            // dropped.
                            if (filterAreaThreeEntityList != null) {
                                filterAreaThreeEntityList.add(bean);
                            }
                        }
                        break;
                    }
                    case XmlPullParser.END_TAG: {
                        if ("region".equals(xmlPullParser.getName())) {
                            if (content != null) {
                                parentPositionLists.add(content);
                            }
                        }
                        break;
                    }
                }
                eventType = xmlPullParser.next();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return parentPositionLists;
    }

    private void setMoreData() {
        // Builds the single group of the "更多" tab: a star-rating group with five options whose
        // tids run from 1 to 5. onSelectResult's multi-select branch switches on item ids 1 to 5.
        FilterMulSelectEntity areaEntity = new FilterMulSelectEntity();
        List<FilterSelectedEntity> filterSelectedEntities = new ArrayList<>();
        areaEntity.setIsCan(1);
        areaEntity.setSelecteStatus(1);
        areaEntity.setSortdata(filterSelectedEntities);
        areaEntity.setSortname("星级");

        FilterSelectedEntity content = new FilterSelectedEntity();
        content.setSelected(0);
        content.setName("不限");
        content.setSelecteStatus(0);
        content.setTid(1);
        filterSelectedEntities.add(content);
        FilterSelectedEntity content2 = new FilterSelectedEntity();
        content2.setSelected(0);
        content2.setName("只看5星");
        content2.setSelecteStatus(0);
        content2.setTid(2);
        filterSelectedEntities.add(content2);
        FilterSelectedEntity content3 = new FilterSelectedEntity();
        content3.setSelected(0);
        content3.setName("4星及以上");
        content3.setSelecteStatus(0);
        content3.setTid(3);
        filterSelectedEntities.add(content3);
        FilterSelectedEntity content4 = new FilterSelectedEntity();
        content4.setSelected(0);
        content4.setName("3星及以上");
        content4.setSelecteStatus(0);
        content4.setTid(4);
        filterSelectedEntities.add(content4);
        FilterSelectedEntity content5 = new FilterSelectedEntity();
        content5.setSelected(0);
        content5.setName("2星及以上");
        content5.setSelecteStatus(0);
        content5.setTid(5);
        filterSelectedEntities.add(content5);


        mMoreList.add(areaEntity);
    }

    private void setSortData() {
        // These are the two sort options. onSelectResult maps item id 1 to the query value "2" and
        // item id 2 to "1", each with "total_score".
        FilterSelectedEntity content = new FilterSelectedEntity();
        content.setTid(1);
        content.setName("评分从低到高");
        content.setSelected(0);
        FilterSelectedEntity content2 = new FilterSelectedEntity();
        content2.setTid(2);
        content2.setName("评分从高到低");
        content2.setSelected(0);
        mSortList.add(content);
        mSortList.add(content2);
    }

    @Override
    public void onSelectResult(FilterResultBean bean, int currTabPosition) {
        String msg;
        // For the "更多" tab the item names are joined with commas, and only the last selected
        // option sends a query. Example: selecting options 2 and 3 sends only option 3's query,
        // with "4" as the fifth argument.
        if (bean.getPopupType() == FilterTabConfig.FILTER_TYPE_MUL_SELECT) {
            msg = "";
            List<FilterResultBean.MulTypeBean> list = bean.getSelectList();
            if (!list.isEmpty()) {
                for (int i = 0; i < list.size(); i++) {
                    FilterResultBean.MulTypeBean mulTypeBean = list.get(i);
                    if (i == list.size() - 1) {
                        msg += mulTypeBean.getItemName();
                        isFilter = true;
                        // Item ids 1 to 5 map to the fifth-argument values "1", "5", "4", "3" and
                        // "2". Any other id sets isFilter but sends no request.
                        switch (mulTypeBean.getItemId()) {
                            case 1:
                                // Filter queries ask for page "1" with "1000" in the slot where
                                // the paged listing passes "10".
                                NetWorkManager.queryMethod("1000", "1", null, null, "1", null);
                                break;
                            case 2:
                                NetWorkManager.queryMethod("1000", "1", null, null, "5", null);
                                break;
                            case 3:
                                NetWorkManager.queryMethod("1000", "1", null, null, "4", null);
                                break;
                            case 4:
                                NetWorkManager.queryMethod("1000", "1", null, null, "3", null);
                                break;
                            case 5:
                                NetWorkManager.queryMethod("1000", "1", null, null, "2", null);
                                break;
                        }
                    } else {
                        msg += mulTypeBean.getItemName() + ",";
                    }
                }
            } else {
                // An empty selection goes back to page 1 of the unfiltered listing. isFilter makes
                // that page replace the filtered rows instead of being appended to them.
                isFilter = true;
                pageNum = 1;
                NetWorkManager.queryMethod("10", String.valueOf(pageNum), "2", null, null, null);
            }
        } else {
            msg = bean.getItemId() + ":" + bean.getName();
            isFilter = bean.getOptionId() == null;
            // With no optionId this is the sort tab, where itemId 1 or 2 picks the order. With an
            // optionId, it is a type query with its own callback, so isFilter, which only the
            // shared callback clears, is not set.
            if (bean.getOptionId() == null) {
                // An item id other than 1 or 2 sends no request but still leaves isFilter set. The
                // next result through the shared callback then replaces the list.
                if (bean.getItemId() == 1) {
                    NetWorkManager.queryMethod("1000", "1", "2", "total_score", null, null);
                } else if (bean.getItemId() == 2) {
                    NetWorkManager.queryMethod("1000", "1", "1", "total_score", null, null);
                }

            } else {
                Log.e("FilterDebug", "name:" + bean.getName() + bean.getOptionId());
                NetWorkManager.queryListByMigrantTypeId(bean.getOptionId(), new QueryMethodInterfaces() {
                    @Override
                    public void onSuccess(InstitutionBean institutionBean) {
                        // The per-query callbacks recompute pageNumMax the same way as the shared
                        // one. They always use setNewBean on the adapter made in onCreateView.
                        pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                        mobileRecyclerViewAdapter.setNewBean(institutionBean);
                        mobileRecyclerViewAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onFail(String code) {
                        // Failure handling is the same as in the shared callback: only the
                        // authentication-failure code clears the token and opens StartActivity.
                        if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                            TokenManager mTokenManager = new TokenManager(getActivity());
                            mTokenManager.clearToken();
                            ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                            Intent intent = new Intent(getActivity(), StartActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onSelectResultList(List<FilterResultBean> bean, int currTabPosition) {
        String msg = "";
        for (int i = 0; i < bean.size(); i++) {
            FilterResultBean mulTypeBean = bean.get(i);
            if (i == (bean.size() - 1)) {
                msg += mulTypeBean.getName();
            } else {
                msg += mulTypeBean.getName() + ",";
            }
        }
        // Reads bean.get(0), so an empty list throws IndexOutOfBoundsException. Only the first
        // result chooses the query; the others only add to msg.
        Log.e("FilterDebug", "name:" + bean.get(0).getName() + "/1-Id:" + bean.get(0).getItemId() + "/2-Id:" + bean.get(0).getChildId() + "/3-Id:" + bean.get(0).getOptionId());
        //点击不限
        if (bean.get(0).getName().equals("不限")) {
            pageNum = 1;
        }
        Log.e("FilterDebug12", String.valueOf(pageNum));

        // Item id 0 reloads the unfiltered listing at pageNum, and isFilter makes that result
        // replace the current list. Example: after "不限", page 1's rows replace whatever filter
        // result was showing.
        if (bean.get(0).getItemId() == 0) {
            isFilter = true;
            NetWorkManager.queryMethod("10", String.valueOf(pageNum), "2", null, null, null);

        } else {
            // Index 1 takes onSelectResult's migrantTypeId query. With no optionId no request is sent.
            if (bean.get(0).getOptionId() != null) {
                if (bean.get(0).getParentIndex() == 0) {
                    Log.e("FilterDebug", "移民国家");
                    NetWorkManager.queryListByCountryId(bean.get(0).getOptionId(), new QueryMethodInterfaces() {
                        @Override
                        public void onSuccess(InstitutionBean institutionBean) {
                            pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                            mobileRecyclerViewAdapter.setNewBean(institutionBean);
                            mobileRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String code) {
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager mTokenManager = new TokenManager(getActivity());
                                mTokenManager.clearToken();
                                ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(getActivity(), StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                } else if (bean.get(0).getParentIndex() == 1) {
                    // The optionId here is non-null, so onSelectResult skips its sort branch and
                    // sends the migrant-type query with its own callback.
                    onSelectResult(bean.get(0), currTabPosition);
                } else if (bean.get(0).getParentIndex() == 2) {
                    Log.e("FilterDebug", "跨境其他");
                    NetWorkManager.queryListByCrossProjectId(bean.get(0).getOptionId(), new QueryMethodInterfaces() {
                        @Override
                        public void onSuccess(InstitutionBean institutionBean) {
                            pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                            mobileRecyclerViewAdapter.setNewBean(institutionBean);
                            mobileRecyclerViewAdapter.notifyDataSetChanged();
                        }

                        @Override
                        public void onFail(String code) {
                            if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                                TokenManager mTokenManager = new TokenManager(getActivity());
                                mTokenManager.clearToken();
                                ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                                Intent intent = new Intent(getActivity(), StartActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                            }
                        }
                    });
                }
            }
        }

    }

    @Override
    public void onSelectCity(String cityname, int isCountry) {
        Log.e("FilterDebug", String.valueOf(isCountry) + cityname);
        // Drops the last character of cityname before querying, so "北京市" becomes "北京". An empty
        // cityname makes substring throw StringIndexOutOfBoundsException.
        String city = cityname.substring(0, cityname.length() - 1);
        // isCountry 1 queries by country name and 0 by city name, each with its own callback. Any
        // other value goes back to page 1 of the unfiltered listing, with isFilter set so that
        // this page replaces the list.
        if (isCountry == 1) {
            NetWorkManager.queryListByCountryList(city, new QueryMethodInterfaces() {
                @Override
                public void onSuccess(InstitutionBean institutionBean) {
                    pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                    mobileRecyclerViewAdapter.setNewBean(institutionBean);
                    mobileRecyclerViewAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(String code) {
                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                        TokenManager mTokenManager = new TokenManager(getActivity());
                        mTokenManager.clearToken();
                        ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                        Intent intent = new Intent(getActivity(), StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        } else if (isCountry == 0) {
            Log.e("FilterDebug", "城市11");
            NetWorkManager.queryListByCityList(city, new QueryMethodInterfaces() {
                @Override
                public void onSuccess(InstitutionBean institutionBean) {
                    pageNumMax = (int) Math.ceil(institutionBean.getTotal() / 10.0);
                    mobileRecyclerViewAdapter.setNewBean(institutionBean);
                    mobileRecyclerViewAdapter.notifyDataSetChanged();
                }

                @Override
                public void onFail(String code) {
                    if (code.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())) {
                        TokenManager mTokenManager = new TokenManager(getActivity());
                        mTokenManager.clearToken();
                        ToastUtils.showCustomToast(getActivity(), ErrorCode.getMessageByCode(Integer.valueOf(code)));
                        Intent intent = new Intent(getActivity(), StartActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                    }
                }
            });
        } else {
            Log.e("FilterDebug", "城市112");
            pageNum = 1;
            isFilter = true;
            NetWorkManager.queryMethod("10", String.valueOf(pageNum), "2", null, null, null);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // isVisibleToUser follows the resumed state: it is true here and false in onPause.
        isVisibleToUser = true;
        onVisibleToUserChanged(isVisibleToUser);
        // recyclerView is set in onCreateView, which runs before onResume. The scroll listener is
        // therefore attached again on each resume, replacing the one set there.
        if (recyclerView != null) {
            onRecyclerViewScrollListener();
        }
        // Registers the shared callback again on every resume. On first display onCreateView has
        // just registered it, so the registration runs twice.
        interFaceCallBack();
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisibleToUser = false;
        onVisibleToUserChanged(isVisibleToUser);
    }

    private void onVisibleToUserChanged(boolean isVisibleToUser) {
    }
}
