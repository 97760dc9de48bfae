/*
 * Full-screen picker for countries and their calling codes, read from a spreadsheet asset. The
 * constructor either copies a static cache or starts a background load on a shared single-thread
 * executor. The load result is posted to the main thread, where it fills the displayed list and
 * its unfiltered copy and refreshes the adapter. If onCreate has already run, it also hides the
 * loading view. onCreate builds the list, a search box over names and pinyin initials, and an A–Z
 * index. Tapping a row stores its codes, calls the listener and dismisses.
 */
package com.brinodex.app.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brinodex.app.R;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class CountryCodeDialog extends Dialog {
    
    /**
     * This list is the adapter's backing list. The search box's adapter.clear()/addAll() change it
     * in place, so it always holds the rows currently shown.
     */
    private List<CountryItem> countryItems;
    private ArrayAdapter<CountryItem> adapter;
    private OnCountrySelectedListener listener;
    /**
     * These defaults are what the getters return until a row is tapped.
     */
    private String selectedCountryCode = "CN";
    private int selectedCallingCode = 86;
    /**
     * Unfiltered copy that search reads from. It must be separate, because adapter.clear() empties
     * countryItems.
     */
    private List<CountryItem> originalCountryItems;
    private View loadingLayout;
    
    // 缓存数据，避免重复加载
    private static List<CountryItem> cachedCountryItems = null;
    /**
     * One worker thread, so loads started by two dialogs run one after the other.
     */
    private static final ExecutorService executorService = Executors.newSingleThreadExecutor();
    /**
     * Used to move load results back onto the main thread, where the adapter and views are
     * touched.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());
    
    public interface OnCountrySelectedListener {
        void onCountrySelected(String countryCode, int callingCode);
    }
    
    public CountryCodeDialog(Context context) {
        super(context, R.style.FullScreenDialog);
        
        // 如果有缓存数据，直接使用
        if (cachedCountryItems != null) {
            // Each dialog copies the cache, so its filtering never changes the shared list.
            countryItems = new ArrayList<>(cachedCountryItems);
            originalCountryItems = new ArrayList<>(cachedCountryItems);
        } else {
            countryItems = new ArrayList<>();
            originalCountryItems = new ArrayList<>();
            // 异步加载国家数据
            loadCountryDataAsync(context);
        }
    }
    
    // 异步加载数据
    private void loadCountryDataAsync(Context context) {
        // Parsing runs on the worker thread. The lists are changed only inside the posted
        // Runnable, on the main thread.
        executorService.execute(() -> {
            try {
                List<CountryItem> loadedItems = loadCountryData(context);
                mainHandler.post(() -> {
                    countryItems.clear();
                    countryItems.addAll(loadedItems);
                    originalCountryItems.clear();
                    originalCountryItems.addAll(loadedItems);
                    // 缓存数据
                    cachedCountryItems = new ArrayList<>(loadedItems);
                    // 通知适配器更新
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    // 隐藏加载界面
                    if (loadingLayout != null) {
                        loadingLayout.setVisibility(View.GONE);
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    /**
     * Reads the first sheet and skips header row 0. Column 1 holds the code, column 2 the numeric
     * calling code and column 3 the name. Rows missing any of these cells are skipped, and so are
     * rows with calling code 0. If any exception is thrown, it is printed and the rows read so far
     * are returned unsorted.
     */
    private List<CountryItem> loadCountryData(Context context) {
        List<CountryItem> items = new ArrayList<>();
        try {
            InputStream inputStream = context.getAssets().open("phone_name.xlsx");
            Workbook workbook = new XSSFWorkbook(inputStream);
            Sheet sheet = workbook.getSheetAt(0);

            for (Row row : sheet) {
                // 跳过标题行
                if (row.getRowNum() == 0) continue;
                
                Cell nameCell = row.getCell(3);  // 中文名称
                Cell codeCell = row.getCell(1);  // 国家代码
                Cell callingCodeCell = row.getCell(2); // 电话代码
                
                if (nameCell != null && codeCell != null && callingCodeCell != null) {
                    // The name and code cells must be text cells. A numeric one makes POI throw,
                    // which ends the loop through the catch below.
                    String countryName = nameCell.getStringCellValue();
                    String countryCode = codeCell.getStringCellValue();
                    // The cast truncates the double, so 86.0 becomes 86.
                    int callingCode = (int) callingCodeCell.getNumericCellValue();
                    
                    if (callingCode != 0) {
                        String pinyinFirstLetter = getPinyinFirstLetter(countryName);
                        items.add(new CountryItem(countryName, countryCode, callingCode, pinyinFirstLetter));
                    }
                }
            }
            
            workbook.close();
            inputStream.close();
            
            // 按拼音首字母排序
            Collections.sort(items, (a, b) -> a.pinyinFirstLetter.compareTo(b.pinyinFirstLetter));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return items;
    }
    /**
     * Builds an uppercase initials string. Each character in U+4E00–U+9FA5 adds the first letter
     * of its first pinyin reading, so 美国 gives "MG". Every other character is kept and uppercased.
     * A character with no reading adds nothing.
     */
    private String getPinyinFirstLetter(String chinese) {
        StringBuilder result = new StringBuilder();
        HanyuPinyinOutputFormat defaultFormat = new HanyuPinyinOutputFormat();
        defaultFormat.setCaseType(HanyuPinyinCaseType.UPPERCASE);
        defaultFormat.setToneType(HanyuPinyinToneType.WITHOUT_TONE);

        for (char ch : chinese.toCharArray()) {
            if (Character.toString(ch).matches("[\\u4E00-\\u9FA5]+")) {
                try {
                    String[] pinyinArray = PinyinHelper.toHanyuPinyinStringArray(ch, defaultFormat);
                    if (pinyinArray != null && pinyinArray.length > 0) {
                        result.append(pinyinArray[0].charAt(0));
                    }
                } catch (BadHanyuPinyinOutputFormatCombination e) {
                    e.printStackTrace();
                }
            } else {
                // 非汉字字符：保留原字符并转换为大写
                result.append(Character.toUpperCase(ch));
            }
        }
        return result.toString();
    }
    
    public void setOnCountrySelectedListener(OnCountrySelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Runs on first show, after the constructor, and the background load may finish before or
     * after it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_code);
        
        // 设置对话框全屏
        Window window = getWindow();
        if (window != null) {
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        }
        
        // 获取加载界面
        loadingLayout = findViewById(R.id.loading_layout);
        
        // 如果已经有缓存数据，直接隐藏加载界面
        if (cachedCountryItems != null) {
            loadingLayout.setVisibility(View.GONE);
        } else {
            loadingLayout.setVisibility(View.VISIBLE);
        }
        ListView listView = findViewById(R.id.country_list);
        // The adapter wraps countryItems itself, not a copy, so later changes to that list need
        // notifyDataSetChanged.
        adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, countryItems);
        listView.setAdapter(adapter);
        
        EditText searchEdit = findViewById(R.id.search_edit);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Both sides are lowercased, so typing "mg" matches the initials "MG". Chinese
                // names are unchanged by toLowerCase.
                String searchText = s.toString().toLowerCase();
                if (searchText.isEmpty()) {
                    // 如果搜索框为空，使用原始数据
                    adapter.clear();
                    adapter.addAll(originalCountryItems);
                } else {
                    // 过滤数据
                    List<CountryItem> filteredItems = new ArrayList<>();
                    for (CountryItem item : originalCountryItems) {
                        if (item.countryName.toLowerCase().contains(searchText) || 
                            item.pinyinFirstLetter.toLowerCase().contains(searchText)) {
                            filteredItems.add(item);
                        }
                    }
                    adapter.clear();
                    adapter.addAll(filteredItems);
                }
                adapter.notifyDataSetChanged();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        
        // 添加字母索引
        LinearLayout letterIndex = findViewById(R.id.letter_index);
        // A tap jumps to the first shown row whose initials start with the letter. Because the
        // list is sorted, that row is the start of its group. Letters with no match do nothing,
        // and "#" matches only initials that literally begin with "#".
        String[] letters = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};
        for (String letter : letters) {
            TextView letterView = new TextView(getContext());
            letterView.setText(letter);
            letterView.setTextSize(12);
            letterView.setTextColor(getContext().getResources().getColor(R.color.blue));
            letterView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            letterView.setLayoutParams(params);
            letterView.setPadding(0, 4, 0, 4);
            letterView.setOnClickListener(v -> {
                String selectedLetter = ((TextView)v).getText().toString();
                // The scan runs over countryItems, the currently filtered list, so the index
                // matches the ListView position.
                for (int i = 0; i < countryItems.size(); i++) {
                    if (countryItems.get(i).pinyinFirstLetter.startsWith(selectedLetter)) {
                        listView.setSelection(i);
                        break;
                    }
                }
            });
            letterIndex.addView(letterView);
        }
        
        // 设置关闭按钮
        TextView closeDialog = findViewById(R.id.close_dialog);
        closeDialog.setOnClickListener(view -> dismiss());
        
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The item is read from the adapter, so the position maps correctly even while a
            // filter is active.
            CountryItem item = (CountryItem) parent.getItemAtPosition(position);
            selectedCountryCode = item.countryCode;
            selectedCallingCode = item.callingCode;
            
            if (listener != null) {
                listener.onCountrySelected(selectedCountryCode, selectedCallingCode);
            }
            
            dismiss();
        });
    }

    /**
     * Returns "CN" until a row has been tapped.
     */
    public String getSelectedCountryCode() {
        return selectedCountryCode;
    }

    public int getSelectedCallingCode() {
        return selectedCallingCode;
    }

    /**
     * One row of the sheet. toString supplies the row text for simple_list_item_1, for example the
     * name followed by " (+86)".
     */
    private static class CountryItem {
        String countryName;
        String countryCode;
        int callingCode;
        String pinyinFirstLetter;

        CountryItem(String countryName, String countryCode, int callingCode, String pinyinFirstLetter) {
            this.countryName = countryName;
            this.countryCode = countryCode;
            this.callingCode = callingCode;
            this.pinyinFirstLetter = pinyinFirstLetter;
        }

        @Override
        public String toString() {
            return countryName + " (+" + callingCode + ")";
        }
    }
}
