/*
 * Lists a user's orders from OrderListActivity.getOrders(), read again on every call. Rows reuse
 * recycled views through a ViewHolder kept in each row's tag. Each row shows the order's serial,
 * its total product price prefixed with the order's sign, and its date.
 */
package com.elletor.sparemart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.activity.OrderListActivity;

public class OrderListAdapter extends BaseAdapter {
    /**
     * Caches one row's text views so recycled rows skip repeated lookups.
     */
    final public class ViewHolder {
        public TextView sn;
        public TextView price;
        public TextView quantity;
        public TextView date;
    }

    private OrderListActivity context;
    /**
     * Starts at 0 and keeps its last value whenever getOrders() returns null.
     */
    private int count = 0;

    public OrderListAdapter(OrderListActivity ct){
        context = ct;
    }

    @Override
    public int getCount() {
        if(context.getOrders() != null)
            count = context.getOrders().length;
        return count;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Inflated once per new row; recycled rows reuse the holder stored in their tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_list_item, null);
            holder.sn = (TextView)convertView.findViewById(R.id.order_sn);
            holder.price = (TextView)convertView.findViewById(R.id.order_price);
            holder.quantity = (TextView)convertView.findViewById(R.id.product_quantity);
            holder.date = (TextView)convertView.findViewById(R.id.order_date);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        if(context.getOrders() != null){
            holder.sn.setText(context.getOrders()[position].getOrderSn());
            // Sign and total are joined directly, e.g. "$" and "120.00" show "$120.00".
            holder.price.setText(context.getOrders()[position].getSign() + context.getOrders()[position].getProductTotalPrice());
            // The date text is shown as the order returns it.
            holder.date.setText(context.getOrders()[position].getOrderDate());
        }
        return convertView;
    }
}
