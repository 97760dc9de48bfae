/*
 * Shows an institution's full migration-service and cross-border lists on two tabs, using an
 * InstitutionalDetailsBean taken from the "detailsBean" extra. initData gives both lists their
 * adapters, and from then on the tabs only switch visibility. Each tab hides the other list and
 * its empty text, then shows its own list, or its empty text when the list is null or empty. Each
 * tap also moves the marker image to the chosen tab.
 */
package com.brinodex.app.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brinodex.app.R;
import com.brinodex.app.adapter.CountryRecyclerViewAdapter;
import com.brinodex.app.adapter.CrossRecyclerViewAdapter;
import com.brinodex.app.bean.institution.InstitutionalDetailsBean;

public class SeeAllActivity extends BaseActivity{
    /**
     * back is bound to R.id.title; tapping it closes the screen.
     */
    private TextView back,cross,services,crossEmpty,servicesEmpty;
    private RecyclerView recyclerView,recyclerView_cross;
    private ImageView services_img,cross_img;
    private CountryRecyclerViewAdapter countryRecyclerViewAdapter;
    private CrossRecyclerViewAdapter crossRecyclerViewAdapter;
    /**
     * Read once from the intent and shared by both adapters and both tab handlers, which check its
     * lists again on each tap.
     */
    private InstitutionalDetailsBean detailsBean;
    @Override
    protected void initContentView() {
        setContentView(R.layout.see_all_activity);
    }

    @Override
    protected void initView() {
        back = findViewById(R.id.title);
        services = findViewById(R.id.services);
        cross = findViewById(R.id.cross);
        services_img = findViewById(R.id.services_img);
        cross_img = findViewById(R.id.cross_img);
        recyclerView = findViewById(R.id.country_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView_cross = findViewById(R.id.cross_list);
        LinearLayoutManager linearLayoutManagerCross = new LinearLayoutManager(this);
        recyclerView_cross.setLayoutManager(linearLayoutManagerCross);
        servicesEmpty = findViewById(R.id.services_empty);
        crossEmpty = findViewById(R.id.cross_empty);
    }

    @Override
    protected void initData() {
        detailsBean = (InstitutionalDetailsBean)getIntent().getSerializableExtra("detailsBean");
        countryRecyclerViewAdapter = new CountryRecyclerViewAdapter(detailsBean);
        crossRecyclerViewAdapter = new CrossRecyclerViewAdapter(detailsBean);
        countryRecyclerViewAdapter.setShowType(2);
        crossRecyclerViewAdapter.setShowType(2);
        recyclerView.setAdapter(countryRecyclerViewAdapter);
        recyclerView_cross.setAdapter(crossRecyclerViewAdapter);
        // The screen opens on the services tab. When getData() is null, the visibility set in the
        // layout is left as it is.
        if (detailsBean.getData() != null){
            if (detailsBean.getData().getMigrationServiceList() == null || detailsBean.getData().getMigrationServiceList().isEmpty()){
                recyclerView.setVisibility(View.GONE);
                servicesEmpty.setVisibility(View.VISIBLE);
            }else {
                recyclerView.setVisibility(View.VISIBLE);
                servicesEmpty.setVisibility(View.GONE);
            }

            // Both branches hide the cross list and its empty text, so nothing from the cross tab
            // shows until cross is tapped.
            if (detailsBean.getData().getCrossBorderList() == null || detailsBean.getData().getCrossBorderList().isEmpty()){
                recyclerView_cross.setVisibility(View.GONE);
                crossEmpty.setVisibility(View.GONE);
            }else {
                recyclerView_cross.setVisibility(View.GONE);
                crossEmpty.setVisibility(View.GONE);
            }
        }



        onClick();
    }

    private void onClick() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Services tab: the marker moves here and the cross list and its empty text are hidden.
        // Visibility is recomputed from the data on every tap.
        services.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                services_img.setVisibility(View.VISIBLE);
                cross_img.setVisibility(View.GONE);
                recyclerView_cross.setVisibility(View.GONE);
                crossEmpty.setVisibility(View.GONE);
                // With getData() null, the services views keep whatever visibility they already
                // had.
                if (detailsBean.getData() != null){
                    if (detailsBean.getData().getMigrationServiceList() == null || detailsBean.getData().getMigrationServiceList().isEmpty()){
                        recyclerView.setVisibility(View.GONE);
                        servicesEmpty.setVisibility(View.VISIBLE);
                    }else {
                        recyclerView.setVisibility(View.VISIBLE);
                        servicesEmpty.setVisibility(View.GONE);
                    }
                }

            }
        });

        // Mirror of the services handler: the services list and its empty text are hidden. Then
        // the cross list shows, or crossEmpty when the list is null or empty.
        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                services_img.setVisibility(View.GONE);
                cross_img.setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.GONE);
                servicesEmpty.setVisibility(View.GONE);
                if (detailsBean.getData() != null){
                    if (detailsBean.getData().getCrossBorderList() == null || detailsBean.getData().getCrossBorderList().isEmpty()){
                        recyclerView_cross.setVisibility(View.GONE);
                        crossEmpty.setVisibility(View.VISIBLE);
                    }else {
                        recyclerView_cross.setVisibility(View.VISIBLE);
                        crossEmpty.setVisibility(View.GONE);
                    }
                }
            }
        });
    }
}
