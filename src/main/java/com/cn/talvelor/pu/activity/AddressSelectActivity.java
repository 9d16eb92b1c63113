/*
 * Shows the address selection layout with its title bar removed and looks up five address buttons;
 * no listeners or actions are attached to them here.
 */
package com.cn.talvelor.pu.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;

/**
 * @Description 地址选择页面
 * @ClassName AddressSelectActivity
 */
public class AddressSelectActivity extends Activity {

	private Button btn_address_1;
	private Button btn_address_2;
	private Button btn_address_3;
	private Button btn_address_4;
	private Button btn_address_5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.add_service_1);
        initLayout();
    }

    /**
     * Each lookup depends on the id existing in add_service_1; an id that is absent there leaves
     * the matching field null.
     */
    private void initLayout() {
        btn_address_1 = (Button) findViewById(R.id.btn_address_1);
        btn_address_2 = (Button) findViewById(R.id.btn_address_2);
        btn_address_3 = (Button) findViewById(R.id.btn_address_3);
        btn_address_4 = (Button) findViewById(R.id.btn_address_4);
        btn_address_5 = (Button) findViewById(R.id.btn_address_5);
    }
}
