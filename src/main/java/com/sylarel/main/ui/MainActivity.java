/*
 * Runs the home screen: a list of clocks loaded from DBManage, a live countdown to the nearest
 * clock, and weather fetched for the current location. The list lives in MainAdapter and is kept
 * in step three ways: results returned to onActivityResult from ShowAlarmActivity and
 * AddAlarmActivity, the ACTION_BROADCAST_RECEIVER broadcast, and the row switches, which write to
 * DBManage directly. A Timer started in onResume and cancelled in onPause polls the database every
 * 900 ms off the UI thread and passes hours, minutes and seconds to timerHandler, which updates
 * the countdown views. The receiver is registered in onCreate and unregistered in onDestroy, so
 * the list also follows broadcasts while the screen is paused.
 */
package com.sylarel.main.ui;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sylarel.R;
import com.sylarel.app.BaseActivity;
import com.sylarel.app.BaseModel;
import com.sylarel.common.Views.SlideSwitch;
import com.sylarel.common.clock.ClockManager;
import com.sylarel.common.config.AppConfig;
import com.sylarel.common.db.DBManage;
import com.sylarel.common.net.HandleNetError;
import com.sylarel.common.tools.BaiduLBS;
import com.sylarel.common.tools.StringUtils;
import com.sylarel.common.tools.UIHelper;
import com.sylarel.main.bean.ClockCustomModel;
import com.sylarel.main.bean.ClockModel;
import com.sylarel.main.bean.ClockSystemModel;
import com.sylarel.main.bean.HomeBean;
import com.sylarel.main.views.LatelyClockView;
import com.sylarel.setting.ui.SettingMainActivity;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.update.UmengUpdateAgent;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.Response;
import retrofit.Retrofit;

public class MainActivity extends BaseActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

    private MainAdapter adapter;
    private ListView listView;
    /**
     * Action shared with ShowAlarmActivity; both screens register for it and read a ClockModel
     * from the "clock_data" extra.
     */
    public static final String ACTION_BROADCAST_RECEIVER = "ACTION_BROADCAST_RECEIVER";

    public static final int MAIN_REQUEST_CODE = 1;

    /**
     * Replaces the list entry equal to the broadcast clock with the received copy; a clock not in
     * the list is ignored by updateData. The adapter exists before this is registered in onCreate.
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_BROADCAST_RECEIVER)) {
                ClockModel updateClock = intent.getParcelableExtra("clock_data");
                adapter.updateData(updateClock);
                adapter.notifyDataSetChanged();
            }
        }
    };

    private TextView temperatureView, weatherView;
    private ImageView weatherIcon;

    //最近闹铃
    private ClockModel clock;
    /**
     * Hidden by timerHandler whenever there is no clock to count down to.
     */
    private LatelyClockView latelyClockView;
    private TextView hourView, minuteView, secondView;
    private Timer timer;
    private Handler timerHandler;

    private AppConfig appConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        appConfig = AppConfig.getInstance(this);
        temperatureView = (TextView) findViewById(R.id.home_tem_id);
        weatherView = (TextView) findViewById(R.id.home_weather_id);
        weatherIcon = (ImageView) findViewById(R.id.home_weather_icon);
        latelyClockView = (LatelyClockView) findViewById(R.id.main_lately_view);

        findViewById(R.id.button_setting_id).setOnClickListener(this);
        findViewById(R.id.button_add_clock_id).setOnClickListener(this);
        List<ClockModel> list = DBManage.queryClocks(15);
        adapter = new MainAdapter(this);
        adapter.setList(list);
        listView = (ListView) findViewById(R.id.main_activity_list);
        listView.setOnItemClickListener(this);
        listView.setAdapter(adapter);

        hourView = (TextView) findViewById(R.id.lately_hour);
        minuteView = (TextView) findViewById(R.id.lately_min);
        secondView = (TextView) findViewById(R.id.lately_second);
        // Created before onResume starts the timer so ticks can reach the views from the first
        // run; the timer task still checks for null.
        createTimerHandler();
        String loc = BaiduLBS.getInstance(this).getLocation();
        // The location string is passed as the latlon query; the reply arrives asynchronously in
        // getHomeData's callback.
        getHomeData(loc);
        // Shown on every launch until the user taps the "don't tell me" button, which clears this
        // flag.
        if (appConfig.getShowImportantDialog()) {
            showNoticeDialog();
        }
        //注册广播
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(ACTION_BROADCAST_RECEIVER);
        registerReceiver(mBroadcastReceiver, intentFilter);
        UmengUpdateAgent.update(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A cancelled Timer cannot schedule new tasks, so onPause drops it and a fresh one is made
        // here.
        if (timer == null) timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                //每900毫秒，得到最近闹铃具体时间
                Date now = new Date();
                // Runs on the Timer's background thread, so the query does not block the UI.
                clock = DBManage.queryLatelyClockWithType(2, now);
                if (clock != null) {
                    // Seconds until the clock fires, split by integer division: 3725000 ms ahead
                    // gives 3725 s, so hour 1, minute 2 (125 / 60) and second 5.
                    long leastTime = (clock.getClockLatelyTime(now) - now.getTime()) / 1000;
                    int hour = (int) (leastTime / 3600);
                    int minute = (int) (leastTime % 3600 / 60);
                    int second = (int) (leastTime % 60);
                    if (timerHandler != null) {
                        // Hour travels in what, minute in arg1 and second in arg2; the clock goes
                        // in obj so the handler can tell "no clock" apart.
                        timerHandler.obtainMessage(hour, minute, second, clock).sendToTarget();
                    }
                } else {
                    if (timerHandler != null) {
                        // With no clock, zeros and a null obj make the handler hide the countdown
                        // view.
                        timerHandler.obtainMessage(0, 0, 0, clock).sendToTarget();
                    }
                }
            }
        }, 0L, 900L);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops polling while the screen is not visible; onResume creates a new timer.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //注销广播
        unregisterReceiver(mBroadcastReceiver);
    }

    private void createTimerHandler() {
        // The no-argument Handler binds to the looper of the creating thread, here the UI thread
        // in onCreate, so view updates from timer ticks run on it.
        timerHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                ClockModel msgClock = (ClockModel) msg.obj;
                // The view is shown only when a clock exists and some time remains; a clock due at
                // exactly 0:00:00 is hidden like a missing one.
                if (msgClock != null && msg.what + msg.arg1 + msg.arg2 > 0) {
                    latelyClockView.setVisibility(View.VISIBLE);
                } else {
                    latelyClockView.setVisibility(View.INVISIBLE);
                }
                // Pads single digits, so 5 becomes "05" and 12 stays "12"; hours above 99 print in
                // full.
                hourView.setText(msg.what > 9 ? msg.what + "" : "0" + msg.what);
                minuteView.setText(msg.arg1 > 9 ? msg.arg1 + "" : "0" + msg.arg1);
                secondView.setText(msg.arg2 > 9 ? msg.arg2 + "" : "0" + msg.arg2);
            }
        };
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The result of the detail screen returns through onActivityResult under
        // MAIN_REQUEST_CODE.
        ClockModel clock = (ClockModel) adapter.getItem(position);
        Intent intent = new Intent(this, ShowAlarmActivity.class);
        intent.putExtra("clock_data", clock);
        startActivityForResult(intent, MAIN_REQUEST_CODE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_setting_id:
                startActivity(new Intent(MainActivity.this, SettingMainActivity.class));
                break;
            case R.id.button_add_clock_id:
                Intent intent = new Intent(this, AddAlarmActivity.class);
                // Same request code as the detail screen; onActivityResult tells the two apart by
                // resultCode.
                startActivityForResult(intent, MAIN_REQUEST_CODE);
                break;
        }
    }

    /**
     * Time of the last back press that showed the hint; 0 means the first press always shows it.
     */
    private long pressTime = 0;

    @Override
    public void onBackPressed() {
        // A second press within 3000 ms of the hint exits; a later press restarts the window.
        if (System.currentTimeMillis() - pressTime < 3000) {
            super.onBackPressed();
        } else {
            pressTime = System.currentTimeMillis();
            UIHelper.ToastMessage(this, getResources().getString(R.string.out_of_app_once_click));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Action codes in "clock_action": 1 adds, 2 deletes and 3 replaces the list entry; any
        // other value leaves the list unchanged.
        if (requestCode == MAIN_REQUEST_CODE) {
            if (resultCode == ShowAlarmActivity.RESULT_CODE) {     //删除闹铃返回的数据
                // Both callers always put an intent with these extras when they set their result
                // code, so data is read without a null check.
                ClockModel clock = data.getParcelableExtra("clock_data");
                int action = data.getIntExtra("clock_action", 0);
                if (action == 1) {
                    adapter.addData(clock);
                    adapter.notifyDataSetChanged();
                } else if (action == 2) {
                    adapter.deleteData(clock);
                    adapter.notifyDataSetChanged();
                } else if (action == 3) {
                    adapter.updateData(clock);
                    adapter.notifyDataSetChanged();
                }
            } else if (resultCode == AddAlarmActivity.RESULT_CODE) {     //添加闹铃返回的数据
                // Only add (1) and update (3) come back from the add screen; other action values
                // are ignored.
                ClockModel clock = data.getParcelableExtra("clock_data");
                int action = data.getIntExtra("clock_action", 0);
                if (action == 1) {
                    adapter.addData(clock);
                    adapter.notifyDataSetChanged();
                } else if (action == 3) {
                    adapter.updateData(clock);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Holds its own ArrayList of clocks; updateData and deleteData find entries through
     * ClockModel.equals, and getView casts each entry by its isClockScientific flag.
     */
    class MainAdapter extends BaseAdapter {
        private ArrayList<ClockModel> list = new ArrayList<>();
        private LayoutInflater inflater;

        public MainAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        /**
         * Copies the entries, so later changes to the caller's list do not reach the adapter; null
         * or empty input leaves the adapter empty.
         */
        public void setList(List<ClockModel> data) {
            list.clear();
            if (data != null && data.size() > 0) {
                list.addAll(data);
            }
        }

        /**
         * Inserts before the first entry with a later hour, or the same hour and a later minute;
         * entries with an equal time keep theirs ahead. With 07:00, 08:30, 09:00, adding 08:15
         * lands at index 1 and adding 08:30 at index 2. The result is ordered only if the list
         * already was.
         */
        public void addData(ClockModel data) {
            int position = list.size();
            for (int i = 0; i < list.size(); i++) {
                ClockModel clock = list.get(i);
                if (data.getClockHour() < clock.getClockHour()) {
                    position = i;
                    break;
                } else if (data.getClockHour() == clock.getClockHour()) {
                    if (data.getClockMinute() < clock.getClockMinute()) {
                        position = i;
                        break;
                    }
                }
            }
            list.add(position, data);
        }

        /**
         * Swaps in the new object at the old index, so the row keeps its place even if its time
         * changed; an absent clock is ignored.
         */
        public void updateData(ClockModel data) {
            int position = list.indexOf(data);
            if (position >= 0) {
                list.remove(position);
                list.add(position, data);
            }
        }

        /**
         * Removes the first equal entry, if any.
         */
        public void deleteData(ClockModel data) {
            list.remove(data);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return list.get(position).hashCode();
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Recycled rows are rebound fully below, so every branch sets each view it touches.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_main_list_item, null);
            }
            ImageView icon = (ImageView) convertView.findViewById(R.id.activity_main_list_item_icon);
            ImageView smallIcon = (ImageView) convertView.findViewById(R.id.activity_main_list_item_small_icon);
            TextView title = (TextView) convertView.findViewById(R.id.activity_main_list_item_content);
            TextView time = (TextView) convertView.findViewById(R.id.activity_main_list_item_time);
            SlideSwitch slideSwitch = (SlideSwitch) convertView.findViewById(R.id.activity_main_list_item_small_switch);
            View line = convertView.findViewById(R.id.activity_main_list_item_line);

            //切换图标
            ClockModel clock = list.get(position);
            // Scientific clocks are cast to ClockSystemModel and all others to ClockCustomModel,
            // so a ClockModel of another subclass would throw ClassCastException here.
            if (clock.isClockScientific()) {
                ClockSystemModel sysClock = (ClockSystemModel) clock;
                title.setText(sysClock.getClockHomeTitle());
                slideSwitch.setRedButton(false);
                if (clock.isClockRemind()) {
                    icon.setImageResource(R.mipmap.cup_state2);
                    smallIcon.setImageResource(R.mipmap.water_enable);
                    line.setBackgroundResource(R.drawable.common_vertical_blue_dash_line);
                    time.setTextColor(getResources().getColor(R.color.app_green));
                } else {
                    icon.setImageResource(R.mipmap.cup_state1);
                    smallIcon.setImageResource(R.mipmap.water_disable);
                    time.setTextColor(getResources().getColor(R.color.common_gray_text_color));
                    line.setBackgroundResource(R.drawable.common_vertical_gary_dash_line);
                }
            } else {
                slideSwitch.setRedButton(true);
                ClockCustomModel customClock = (ClockCustomModel) clock;
                String mTitle = customClock.getClockHomeTitle();
                // Clears text left over from a recycled row before showing the hint.
                if (StringUtils.isEmpty(mTitle)) {
                    title.setText("");
                    title.setHint(getString(R.string.awaken_no_tip));
                } else {
                    title.setText(mTitle);
                }
                if (clock.isClockRemind()) {
                    icon.setImageResource(R.mipmap.icon_custom_red);
                    smallIcon.setImageResource(R.mipmap.icon_clock_custom_red);
                    time.setTextColor(getResources().getColor(R.color.red));
                    line.setBackgroundResource(R.drawable.common_vertical_blue_dash_line);
                } else {
                    icon.setImageResource(R.mipmap.icon_custom_gary);
                    smallIcon.setImageResource(R.mipmap.icon_clock_custom_gary);
                    time.setTextColor(getResources().getColor(R.color.common_gray_text_color));
                    line.setBackgroundResource(R.drawable.common_vertical_gary_dash_line);
                }
            }
            // Alternates row background and title color by position.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(getResources().getColor(R.color.clock_odd_number_bg));
                title.setTextColor(getResources().getColor(R.color.common_gray_text_color));
            } else {
                convertView.setBackgroundColor(getResources().getColor(R.color.clock_even_number_bg));
                title.setTextColor(getResources().getColor(R.color.common_dark_text_color));
            }
            time.setText(clock.getTime());
            // Syncs the switch with the model only when they differ; the listener below acts only
            // on user changes, so this sync writes nothing.
            if (slideSwitch.getState() != clock.isClockRemind()) {
                slideSwitch.setStatus(clock.isClockRemind());
            }
            // A new listener is attached on every bind so a recycled row acts on its current
            // position.
            slideSwitch.setOnChangedListener(new SlideSwitch.OnChangedListener() {
                @Override
                public void onChanged(SlideSwitch mSwitch, boolean checkState, boolean fromUser) {
                    if (fromUser) {
                        // Reads the clock at callback time, not at bind time.
                        ClockModel clock = list.get(position);
                        if (clock.isClockRemind() != checkState) {
                            clock.setClockRemind(checkState);
                            // The database update must succeed before ClockManager reschedules and
                            // the list redraws.
                            boolean success = DBManage.updateClock(clock) > 0;
                            if (success) {
                                ClockManager.singleton(getApplication()).setClock();
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                }
            });
            return convertView;
        }
    }

    private void getHomeData(String latlon) {
        apiService.getHomeData(latlon).enqueue(new retrofit.Callback<BaseModel<HomeBean>>() {
            @Override
            public void onResponse(Response<BaseModel<HomeBean>> response, Retrofit retrofit) {
                BaseModel<HomeBean> body = response.body();
                // Any missing layer of the reply ends the callback without showing anything.
                if (body == null) return;
                if (body.getStateModel() == null || !body.getStateModel().isSuccess()) return;
                HomeBean mBody = body.getData();
                if (mBody == null) return;
                HomeBean.Weather weather = mBody.getWeather();
                if (weather != null) {
                    Log.i(MainActivity.class.getName(), "" + weather.getWeather());
                }
                // Called even when weather is null; setWeatherData returns early in that case.
                setWeatherData(weather);
            }

            @Override
            public void onFailure(Throwable t) {
                // Network failures are reported through HandleNetError.
                HandleNetError.showMessage(MainActivity.this, t);
            }
        });
    }

    private void setWeatherData(HomeBean.Weather mWeather) {
        if (mWeather == null) return;
        // Appends the degree Celsius sign to the temperature.
        temperatureView.setText(mWeather.getTemperature() + "\u2103");
        weatherView.setText(mWeather.getWeather());
        // ImageLoader fetches the icon from the returned address asynchronously into the view.
        ImageLoader.getInstance().displayImage(mWeather.getIcon(), weatherIcon);
    }

    private void showNoticeDialog() {
        final Dialog dialog = new Dialog(MainActivity.this, R.style.ProgressDialog);
        dialog.setContentView(R.layout.show_impront_info_dialog_layout);
        dialog.findViewById(R.id.important_dont_tell_me).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Persists the choice so onCreate no longer shows the dialog.
                appConfig.setShowImportantDialog(false);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.important_i_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


}
