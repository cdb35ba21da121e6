/*
 * Shows the chosen delivery address and the cart contents, and submits the order. onCreate reads
 * the "address" Parcelable from the intent, fills the address fields and starts a CartListTask.
 * That task's listener parses the cart JSON into items, totalQuantity and totalPrice, and
 * ItemAdapter draws items as list rows. The submit button hands the two totals and the address id
 * to an OrderSaveTask that gets this activity. jump2Order opens OrderDetailActivity for a given
 * order id, tagged so that screen leads on to CommActivityGroup.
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
import android.widget.TextView;
import android.widget.Toast;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.entity.Address;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.task.CartListTask;
import com.elletor.sparemart.task.OrderSaveTask;
import com.elletor.sparemart.ui.widget.ImageViewCache;
import com.elletor.sparemart.util.CommonUtils;

import greendroid.widget.ActionBar;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * User can submit order in this activity
 *
 */
public class OrderSubmitActivity extends BaseActivity {

    private TextView tvName;
    private TextView tvDetail;
    private TextView tvCountry;
    private TextView tvZip;
    private TextView tvPhone;
    private Button btnSubmit;

    private ListView lvItem;

    private Address addr;

    private List<Product> items;

    private ItemAdapter adapter;

    private String totalQuantity;

    private String totalPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No Action Bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_order_submit);

        // The list must exist before initView builds the adapter, because getCount reads its size.
        // It starts empty, so no rows show until a cart result is parsed.
        items = new ArrayList<Product>();

        // 实例化相关view控件
        initView();
        // 实例化相关数据数据
        initData();
    }

    // 实例化相关view控件
    private void initView() {
        tvName = (TextView) findViewById(R.id.tv_name);
        tvDetail = (TextView) findViewById(R.id.tv_detail);
        tvCountry = (TextView) findViewById(R.id.tv_country);
        tvZip = (TextView) findViewById(R.id.tv_zip);
        tvPhone = (TextView) findViewById(R.id.tv_phone);

        lvItem = (ListView) findViewById(R.id.lv_item);

        btnSubmit = (Button) findViewById(R.id.btn_submit);
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                OrderSaveTask saveTask = new OrderSaveTask(OrderSubmitActivity.this);
                // The totals come from the cart query and stay null until a successful result has
                // been parsed.
                saveTask.execute(totalPrice,totalQuantity,addr.getId());
            }
        });

        adapter = new ItemAdapter();
        lvItem.setAdapter(adapter);

        // Action Bar
        ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
        // set action bar click event
        mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener() {
            @Override
            public void onActionBarItemClicked(int position) {
                // -1 is the home (back) item
                if (position == -1) {
                    // go back
                    AppManager.getAppManager().finishActivity();
                }
            }
        });
    }

    // 实例化相关数据数据
    private void initData() {
        // Expects the starting intent to carry an Address under the key "address".
        addr = getIntent().getExtras().getParcelable("address");

        tvName.setText(addr.getName());
        tvDetail.setText(addr.getDetail());
        tvCountry.setText(addr.getCountry());
        // Zip and phone get fixed prefixes; for example, zip "12345" shows as "Zip: 12345".
        tvZip.setText("Zip: " + addr.getZip());
        tvPhone.setText("Phone: " + addr.getPhone());

        // 得到购物车数据，包括totalQuantity，totalPrice和合计商品列表
        CartListTask task = new CartListTask(onCartListResultListener);
        task.execute("");

    }

    // listener of getting the cart info from server
    private CartListTask.OnQueryResultListener onCartListResultListener = new CartListTask.OnQueryResultListener() {
        @Override
        public void onQueryResult(String result) {
            // A null result is treated as a network failure.
            if (result == null) {
                // Network error
                Toast.makeText(OrderSubmitActivity.this,
                        "Network error!",
                        Toast.LENGTH_SHORT).show();
            } else {
                try {
                    JSONObject json = new JSONObject(result);
                    // Expected shape: a status field, a message on failure, and data with
                    // totalQuantity, totalPrice and list entries carrying name, pic, productId,
                    // price, sign and quantity. Any missing key throws JSONException and stops
                    // parsing.
                    boolean success = "success".equals(json
                            .getString("status"));
                    if (success) {
                        totalQuantity = json.getJSONObject("data")
                                .getString("totalQuantity");
                        totalPrice = json.getJSONObject("data")
                                .getString("totalPrice");

                        JSONArray jsonArray = json.getJSONObject("data")
                                .getJSONArray("list");
                        int length = jsonArray.length();

                        // parse products
                        for (int i = 0; i < length; i++) {
                            JSONObject jo = jsonArray.getJSONObject(i);

                            Product pro = new Product();
                            pro.setName(jo.getString("name"));
                            pro.setPicUrl(jo.getString("pic"));
                            pro.setId(jo.getString("productId"));
                            pro.setPrice(jo.getString("price"));
                            pro.setSign(jo.getString("sign"));
                            pro.setQuantity(jo.getString("quantity"));

                            // Products are appended without clearing items, so a second successful
                            // result would add its rows after the first ones.
                            items.add(pro);

                        }
                        // Refreshes the rows first, then sizes the list through CommonUtils with
                        // the new content.
                        adapter.notifyDataSetChanged();
                        CommonUtils.setListViewHeightBasedOnChildren(lvItem, OrderSubmitActivity.this);

                    } else {
                        // login firstly
                        String reason = json.getString("message");
                        // Any message that contains "login" anywhere opens LoginActivity; other
                        // failure messages are ignored.
                        if (reason.indexOf("login") > -1) {
                            // 没登陆
                            Intent intent = new Intent(
                                    OrderSubmitActivity.this,
                                    LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                } catch (JSONException e) {
                    // Products added before the exception stay in items, but the adapter is not
                    // notified of them.
                    e.printStackTrace();
                }
            }
        }
    };

    private class ItemAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id is simply the position.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            LayoutInflater inflater = (LayoutInflater) OrderSubmitActivity.this
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            ViewHolder holder;
            // ViewHolder pattern: a recycled row keeps its child views in its tag, so findViewById
            // runs only once per inflated row.
            if (convertView == null) {
                // 如果没有缓存的view，则创建
                holder = new ViewHolder();
                convertView = inflater.inflate(
                        R.layout.list_item_order_submit, null);

                holder.name = (TextView) convertView
                        .findViewById(R.id.product_name);
                holder.price = (TextView) convertView
                        .findViewById(R.id.product_price);
                holder.quantity = (TextView) convertView.findViewById(R.id.product_quantity);
                holder.pic = (ImageViewCache) convertView
                        .findViewById(R.id.product_pic);

                convertView.setTag(holder);// 给View添加一个格外的数据
            } else {
                holder = (ViewHolder) convertView.getTag();// 把缓存的view取出来
            }
            holder.pic.setImageCacheUrl(items.get(position).getPicUrl());
            holder.name.setText(items.get(position).getName());
            // Sign comes before price; for example, sign "$" with price "9.90" shows "$9.90".
            holder.price.setText(items.get(position).getSign()
                    + items.get(position).getPrice());
            holder.quantity.setText("Quantity: " + items.get(position).getQuantity());

            return convertView;
        }

        final class ViewHolder {
            public ImageViewCache pic;
            public TextView name;
            public TextView price;
            public TextView quantity;
        }
    }

    /**
     * redirect to order detail activity
     *
     * @param orderId
     */
    public void jump2Order(String orderId) {
        // CLEAR_TOP reuses an OrderDetailActivity already in the task. The "fromActivity" extra
        // makes that screen start CommActivityGroup with menu 3 when it is left by back or home.
        Intent intent = new Intent(this, OrderDetailActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("orderId", orderId);
        intent.putExtra("fromActivity", "OrderSubmitActivity");
        startActivity(intent);
    }

}
