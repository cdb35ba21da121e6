/*
 * Lists the products of one order, reading OrderDetailActivity.getItems() again on every call, so
 * the adapter keeps no copy. Rows reuse recycled views through a ViewHolder stored in each row's
 * tag. Each row shows the product name, the buy and deal prices prefixed with the item's sign, and
 * the buy and deal quantities.
 */
package com.elletor.sparemart.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.activity.OrderDetailActivity;

public class OrderItemListAdapter extends BaseAdapter {

    /**
     * Holds the five text views of one row so a recycled row skips findViewById.
     */
    final public class ViewHolder {
        public TextView productName;
        public TextView buyPrice;
        public TextView dealPrice;
        public TextView buyQuantity;
        public TextView dealQuantity;
    }

    private OrderDetailActivity context;
    /**
     * Starts at 0 and keeps its last value while getItems() returns null.
     */
    private int count = 0;

    public OrderItemListAdapter(OrderDetailActivity ct){
        context = ct;
    }

    @Override
    public int getCount() {
        if(context.getItems() != null)
            count = context.getItems().length;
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
        // A new row is inflated and its views looked up once; a recycled row takes the holder back
        // from its tag.
        if(convertView == null){
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.order_product_list_item, null);
            holder.buyPrice = (TextView)convertView.findViewById(R.id.product_buy_price);
            holder.dealPrice = (TextView)convertView.findViewById(R.id.product_deal_price);
            holder.buyQuantity = (TextView)convertView.findViewById(R.id.product_buy_quantity);
            holder.productName = (TextView)convertView.findViewById(R.id.product_name);
            holder.dealQuantity = (TextView)convertView.findViewById(R.id.product_deal_quantity);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder)convertView.getTag();
        }
        // With no items, the recycled or new view is returned with whatever text it already holds.
        if(context.getItems() != null){
            holder.productName.setText(context.getItems()[position].getProductName());
            // Sign and price are joined with no separator, e.g. "$" and "9.99" show "$9.99"; the
            // deal price below uses the same sign.
            holder.buyPrice.setText(context.getItems()[position].getSign() + context.getItems()[position].getBuyPrice());
            holder.dealPrice.setText(context.getItems()[position].getSign() + context.getItems()[position].getProductPrice());
            // The quantities are passed to setText exactly as the item returns them, with no
            // prefix.
            holder.buyQuantity.setText(context.getItems()[position].getBuyQuantity());
            holder.dealQuantity.setText(context.getItems()[position].getProductQuantity());
        }
        return convertView;
    }
}
