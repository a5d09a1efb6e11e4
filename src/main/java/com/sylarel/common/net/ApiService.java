/*
 * Retrofit interface: every call is a GET on the base URL, chosen by its act query value, and the
 * reply comes back wrapped in BaseModel.
 */
package com.sylarel.common.net;

import com.sylarel.app.BaseModel;
import com.sylarel.main.bean.HomeBean;
import com.sylarel.setting.bean.TipContent;
import com.sylarel.setting.bean.TipsListBean;

import java.util.List;

import retrofit.Call;
import retrofit.http.GET;
import retrofit.http.Query;

/**
 * 天气和小贴士的服务器接口；JVM属性 api.base.url 可以替换地址
 */
public interface ApiService {

    String BASE_URL = "http://www.tips.example/plan/";

    /**
     * latlon is sent as given, for example "39.9,116.4".
     */
    @GET("?act=index,home")
    Call<BaseModel<HomeBean>> getHomeData(@Query("latlon") String latlon);

    @GET("?act=article,list")
    Call<BaseModel<List<TipsListBean>>> getTips();

    /**
     * aid selects one tip and is passed as a string.
     */
    @GET("?act=article,info")
    Call<BaseModel<TipContent>> getTipContent(@Query("aid") String aid);
}
