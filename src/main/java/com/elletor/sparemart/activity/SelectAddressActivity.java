/*
 * Lets the user pick a shipping address and go on to order submission. Each onResume clears the
 * list and starts AddressListTask; onQueryResult parses the reply and sends the user to
 * LoginActivity on a non-success status, or to AddAddressActivity when no address exists, and
 * otherwise fills addresses. AddressAdapter draws each address with a radio button and keeps the
 * chosen index, and the ship button passes that address on as a Parcelable.
 */
package com.elletor.sparemart.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.entity.Address;
import com.elletor.sparemart.task.AddressListTask;
import com.elletor.sparemart.util.CommonUtils;

import greendroid.widget.ActionBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectAddressActivity extends BaseActivity implements
		AddressListTask.OnQueryResultListener {

	private ListView lvAddress;
	private AddressAdapter adapter;
	/**
	 * Filled only by onQueryResult; the adapter reads it directly.
	 */
	private List<Address> addresses;

	private Button btnShipTo;
	private Button btnAdd;
	/**
	 * Set once the add screen has been opened automatically, so coming back from it with still no
	 * address doesn't open it again; it lasts for this activity instance.
	 */
	private boolean addOpened;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_address);

		addresses = new ArrayList<Address>();

		lvAddress = (ListView) findViewById(R.id.lv_address);
		lvAddress.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new AddressAdapter();
		lvAddress.setAdapter(adapter);

		btnShipTo = (Button) findViewById(R.id.btn_shipTo);
		btnShipTo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Checked first because getChecked reads addresses at the chosen index.
				if (addresses.isEmpty()) {
					Toast.makeText(SelectAddressActivity.this, "Address can't be empty",
							Toast.LENGTH_SHORT).show();
					return;
				}
				Intent intent = new Intent(SelectAddressActivity.this,
						OrderSubmitActivity.class);
				Bundle data = new Bundle();
				// The chosen address goes to OrderSubmitActivity as a Parcelable under the key
				// "address".
				data.putParcelable("address", adapter.getChecked());
				intent.putExtras(data);
				startActivity(intent);
			}
		});

		btnAdd = (Button) findViewById(R.id.btn_add);
		btnAdd.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(SelectAddressActivity.this,
						AddAddressActivity.class);
				startActivity(intent);
			}
		});

		ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
			@Override
			public void onActionBarItemClicked(int position) {
				// -1 is the home item
				if (position == -1) {
					AppManager.getAppManager().finishActivity();
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading on each resume lets an address added in AddAddressActivity appear on return.
		addresses.clear();
		adapter.notifyDataSetChanged();
		AddressListTask task = new AddressListTask(this);
		task.execute("");
	}

	@Override
	public void onQueryResult(String result) {
		if (result == null) {
			Toast.makeText(SelectAddressActivity.this, "Network error!",
					Toast.LENGTH_SHORT).show();
		} else {
			JSONObject jsonObj;
			try {
				jsonObj = new JSONObject(result);
				// Any status other than success is treated as needing a login; a missing status
				// key throws and is only logged.
				if (!jsonObj.getString("status").equals("success")) {
					Intent intent = new Intent(this, LoginActivity.class);
					startActivity(intent);
				} else {
					JSONArray jsonArray = jsonObj.getJSONObject("data")
							.getJSONArray("list");

					// With no saved addresses, the user is sent straight to add one, once.
					if (jsonArray.length() == 0 && !addOpened) {
						addOpened = true;
						Intent intent = new Intent(this,
								AddAddressActivity.class);
						startActivity(intent);
					} else {
						// An earlier reload may have filled the list after onResume cleared it.
						addresses.clear();
						for (int i = 0; i < jsonArray.length(); i++) {
							Address address = new Address();
							address.setId(jsonArray.getJSONObject(i).getString(
									"id"));
							address.setCountry(jsonArray.getJSONObject(i)
									.getString("country"));
							address.setDetail(jsonArray.getJSONObject(i)
									.getString("detail"));
							address.setName(jsonArray.getJSONObject(i)
									.getString("name"));
							address.setPhone(jsonArray.getJSONObject(i)
									.getString("tel"));
							address.setRegion(jsonArray.getJSONObject(i)
									.getString("region"));
							address.setZip(jsonArray.getJSONObject(i)
									.getString("zip"));
							addresses.add(address);
						}
						adapter.notifyDataSetChanged();
						// Called after notifyDataSetChanged so it works from the refreshed rows.
						CommonUtils.setListViewHeightBasedOnChildren(lvAddress,
								this);
					}
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private class AddressAdapter extends BaseAdapter {

		/**
		 * Buttons bound by getView, keyed by position; with recycled rows one button can be stored
		 * under several positions.
		 */
		Map<Integer, RadioButton> radioBtns = new HashMap<Integer, RadioButton>();
		/**
		 * Index into addresses of the chosen row; it starts at the first address and is not reset
		 * when the list reloads.
		 */
		int checkedIdx = 0;

		public Address getChecked() {
			return addresses.get(checkedIdx);
		}

		@Override
		public int getCount() {
			return addresses.size();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Object getItem(int position) {
			return addresses.get(position);
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			if (convertView == null) {
				convertView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
						.inflate(R.layout.list_item_address, null);
			}
			TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
			tvName.setText(addresses.get(position).getName());
			TextView tvDetail = (TextView) convertView
					.findViewById(R.id.tv_detail);
			tvDetail.setText(addresses.get(position).getDetail());
			TextView tvCountry = (TextView) convertView
					.findViewById(R.id.tv_country);
			tvCountry.setText(addresses.get(position).getCountry());
			TextView tvZip = (TextView) convertView.findViewById(R.id.tv_zip);
			tvZip.setText("Zip: " + addresses.get(position).getZip());
			TextView tvPhone = (TextView) convertView
					.findViewById(R.id.tv_phone);
			tvPhone.setText("Phone: " + addresses.get(position).getPhone());

			final RadioButton radio = (RadioButton) convertView
					.findViewById(R.id.radio);
			// A bound row shows whether it is the chosen one; binding doesn't change the choice.
			radio.setChecked(position == checkedIdx);

			radioBtns.put(position, radio);

			radio.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Unchecking every recorded button and then checking this one leaves a single
					// checked radio on screen.
					for (RadioButton button : radioBtns.values()) {
						button.setChecked(false);
					}
					radio.setChecked(true);
					// Stored so later getView calls and getChecked use the new choice.
					checkedIdx = position;
				}
			});
			return convertView;
		}
	}
}
