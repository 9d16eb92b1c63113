/*
 * Lists entries fetched from the server and opens a detail screen with the chosen entry's phone,
 * address, queue counts, coordinates and image paths. onCreate sets the layout and calls
 * initLayout, which starts the loading animation, reads the title extra, builds the request URL
 * for type 4, page 1, 20 items and starts a MyTask. MyTask fetches JSON on a worker thread. On the
 * main thread parse turns the reply into messageItems, which a new JieDaoAdapter2 then shows;
 * otherwise the empty or network-error view appears. The refresh case in onClick repeats the
 * fetch, and the item click listener reads messageItems by position.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.adapter.JieDaoAdapter2;
import com.cn.talvelor.pu.entity.TransactionCentreItem;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONObject;

//预约办理
public class YuYueActivity extends Activity
{
    private Context mContext;
    private TextView tv_title, tv_title2;
    private View layout_loading;
    private LinearLayout layout_net_error;
    private LinearLayout bottom_loading;
    private TextView tv_fail;
    private boolean nomoredata = false;
    private boolean isLoading;
    private Intent intent;

    private ListView lv_msg;
    /**
     * A single list object filled by parse, shown by each adapter built in onPostExecute and
     * indexed by the click listener.
     */
    private List<TransactionCentreItem> messageItems = new ArrayList<TransactionCentreItem>();
    private JieDaoAdapter2 adapter;
    private int lastItem = 0;
    /**
     * Template whose placeholder words type, num, tPage and tCount initLayout replaces with
     * String.replace. Every occurrence is replaced, so these words must not also appear in the
     * server address.
     */
    private String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=type&ss=num&SPage=tPage&SCount=tCount";
    String[] urls;
    String load_url;
    String tId;
    String img_url;

    private TransactionCentreItem messageItem;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Has to run before setContentView, because Android rejects window features requested
        // after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_transaction_centre);
        initLayout();
    }

    private void initLayout()
    {
        mContext = this;

        img_loading = (ImageView) findViewById(R.id.progressbar_get);
        img_loading.setBackgroundResource(R.drawable.loading_dialog);
        // The background is cast to AnimationDrawable, so loading_dialog must be an animation-list
        // drawable; setOneShot(false) makes its frames repeat.
        animationDrawable = (AnimationDrawable) img_loading.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();

        intent = getIntent();
        tId = intent.getStringExtra("tId");
        lv_msg = (ListView) findViewById(R.id.lv_transaction);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title.setText(intent.getStringExtra("title"));
        tv_title2.setVisibility(View.GONE);
        bottom_loading = (LinearLayout) findViewById(R.id.ll_loading);
        layout_loading = findViewById(R.id.layout_loading);
        layout_net_error = (LinearLayout) findViewById(R.id.layout_net_error);
        tv_fail = (TextView) findViewById(R.id.tv_getDataFail);


				 // All four values are fixed, giving
				 // …/ajax/Infotable.ashx?SearchCate=4&ss=0&SPage=1&SCount=20, and the refresh case
				 // in onClick reuses this string.
				 load_url = url.replace("type", "4").replace("num", "0")
			 .replace("tPage", "1").replace("tCount", "20");  

        // The click listener is set after the task starts, but onPostExecute is posted to the main
        // thread, so no rows can exist before initLayout returns.
        new MyTask().execute(load_url);

        lv_msg.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Each element of the "table" array becomes one TransactionCentreItem with 16 string fields.
     * getString throws on a missing key, and the catch then stops the loop, keeping the rows added
     * before the failing one.
     */
    private void parse(String json)
    {
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns the table into text that JSONArray parses again, so the reply may
            // hold it either as an array or as a string containing one.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                // An element that is not a JSON object fails this cast, and the catch below
                // handles that like a missing field.
                JSONObject jObject = (JSONObject) jsonArray.opt(i);
                messageItem = new TransactionCentreItem();
                messageItem.Id = jObject.getString("Id");
                messageItem.Address = jObject.getString("Address");
                messageItem.Ctime = jObject.getString("Ctime");
                messageItem.Dm = jObject.getString("Dm");
                messageItem.Ln = jObject.getString("Ln");
                messageItem.Name = jObject.getString("Name");
                messageItem.QDNum = jObject.getString("QDNum");
                messageItem.QNum = jObject.getString("QNum");
                messageItem.Qtime = jObject.getString("Qtime");
                messageItem.Street = jObject.getString("Street");
                messageItem.StreetName = jObject.getString("StreetName");
                messageItem.Tel = jObject.getString("Tel");
                messageItem.Timedown = jObject.getString("Timedown");
                messageItem.Timeup = jObject.getString("Timeup");
                messageItem.waitNum = jObject.getString("waitNum");
                messageItem.ImgInfo = jObject.getString("ImgInfo");
                messageItems.add(messageItem);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.layout_back:
            finish();
            break;
        // A fresh MyTask is needed because an AsyncTask instance can be executed only once.
        case R.id.btn_refresh:
            new MyTask().execute(load_url);
            break;
        }
    }

    AnimationDrawable animationDrawable;
    ImageView img_loading;

    /**
     * One load cycle. onPreExecute and onPostExecute change views on the main thread, while
     * doInBackground runs on a worker thread and only talks to the server.
     */
    class MyTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isLoading = true;

            layout_loading.setVisibility(View.VISIBLE);
            layout_net_error.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... params)
        {
            // The empty default means an exception or a non-200 status returns "", and
            // onPostExecute shows that as a network error.
            String json = "";
            DefaultHttpClient client = null;
            try
            {
                HttpParams httpParameters = new BasicHttpParams();
                // 10000 ms (10 seconds) to connect, with the same limit set below for waiting on
                // socket data.
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters,
                        timeoutSocket);

                client = new DefaultHttpClient(httpParameters);
                client.getParams().setParameter(
                        CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

                // Every parameter is in the query string, and the POST carries no body.
                HttpUriRequest request = new HttpPost(params[0]);
                HttpResponse response = client.execute(request);

                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK)
                {
                    json = EntityUtils.toString(response.getEntity(), "UTF-8");
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();

            }
            finally
            {
                if (client != null)
                {
                    client.getConnectionManager().shutdown();
                }
            }

            // For example, a reply of 0 to 4 characters sets nomoredata.
            if (json.length() < 5)
            {
                nomoredata = true;
            }
            System.out.println(">>>" + json);
            return json;
        }

        protected void onPostExecute(String result)
        {
            super.onPostExecute(result);
            isLoading = false;
            System.out.println(">>>" + result);
            layout_loading.setVisibility(View.GONE);
            bottom_loading.setVisibility(View.GONE);
            // An empty result skips parsing and shows layout_net_error in place of the list.
            if (result != null && !"".equals(result))
            {
                parse(result);
                // Zero items after parsing shows tv_fail instead of the list.
                if (messageItems.size() == 0)
                {

                    tv_fail.setVisibility(View.VISIBLE);
                    lv_msg.setVisibility(View.GONE);
                }
                else
                {

                    // A new adapter is built over the same messageItems object on every successful
                    // load.
                    adapter = new JieDaoAdapter2(mContext, messageItems);
                    lv_msg.setAdapter(adapter);
                    tv_fail.setVisibility(View.GONE);
                    lv_msg.setVisibility(View.VISIBLE);
                }
            }
            else
            {
                layout_net_error.setVisibility(View.VISIBLE);
                lv_msg.setVisibility(View.GONE);
            }
        }
    }

    android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            Intent intent = new Intent(mContext, DetailWindowQueryMsgActivity.class);
            intent.putExtra("title", messageItems.get(position).Name);
            intent.putExtra("Tel", messageItems.get(position).Tel);
            intent.putExtra("Address", messageItems.get(position).Address);
            intent.putExtra("StreetName",
                    messageItems.get(position).StreetName);
            intent.putExtra("waitNum",
                    messageItems.get(position).waitNum);
            intent.putExtra("QNum", messageItems.get(position).QNum);
            intent.putExtra("QDNum", messageItems.get(position).QDNum);
            // Dm、Ln 以 double 传递；坐标为空或不是数字时不带位置打开详情
            try
            {
                // If Dm parses but Ln does not, Dm is already in the intent when the exception is
                // caught. For example, Dm "31.2" with Ln "" sends only Dm.
                intent.putExtra("Dm",
                        Double.parseDouble(messageItems.get(position).Dm));
                intent.putExtra("Ln",
                        Double.parseDouble(messageItems.get(position).Ln));
            }
            catch (NumberFormatException e)
            {
                e.printStackTrace();
            }
            // ImgInfo holds comma-separated paths relative to the server root; the detail screen
            // joins each to the server address.
            intent.putExtra("img_url", messageItems.get(position).ImgInfo.split(","));

            startActivity(intent);
        }

    };

}
