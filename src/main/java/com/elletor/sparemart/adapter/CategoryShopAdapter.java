/*
 * Lists category names, one text row per element of a Category array that can be swapped through
 * setCategoryList. Each call to getView inflates a fresh category_item view and sets its name from
 * the array entry at that position.
 */
package com.elletor.sparemart.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.entity.Category;

public class CategoryShopAdapter extends BaseAdapter {
    /**
     * Keeps the last length computed; it starts at 0, and while the array is null getCount returns
     * whatever value it last held.
     */
    private int count = 0;

    private Context context;
    private Category[] categoryList;
    public CategoryShopAdapter(Context context,Category[] list){
        this.context = context;
        this.categoryList = list;
    }

    /**
     * Does not notify the list; the caller has to call notifyDataSetChanged for the new array to
     * show.
     */
    public void setCategoryList(Category[] list){
        this.categoryList = list;
    }

    @Override
    public int getCount() {
        if (categoryList != null)
            count = categoryList.length;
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
        // convertView is ignored, so every row is a newly inflated view.
        View template = LayoutInflater.from(context).inflate(R.layout.category_item, null);
        if (categoryList != null) {
            TextView category_name = (TextView) template.findViewById(R.id.category_name);
           category_name.setText(categoryList[position].getName());
        }
        return template;
    }
}
