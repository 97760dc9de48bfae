/*
 * Shows the migration-status list in a bottom sheet built with
 * DiscussionOptionsDialog.showAtBottom. Tapping an item only calls the listener, while the cancel
 * row closes the sheet.
 */
package com.brinodex.app.view;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.MigrateAdapter;
import com.brinodex.app.bean.MigrationStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * 底部移民状态选择。点选一项后回调（名称, 值），由调用方在提交成功后dismiss。
 * 字典尚未取到时list为null，列表为空。
 */
public class MigrateDialog {
    /**
     * Null until show runs; each show replaces it with the new dialog, so dismiss closes only the
     * latest one.
     */
    private Dialog bottomDialog;
    private final List<MigrationStatus> list;
    private OnStatusSelectedListener listener;

    public interface OnStatusSelectedListener {
        void onStatusSelected(String dictLabel, String dictValue);
    }

    public MigrateDialog(List<MigrationStatus> list) {
        this.list = list;
    }

    public void setOnStatusSelectedListener(OnStatusSelectedListener listener) {
        this.listener = listener;
    }

    public void show(Activity activity) {
        // A finishing activity gets no sheet, and bottomDialog keeps its previous value.
        if (activity.isFinishing()) return;
        View contentView = LayoutInflater.from(activity).inflate(R.layout.migrate_dialog, null);

        RecyclerView migrateList = contentView.findViewById(R.id.migrate_list);
        migrateList.setLayoutManager(new LinearLayoutManager(activity));
        MigrateAdapter adapter = new MigrateAdapter(activity, list != null ? list : new ArrayList<>());
        // A tap with no listener set does nothing.
        adapter.setItemClickListener((dictLabel, dictValue) -> {
            if (listener != null) {
                listener.onStatusSelected(dictLabel, dictValue);
            }
        });
        migrateList.setAdapter(adapter);
        contentView.findViewById(R.id.tv_cancel).setOnClickListener(v -> dismiss());

        // The returned dialog is kept so that dismiss can close it later.
        bottomDialog = DiscussionOptionsDialog.showAtBottom(activity, contentView);
    }

    /**
     * Before any show there is no dialog, and nothing happens.
     */
    public void dismiss() {
        if (bottomDialog != null) {
            bottomDialog.dismiss();
        }
    }
}
