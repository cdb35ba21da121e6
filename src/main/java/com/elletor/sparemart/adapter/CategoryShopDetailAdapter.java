/*
 * Lists category names from a Category array given at construction, one text row per element. It
 * has no setter, so the array stays the same for the adapter's life; each row is a freshly
 * inflated category_item view showing the name at its position.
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

public class CategoryShopDetailAdapter extends BaseAdapter {
    /**
     * Starts at 0 and keeps the last computed length, so a null array yields 0 here.
     */
    private int count = 0;

    private Context context;
    private Category[] categoryList;
    public CategoryShopDetailAdapter(Context context,Category[] list){
        this.context = context;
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
        // Recycled views are not reused; a new view is inflated for every row.
        View template = LayoutInflater.from(context).inflate(R.layout.category_item, null);
        if (categoryList != null) {
            TextView category_name = (TextView) template.findViewById(R.id.category_name);
           category_name.setText(categoryList[position].getName());
        }
        return template;
    }
}
