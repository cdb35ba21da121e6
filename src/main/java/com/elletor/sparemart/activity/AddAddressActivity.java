/*
 * Collects a delivery address from six text fields and submits it through AddAddressTask. The save
 * button checks the fields first and only then starts the task. The task reports back through
 * onQueryResult, which closes this screen when the reply says "success" and opens LoginActivity
 * otherwise. A null reply counts as a network error.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.task.AddAddressTask;
import com.elletor.sparemart.ui.widget.LoadingDialog;

import greendroid.widget.ActionBar;

import org.json.JSONException;
import org.json.JSONObject;

public class AddAddressActivity extends BaseActivity implements AddAddressTask.OnQueryResultListener 
{
	private EditText etName; // 收货人姓名
	private EditText etRegion; // 省或直辖市
	private EditText etCountry; // 区或县
	private EditText etDetail; // 详细地址
	private EditText etZip; // 邮编
	private EditText etPhone; // 收货人电话
	private Button btnSave;
	/**
	 * Created in initView, shown just before the task starts and dismissed in onQueryResult, so
	 * onCreate must run before any save or callback.
	 */
	private LoadingDialog loadingDialog;
	private ActionBar mActionBar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android only accepts a window feature request before content is added, so this has to
		// come before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_address);
		initView();
	}
	
	private void initView()
	{
		etName = (EditText)findViewById(R.id.et_name);
		etRegion = (EditText)findViewById(R.id.et_region);
		etCountry = (EditText)findViewById(R.id.et_country);
		etDetail = (EditText)findViewById(R.id.et_detail);
		etZip = (EditText)findViewById(R.id.et_zip);
		etPhone = (EditText)findViewById(R.id.et_phone);
		btnSave = (Button)findViewById(R.id.btn_save);
		btnSave.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				onSaveButtonClick();
			}
		});
		mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		// Every action bar item is handled the same way, by calling AppManager.finishActivity(),
		// whatever position was clicked.
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				AppManager.getAppManager().finishActivity();
			}
		});
		loadingDialog = new LoadingDialog(this);
	}
	
	@Override
	public void onQueryResult(String result)
	{
		// Dismissed first so the dialog closes in every branch below, including a reply that fails
		// to parse.
		loadingDialog.dismiss();
		if (result == null)
		{
			Toast.makeText(this, "Network error!", Toast.LENGTH_SHORT).show();
		}
		else
		{
			try 
			{
				JSONObject obj = new JSONObject(result);
				// Any status other than "success" opens LoginActivity and leaves this screen open.
				// A reply with no "status" key throws JSONException, which is only printed.
				if (!obj.getString("status").equals("success"))
				{
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				}
				else
				{
					AppManager.getAppManager().finishActivity(this);
				}
			} 
			catch (JSONException e) 
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Checks run in field order and stop at the first empty one. With a blank name and a blank
	 * zip, only the name message shows. Text is trimmed first, so a field holding only spaces
	 * counts as empty.
	 */
	private void onSaveButtonClick()
	{
		String name = etName.getText().toString().trim();
		if (TextUtils.isEmpty(name))
		{
			Toast.makeText(this, "Consignee Name cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String region = etRegion.getText().toString().trim();
		if (TextUtils.isEmpty(region))
		{
			Toast.makeText(this, "Region cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String country = etCountry.getText().toString().trim();
		if (TextUtils.isEmpty(country))
		{
			Toast.makeText(this, "Country cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String detail = etDetail.getText().toString().trim();
		if (TextUtils.isEmpty(detail))
		{
			Toast.makeText(this, "Detail address cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String zip = etZip.getText().toString().trim();
		if (TextUtils.isEmpty(zip))
		{
			Toast.makeText(this, "Zip code cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		String phone = etPhone.getText().toString().trim();
		if (TextUtils.isEmpty(phone))
		{
			Toast.makeText(this, "Phone number cannot be empty", Toast.LENGTH_SHORT).show();
			return;
		}
		
		loadingDialog.show();
		AddAddressTask task = new AddAddressTask(this);
		// The task receives the six values in this order, so reordering them changes which field
		// each position carries.
		task.execute(name, region, country, detail, zip, phone);
	}
}
