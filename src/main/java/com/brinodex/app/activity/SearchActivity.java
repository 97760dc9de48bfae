/*
 * Runs the search screen: a saved list of recent terms shown as chips, above a list of query
 * results. Every search goes the same way, whether it comes from the button, the keyboard, a
 * tapped chip or a "search_text" extra. The term moves to the front of the saved history, is added
 * to the chip adapter, and is sent with NetWorkManager.queryMethod; then the history panel is
 * swapped for the results list. Results come back through the listener that interFaceCallBack
 * registers, which either fills the list or shows a no-results toast. The history lives both in
 * searchHistory and in the adapter's own list, so adding and clearing update both.
 */
package com.brinodex.app.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.MobileRecyclerViewAdapter;
import com.brinodex.app.adapter.SearchAdapter;
import com.brinodex.app.bean.institution.InstitutionBean;
import com.brinodex.app.errCode.ErrorCode;
import com.brinodex.app.manager.TokenManager;
import com.brinodex.app.network.NetWorkManager;
import com.brinodex.app.network.interfaces.QueryMethodInterfaces;
import com.brinodex.app.util.MyLayoutManager;
import com.brinodex.app.adapter.NewsItemDecoration;
import com.brinodex.app.view.ToastUtils;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SearchActivity extends BaseActivity{
    /**
     * hist_search shows saved terms as chips and agency_list shows query results. A search hides
     * history_search and shows agency_list, and blanking the text does the reverse.
     */
    private RecyclerView hist_search,agency_list;
    private SearchAdapter searchAdapter;
    /**
     * delete_search puts the history into edit mode and complete leaves it; delete_all is shown
     * only in that mode and wipes everything. close empties the search field.
     */
    private ImageView back,search_btn,close,delete_search;
    private EditText editText;
    private TextView hist_tv,delete_all,complete;
    private RelativeLayout history_search;
    private static final String PREFS_NAME = "SearchHistory";
    // Holds a JSON array, newest first; the old key "search_history" held an unordered set.
    private static final String PREF_SEARCH_HISTORY = "search_history_list";
    /**
     * Enforced in addSearchTermToHistory and in SearchAdapter.addList: when an insert makes 11
     * entries, the last one is dropped, so no more than 10 are ever saved or shown.
     */
    public static final int MAX_HISTORY_LENGTH = 10; // 设置最多保存最近的搜索词条数
    /**
     * In-memory copy of the saved history, newest first and loaded in initView.
     * addSearchTermToHistory and deleteSearchHistory change it and then write the whole list back.
     */
    private List<String> searchHistory;
    /**
     * Kept so the empty-result branch of onSuccess can tell whether a result list is on screen and
     * must be removed.
     */
    private MobileRecyclerViewAdapter mobileRecyclerViewAdapter;

    @Override
    protected void initContentView() {
        setContentView(R.layout.search_activity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.back);
        editText = findViewById(R.id.search_et);
        hist_search = findViewById(R.id.hist_search);
        search_btn = findViewById(R.id.search_btn);
        delete_search = findViewById(R.id.delete_search);
        hist_tv = findViewById(R.id.hist_tv);
        delete_all = findViewById(R.id.delete_all);
        complete = findViewById(R.id.complete);
        history_search = findViewById(R.id.history_search);
        agency_list = findViewById(R.id.agency_list);
        // Loaded here because initData tests searchHistory.isEmpty() and the search handlers add
        // to it.
        searchHistory = loadSearchHistory(); // 初始化时加载保存的搜索历史
        close = findViewById(R.id.close);

        showHistSearch();


    }

    @Override
    protected void initData() {

        // 创建自定义的 LayoutManager
        MyLayoutManager layoutManager = new MyLayoutManager();
        layoutManager.setAutoMeasureEnabled(true);

        hist_search.setLayoutManager(layoutManager);
        int flexSpacing  = 10;
        hist_search.addItemDecoration(new NewsItemDecoration(flexSpacing));
        // loadSearchHistory builds a new ArrayList on each call, so the adapter holds a list
        // separate from searchHistory. That is why each search calls both addSearchTermToHistory
        // and searchAdapter.addList.
        searchAdapter = new SearchAdapter(loadSearchHistory());
        hist_search.setAdapter(searchAdapter);

        // With nothing saved, as on a first run where the stored value defaults to "[]", the whole
        // history panel starts hidden.
        if (searchHistory.isEmpty()){
            history_search.setVisibility(View.GONE);
        }else {
            history_search.setVisibility(View.VISIBLE);
        }


        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        agency_list.setLayoutManager(linearLayoutManager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        agency_list.addItemDecoration(itemDecoration);



        // The result listener is registered before the extra-driven search below is started, so
        // that search has a handler for its result.
        onClick();
        interFaceCallBack();

        // A caller can open the screen with a term in "search_text", and it is then searched at
        // once as if typed and submitted. A missing or empty extra leaves the history view
        // showing.
        String searchText = getIntent().getStringExtra("search_text");
        if (!TextUtils.isEmpty(searchText)) {
            editText.setText(searchText);
            addSearchTermToHistory(searchText);
            searchAdapter.addList(searchText);
            NetWorkManager.queryMethod("50", "1", "2", null,null,searchText);
            history_search.setVisibility(View.GONE);
            agency_list.setVisibility(View.VISIBLE);
            // 隐藏键盘
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }




        // Runs when a chip's delete control is tapped: the stored entry at position is removed and
        // the list is saved. When show is false, the history panel is hidden and the adapter
        // leaves delete mode.
        searchAdapter.setOnDeleteItemClickListener(new SearchAdapter.OnItemDeleteClickListener() {
            @Override
            public void onItemDeleteClick(View itemView, int position, boolean show) {
                deleteSearchHistory(position);
                if (!show){
                    history_search.setVisibility(View.GONE);
                    searchAdapter.showDeleteBtn(false);
                }

            }
        });


        // Tapping a chip copies its text into the field and runs the same steps as search_btn, so
        // that term also moves to the front of the history.
        searchAdapter.setItemClickListener(new SearchAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(TextView itemView, int position, boolean show) {
                editText.setText(itemView.getText().toString());

            if (!TextUtils.isEmpty(editText.getText().toString())){
                addSearchTermToHistory(editText.getText().toString());
                searchAdapter.addList(editText.getText().toString());
                // 执行搜索
                NetWorkManager.queryMethod("50", "1", "2",null,null,editText.getText().toString());
                history_search.setVisibility(View.GONE);
                agency_list.setVisibility(View.VISIBLE);
                // 隐藏键盘
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
            }

                // Reads back from SharedPreferences after the save; apply() updates the in-memory
                // preferences at once, so the new entry is already seen.
                showHistSearch();
            }
        });


    }

    /**
     * Both the keyboard's search action and the Enter key call search_btn.performClick(), so every
     * typed search runs through the one button handler.
     */
    private void onClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        search_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // TextUtils.isEmpty rejects only zero-length text, and the term is not trimmed, so
                // "abc" and "abc " are saved as two entries.
                if (!TextUtils.isEmpty(editText.getText().toString())){
                    addSearchTermToHistory(editText.getText().toString());
                    searchAdapter.addList(editText.getText().toString());
                    // 执行搜索
                    NetWorkManager.queryMethod("50", "1", "2",null,null,editText.getText().toString());
                    history_search.setVisibility(View.GONE);
                    agency_list.setVisibility(View.VISIBLE);
                    // 隐藏键盘
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }

                showHistSearch();
            }
        });

        delete_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete.setVisibility(View.VISIBLE);
                delete_all.setVisibility(View.VISIBLE);
                delete_search.setVisibility(View.GONE);
                searchAdapter.showDeleteBtn(true);
            }
        });

        complete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                complete.setVisibility(View.GONE);
                delete_all.setVisibility(View.GONE);
                delete_search.setVisibility(View.VISIBLE);
                searchAdapter.showDeleteBtn(false);
            }
        });

        delete_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // deleteAllSearchHistory empties the preferences and searchHistory before
                // showHistSearch re-reads them, so the label and edit button are hidden.
                // deleteList empties the adapter's separate copy.
                deleteAllSearchHistory();
                searchAdapter.deleteList();
                showHistSearch();
                searchAdapter.showDeleteBtn(false);
                history_search.setVisibility(View.GONE);
            }
        });


        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {


            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Text that is blank or only spaces switches back to the history view and hides
                // the edit-mode buttons. Any other text just reveals the close button.
                if (editable.toString().trim().isEmpty()) {
                    // EditText 的内容为空或者只包含空格
                    agency_list.setVisibility(View.GONE);
                    history_search.setVisibility(View.VISIBLE);
                    delete_all.setVisibility(View.GONE);
                    complete.setVisibility(View.GONE);
                }else {
                    close.setVisibility(View.VISIBLE);

                }
            }
        });


        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // 当用户点击键盘上的搜索按钮时，执行搜索逻辑

                    search_btn.performClick();

                    return true;
                }
                return false;
            }
        });

        editText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only ACTION_DOWN is acted on, so one Enter press runs one search; the matching
                // ACTION_UP returns false.
                if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // 当用户点击键盘上的回车键时，执行搜索逻辑
                    search_btn.performClick();

                    return true;
                }
                return false;
            }
        });


        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires afterTextChanged, which brings the history view back.
                editText.setText("");
                close.setVisibility(View.GONE);
            }
        });
    }


    private void interFaceCallBack() {
        // Handles the result of each queryMethod call made from this screen.
        NetWorkManager.setQueryMethodInterfaces(new QueryMethodInterfaces() {
            @Override
            public void onSuccess(InstitutionBean institutionBean) {

                // A result list is shown only when the bean, its rows and a non-zero total are all
                // present; for example, empty rows or a total of 0 takes the no-results branch.
                // Each result builds a new adapter.
                if (institutionBean != null && institutionBean.getRows() != null && !institutionBean.getRows().isEmpty() && institutionBean.getTotal() != 0){
                    mobileRecyclerViewAdapter = new MobileRecyclerViewAdapter(institutionBean,SearchActivity.this);
                    agency_list.setAdapter(mobileRecyclerViewAdapter);
                }else {
                    ToastUtils.showCustomToast(SearchActivity.this,"未搜索到相关结果");
                    // Setting a null adapter clears the previous results off the screen.
                    if (mobileRecyclerViewAdapter != null){
                        mobileRecyclerViewAdapter = null;
                        agency_list.setAdapter(mobileRecyclerViewAdapter);
                    }
                }

            }

            @Override
            public void onFail(String err) {
                // Only the authentication-failed code is handled. err equals that code's string
                // here, so Integer.valueOf(err) parses. Other failures leave the screen unchanged,
                // with no message.
                if (err.equals(ErrorCode.AUTHENTICATION_FAILED.getCode().toString())){
                    TokenManager tokenManager = new TokenManager(getApplicationContext());
                    tokenManager.clearToken();
                    // 显示错误信息
                    ToastUtils.showCustomToast(SearchActivity.this, ErrorCode.getMessageByCode(Integer.valueOf(err)));
                    // 跳转到启动页面并清除任务栈
                    Intent intent = new Intent(SearchActivity.this, StartActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
                }

            }
        });
    }

    /**
     * Reads the stored history rather than searchHistory; after any save both hold the same terms.
     */
    private void showHistSearch() {
        if (!loadSearchHistory().isEmpty()){
            hist_tv.setVisibility(View.VISIBLE);
            delete_search.setVisibility(View.VISIBLE);
        }else {
            hist_tv.setVisibility(View.GONE);
            delete_search.setVisibility(View.GONE);
        }
    }

    /**
     * Example: history [b, a] with term a becomes [b], then [a, b]. With 10 entries and a new
     * term, the insert makes 11 and index 10, the oldest, is removed. Matching is exact and
     * case-sensitive.
     */
    private void addSearchTermToHistory(String term) {
        if (searchHistory.contains(term)) {
            // 如果搜索词已经存在于历史记录中，则将其移到最前面，以实现最新访问的搜索词置顶
            searchHistory.remove(term);
        }
        searchHistory.add(0, term); // 将新的搜索词添加到最前面
        if (searchHistory.size() > MAX_HISTORY_LENGTH) {
            // 如果历史记录超过了设定的最大长度，则移除最后一项（即最旧的搜索词）
            searchHistory.remove(MAX_HISTORY_LENGTH);
        }
        saveSearchHistory();
    }

    private void saveSearchHistory() {
        SharedPreferences.Editor editor = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Saved as a JSON array, which keeps the front-to-back order of searchHistory. apply()
        // writes in the background.
        editor.putString(PREF_SEARCH_HISTORY, new Gson().toJson(searchHistory));
        editor.apply();
    }

    private void deleteAllSearchHistory() {
        // 同时清空内存中的历史，避免下次保存时旧记录被写回
        searchHistory.clear();
        // clear() removes every key in the SearchHistory file, not just the list key.
        getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().apply();
    }

    /**
     * A missing key yields "[]" and an empty list. Arrays.asList is fixed-size, so it is copied
     * into an ArrayList that allows add and remove.
     */
    private List<String> loadSearchHistory() {
        SharedPreferences prefs = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String history = prefs.getString(PREF_SEARCH_HISTORY, "[]");
        return new ArrayList<>(Arrays.asList(new Gson().fromJson(history, String[].class)));
    }

    /**
     * position must be a valid index into searchHistory, or remove throws IndexOutOfBoundsException.
     */
    private void deleteSearchHistory(int position){
        // position comes from the adapter's list, so the adapter must keep searchHistory's order
        // for the right term to be removed.
        searchHistory.remove(position);
        saveSearchHistory();
    }
}
