/*
 * Lists tips. onCreate attaches a BeautyTipsAdapter to a vertical RecyclerView, fetches the list
 * from apiService, and on success hands it to the adapter and refreshes. Tapping a row reads that
 * row's bean back from the adapter and opens BeautyTipContentActivity with the bean's id under the
 * "aid" extra, the key that screen reads.
 */
package com.sylarel.setting.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylarel.R;
import com.sylarel.app.BaseBarActivity;
import com.sylarel.app.BaseModel;
import com.sylarel.common.net.HandleNetError;
import com.sylarel.setting.adapter.BeautyTipsAdapter;
import com.sylarel.setting.bean.TipsListBean;

import java.util.List;

import retrofit.Response;
import retrofit.Retrofit;

public class BeautyTipsActivity extends BaseBarActivity {

    private BeautyTipsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.beauty_tips_activity_layout);
        setTitle(getString(R.string.setting_maintain));

        RecyclerView recyclerView= (RecyclerView) findViewById(R.id.beauty_tips_list);

        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter=new BeautyTipsAdapter(this);
        recyclerView.setAdapter(adapter);

        // The click listener is set after the request starts. The list is empty, so no row can be
        // tapped until the asynchronous reply has been delivered.
        getTipsList();

        adapter.setOnItemClickListener(new BeautyTipsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                TipsListBean listBean= (TipsListBean) adapter.getItem(position);
                // The null check covers a null entry inside the list from the reply.
                if (listBean!=null){
                    int aid=listBean.getId();
                    Intent intent=new Intent(BeautyTipsActivity.this,BeautyTipContentActivity.class);
                    intent.putExtra("aid",aid);
                    startActivity(intent);
                }
            }
        });
    }

    private void getTipsList() {

        progressDialog.show(this);

        apiService.getTips().enqueue(new retrofit.Callback<BaseModel<List<TipsListBean>>>() {
            @Override
            public void onResponse(Response<BaseModel<List<TipsListBean>>> response, Retrofit retrofit) {

                dismissDialog(BeautyTipsActivity.this);
                BaseModel<List<TipsListBean>> baseModel = response.body();


                // A failed state or null data keeps the current list, which is empty on the first
                // load.
                if (baseModel!=null && baseModel.getStateModel()!=null && baseModel.getStateModel().isSuccess()) {
                    if(baseModel.getData()!=null){
                        adapter.setData(baseModel.getData());
                        // setData does not notify the RecyclerView, so this call is what makes the
                        // new rows appear.
                        adapter.notifyDataSetChanged();
                    }
                }


            }

            @Override
            public void onFailure(Throwable t) {

                dismissDialog(BeautyTipsActivity.this);
                HandleNetError.showMessage(BeautyTipsActivity.this, t);
            }
        });

    }
}
