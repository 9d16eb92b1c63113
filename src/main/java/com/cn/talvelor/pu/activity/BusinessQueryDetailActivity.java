/*
 * Shows one business record's details and its processing log, fetched by the record number in the
 * launching intent's "DNumber" extra. initLayout builds load_url and starts a SearchThread, which
 * performs an HTTP GET with the application's cookie and sends the body (what 200) or a failure
 * (what 0) to handler. The handler parses the JSON into deBusinessItem, fills the text views and
 * turns the Logs string into entries, newest-first after reversal, which become expanded,
 * non-collapsible groups. The refresh button repeats the same request.
 */
package com.cn.talvelor.pu.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.cn.talvelor.pu.adapter.StatusExpandAdapter;
import com.cn.talvelor.pu.entity.DeBusinessItem;
import com.cn.talvelor.pu.entity.GroupStatusEntity;
import com.cn.talvelor.pu.utils.ToastUtil;
import com.cn.talvelor.pu.view.MyProgressDialog;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class BusinessQueryDetailActivity extends Activity {

    private MyApplication myApplication;
    private TextView tv_title;
    private TextView tv_num;
    private TextView tv_idnum;
    private TextView tv_create_time;
    private TextView tv_update_time;
    private TextView tv_name;
    private TextView tv_centre;
    private TextView tv_state, tv_title2, tv_title_;
    private TextView tv_record;
    private Button btn_refresh;
    private DeBusinessItem deBusinessItem;
    private ExpandableListView expandlistView;
    private StatusExpandAdapter statusAdapter;

    String url2 = MyApplication.getServer() + "/ajax/SInfo.ashx?SearchCate=7&Id=tId";
    String load_url;
    String [] records;
    Context context;
    MyProgressDialog progressDialog;
    Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_business_query_detail);

        // initLayout already starts the request, before context and expandlistView are set; the
        // reply is handled by handleMessage on the main thread, which cannot run until onCreate
        // returns, so both fields are assigned by then.
        initLayout();

        context = this;

        expandlistView = (ExpandableListView) findViewById(R.id.expandlist);

    }

    /**
     * 初始化加载组列表的数据
     */
    private void initExpandListView(String[] s) {
        statusAdapter = new StatusExpandAdapter(context, getListData(s));
        expandlistView.setAdapter(statusAdapter);
        expandlistView.setGroupIndicator(null);
        expandlistView.setSelection(0);

        // Right after setAdapter every group is collapsed, so the flat item count read here is the
        // number of groups to expand.
        int groupCount = expandlistView.getCount();
        for (int i = 0; i < groupCount; i++) {
            expandlistView.expandGroup(i);
        }

        // 禁止列表自动合闭
        expandlistView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v,
                                        int groupPosition, long id) {
                // Returning true consumes the click, so the default toggle never runs and groups
                // expanded above stay open.
                return true;
            }
        });
    }

    /**
     * 初始化组列表的数据
     */
    private List<GroupStatusEntity> getListData(String[] s) {
        // One group per string in array order; an empty array yields an empty list.
        List<GroupStatusEntity> groupList = new ArrayList<GroupStatusEntity>();

        for (int i = 0; i < s.length; i++) {
            GroupStatusEntity statusEntity = new GroupStatusEntity();
            statusEntity.setGroupName(s[i]);
            groupList.add(statusEntity);
        }
        return groupList;
    }


    private void initLayout() {
        intent = getIntent();
        myApplication = (MyApplication) getApplication();
        progressDialog = new MyProgressDialog(this, R.style.CustomProgressDialog);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_num = (TextView) findViewById(R.id.tv_num);
        tv_centre = (TextView) findViewById(R.id.tv_centre);
        tv_idnum = (TextView) findViewById(R.id.tv_id_num);
        tv_create_time = (TextView) findViewById(R.id.tv_create_time);
        tv_update_time = (TextView) findViewById(R.id.tv_update_time);
        tv_state = (TextView) findViewById(R.id.tv_state);
        tv_title_ = (TextView) findViewById(R.id.tv_title_);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_title2.setVisibility(View.GONE);
        tv_title.setText("业务详情");
        btn_refresh = (Button) findViewById(R.id.btn_refresh);

        // The record number is URL-encoded before it replaces the tId token.
        load_url = url2.replace("tId", encodeParam(intent.getStringExtra("DNumber")));


        // The dialog is shown before the thread starts; each path through handleMessage dismisses
        // it.
        progressDialog.show();
        new SearchThread(load_url).start();

    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_refresh:
                progressDialog.show();
                new SearchThread(load_url).start();
                break;
            case R.id.layout_back:
                finish();
                break;
            default:
                break;
        }
    }

    private static String encodeParam(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * 使用多线程请求数据
     */
    class SearchThread extends Thread {

        /**
         * Holds the URL for this run, apart from the activity's url2 template of the same name.
         */
        String url2;

        public SearchThread(String url2) {
            this.url2 = url2;
        }

        @Override
        public void run() {

            HttpGet request = new HttpGet(url2);
            // Sends the application's stored cookie so the request carries the user's session.
            request.setHeader("Cookie", myApplication.getCookieId());
            DefaultHttpClient httpClient = new DefaultHttpClient();
            try {
                HttpResponse response = httpClient
                        .execute(request);
                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                    // Without an explicit charset, EntityUtils uses the charset declared by the
                    // response, falling back to ISO-8859-1.
                    String strResult = EntityUtils.toString(response.getEntity());
                    if (strResult != null) {
                        Message message = new Message();
                        message.obj = strResult;
                        // 200 marks a message whose obj holds the body; 0 marks a failed request.
                        message.what = 200;
                        handler.sendMessage(message);
                    }
                } else {
                    handler.sendEmptyMessage(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                handler.sendEmptyMessage(0);
            } finally {
                // Runs in every outcome, releasing the client's connections.
                httpClient.getConnectionManager().shutdown();
            }

        }

    }

    /**
     * Created on the thread that builds the activity, so handleMessage runs on the UI thread where
     * the views may be updated.
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 200:
                    progressDialog.dismiss();
                    try {
                        // Any exception here, such as malformed JSON or a missing info object,
                        // falls through to the failure toast.
                        deBusinessItem = JSON.parseObject(msg.obj.toString(), DeBusinessItem.class);
                        if ("success".equals(deBusinessItem.result)) {

                            tv_num.setText(deBusinessItem.info.DNumber);
                            tv_centre.setText(deBusinessItem.info.TName);
                            tv_idnum.setText(deBusinessItem.info.IDCard);
                            // "$" becomes the entry separator, "[" is dropped, "]" becomes a line
                            // break and the two marker words are removed; for example "[a]x$[b]y"
                            // becomes "a\nx;b\ny" and splits into "a\nx" and "b\ny".
                            records = deBusinessItem.info.Logs.replace("$",";").replace("[","").replace("]","\n").replace("qiantai","").replace("houtai","").split(";");

                            tv_name.setText(deBusinessItem.info.DName);
                            

                            // Reverses the array in place by swapping i with length-1-i for the
                            // first half; with three entries only 0 and 2 swap and the middle
                            // stays, so the last log entry becomes the first group.
                            for(int i=0; i<records.length/2; i++) {
                                String ts = records[i];
                                records[i] = records[records.length - 1 - i];
                                records[records.length - 1 - i] = ts;
                            }
                            System.out.println(">"+records.length);
                            initExpandListView(records);

                        } else {
                            // A reply whose result is not "success" gets the same failure toast as
                            // a network error.
                            ToastUtil.show(BusinessQueryDetailActivity.this, "获取数据失败");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        ToastUtil.show(BusinessQueryDetailActivity.this, "获取数据失败");
                    }

                    break;
                case 0:// 网络异常或请求失败
                    progressDialog.dismiss();
                    ToastUtil.show(BusinessQueryDetailActivity.this, "获取数据失败");
                    break;
            }
        }
    };
}
