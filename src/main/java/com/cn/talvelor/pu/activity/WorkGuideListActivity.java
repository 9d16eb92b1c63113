/*
 * Shows the policy guide entries of one category in a list and opens a detail screen for the
 * tapped entry. onCreate sets the layout and calls initLayout, which reads the "title" and "tCate"
 * extras, builds the request URL for page 1 with 50 items and starts a MyTask; the refresh button
 * starts another MyTask with the same URL. MyTask fetches JSON on a worker thread. On the main
 * thread it passes the reply to parse, which refills guidePolicyItems, and then either binds a new
 * GuidePolicyAdapter or shows the empty or network-error view.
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
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.talvelor.pu.adapter.GuidePolicyAdapter;
import com.cn.talvelor.pu.entity.GuidePolicyItem;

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

// 政策指南
public class WorkGuideListActivity extends Activity
{
    private TextView tv_title, tv_title2;
    private ListView lv;
    private LinearLayout bottom_loading;

    private boolean nomoredata = false;

    private Intent intent;
    // 列表
    private  GuidePolicyAdapter adapter;

    Context mContext;
    String tCate;
    private LinearLayout layout_error;
    private View layout_loading;
    private Button btn_refresh;
    private TextView tv_fail;

    /**
     * A single list object shared by parse, by every adapter built in onPostExecute and by the
     * click listener; parse refills it in place and never replaces it.
     */
    private List<GuidePolicyItem> guidePolicyItems = new ArrayList<GuidePolicyItem>();
    private GuidePolicyItem guidePolicyItem;
    private boolean isLoading;
    private int lastItem = 0;

    /**
     * Request template. initLayout replaces the placeholder words sCate, tCate, tPage and tCount
     * with values using String.replace. The match is case-sensitive, so the parameter name TCate
     * stays as it is while its value tCate is replaced. Every occurrence is replaced, so these
     * words must not appear inside the server address.
     */
    String url = MyApplication.getServer() + "/ajax/Infotable.ashx?SearchCate=sCate&TCate=tCate&SPage=tPage&SCount=tCount";
    String url2 = "http://api.example:8001/ajax/Infotable.ashx?SearchCate=3&TCate=1&SPage=1&SCount=11";
    String load_url;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // This has to come before setContentView, because Android rejects window features
        // requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_work_guide_list);
        initLayout();
    }

    private void initLayout()
    {
        mContext = this;

        intent = getIntent();
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title2 = (TextView) findViewById(R.id.tv_title2);
        tv_title.setText(intent.getStringExtra("title"));
        tv_title2.setVisibility(View.GONE);

        // tCate goes into the URL below, and String.replace throws NullPointerException for a null
        // replacement, so the starting intent must carry this extra.
        tCate = intent.getStringExtra("tCate");

        btn_refresh = (Button) findViewById(R.id.btn_refresh);
        layout_error = (LinearLayout) findViewById(R.id.layout_net_error);

        img_loading = (ImageView) findViewById(R.id.progressbar_get);
        // getBackground is cast to AnimationDrawable, so loading_dialog has to be an
        // animation-list drawable; setOneShot(false) keeps its frames repeating.
        img_loading.setBackgroundResource(R.drawable.loading_dialog);
        animationDrawable = (AnimationDrawable) img_loading.getBackground();
        animationDrawable.setOneShot(false);
        animationDrawable.start();
        lv = (ListView) findViewById(R.id.lv_msg);
        tv_fail = (TextView) findViewById(R.id.tv_getDataFail);
        layout_loading = findViewById(R.id.layout_loading);
        bottom_loading = (LinearLayout) findViewById(R.id.ll_loading);

        nomoredata = false;
        


        lv.setOnItemClickListener(onItemClickListener);


        // With tCate "7" this gives …/ajax/Infotable.ashx?SearchCate=3&TCate=7&SPage=1&SCount=50;
        // every refresh reuses this same string.
        load_url = url.replace("sCate", "3").replace("tCate", tCate)
                .replace("tPage", "1").replace("tCount", "50");

        // Starting the task before the refresh listener is set works, because onPostExecute is
        // posted to the main thread and cannot run until initLayout has returned.
        new MyTask().execute(load_url);

        btn_refresh.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Each tap needs a new MyTask because an AsyncTask instance can run only once; a
                // second execute on the same object throws IllegalStateException.
                new MyTask().execute(load_url);
            }
        });

    }

    /**
     * Only the back control is handled, and it closes the screen; any other view id falls through
     * the switch and does nothing.
     */
    public void onClick(View v)
    {
        switch (v.getId())
        {
        case R.id.layout_back:
            finish();
            break;

        }
    }

    AnimationDrawable animationDrawable;
    ImageView img_loading;

    

    /**
     * Reads the "table" array of the response into list items. guidePolicyItems is cleared first,
     * because every load (and refresh) asks for page 1 again. If a field is missing or the JSON is
     * malformed, the exception is caught and only the items read before it are kept.
     */
    private void parse(String json)
    {
        guidePolicyItems.clear();
        try
        {
            JSONObject jsonObject = new JSONObject(json);
            // getString turns the "table" value into text and JSONArray parses that text again, so
            // the reply may carry the table either as a JSON array or as a string holding one.
            JSONArray jsonArray = new JSONArray(jsonObject.getString("table"));
            for (int i = 0; i < jsonArray.length(); i++)
            {
                JSONObject jObject = (JSONObject) jsonArray.opt(i);
                guidePolicyItem = new GuidePolicyItem();
                guidePolicyItem.Id = jObject.getString("Id");

                guidePolicyItem.Author = jObject.getString("Author");
                guidePolicyItem.Ctime = jObject.getString("Ctime");
                guidePolicyItem.Title = jObject.getString("Title");
                guidePolicyItems.add(guidePolicyItem);

            }
          }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * One fetch-and-show cycle. onPreExecute and onPostExecute run on the main thread and change
     * views, while doInBackground runs on a worker thread, does only the network call and sets
     * nomoredata.
     */
    class MyTask extends AsyncTask<String, Void, String>
    {
        @Override
        protected void onPreExecute()
        {
            super.onPreExecute();
            isLoading = true;

            layout_loading.setVisibility(View.VISIBLE);
            layout_error.setVisibility(View.GONE);

        }

        @Override
        protected String doInBackground(String... params)
        {
            // json starts empty, so an exception and a non-200 status both end in "", which
            // onPostExecute shows as a network error.
            String json = "";
            DefaultHttpClient client = null;
            try
            {
                HttpParams httpParameters = new BasicHttpParams();
                int timeoutConnection = 10000;
                HttpConnectionParams.setConnectionTimeout(httpParameters,
                        timeoutConnection);
                int timeoutSocket = 10000;
                HttpConnectionParams.setSoTimeout(httpParameters,
                        timeoutSocket);

                client = new DefaultHttpClient(httpParameters);
                client.getParams().setParameter(
                        CoreProtocolPNames.HTTP_CONTENT_CHARSET, "UTF-8");

                // All parameters travel in the query string, and the POST has no body.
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

            // For example, an empty reply (length 0) or a 4-character body sets nomoredata.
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
            // An empty string here means the request failed or the status was not 200, so the
            // error layout is shown and nothing is parsed.
            if (result != null && !"".equals(result))
            {
                parse(result);
                // No rows after parsing means the table was empty or its first element could not
                // be read; that case shows tv_fail rather than the network error.
                if (guidePolicyItems.size() == 0)
                {

                    tv_fail.setVisibility(View.VISIBLE);
                    lv.setVisibility(View.GONE);

                }
                else
                {

                    // A new adapter is built over the same list on every successful load, and it
                    // shows the rows parse has just read.
                    adapter = new GuidePolicyAdapter(mContext, guidePolicyItems);
                    lv.setAdapter(adapter);

                    tv_fail.setVisibility(View.GONE);
                    lv.setVisibility(View.VISIBLE);
                    if (nomoredata)
                    {
                    }

                }
            }
            else
            {
                layout_error.setVisibility(View.VISIBLE);
                lv.setVisibility(View.GONE);
            }
        }
    }

    android.widget.AdapterView.OnItemClickListener onItemClickListener = new android.widget.AdapterView.OnItemClickListener()
    {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                long id)
        {
            // This local intent hides the field named intent, which still holds the intent that
            // started the screen.
            Intent intent = new Intent(mContext,
                    DetailWorkGuideActivity.class);
           
        	// position indexes guidePolicyItems directly, so the list has to stay in the same order
        	// as the adapter's rows.
        	intent.putExtra("tId", guidePolicyItems.get(position).Id);
            intent.putExtra("msg_title", guidePolicyItems.get(position).Title);
            startActivity(intent);
        }

    };


}
