/*
 * Shows the shopping cart as a list and lets the user change each item's quantity or remove it,
 * sending every change to the server through CartListTask. The adapter copies the activity's cart
 * into its own LinkedList when it is built, and every row reads its values from that copy. Each
 * edit (a typed quantity, plus, minus or delete) shows the shared loading dialog, runs a task with
 * an "edit" or "delete" command and the product id, then dismisses the dialog and parses the JSON
 * reply. A status other than "success" opens LoginActivity. On success the row's quantity fields
 * and the activity's total quantity and price labels are updated, and a delete also drops the row
 * and redraws the list.
 */
package com.elletor.sparemart.adapter;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elletor.sparemart.R;
import com.elletor.sparemart.activity.CartListActivity;
import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.entity.Product;
import com.elletor.sparemart.task.CartListTask;
import com.elletor.sparemart.ui.widget.ImageViewCache;
import com.elletor.sparemart.ui.widget.LoadingDialog;

import java.util.LinkedList;

import org.json.JSONException;
import org.json.JSONObject;

public class CartListAdapter extends BaseAdapter {


    /**
     * Holds a row's child views so a recycled row skips the findViewById lookups; it is stored as
     * the row view's tag.
     */
    final class ViewHolder {
        public ImageViewCache pic;
        public TextView name;
        public TextView price;
        public TextView quantity;
        public Button btnPlus;
        public EditText txtNumber;
        public Button btnMinus;
        public Button btnDel;
    }

    /**
     * One dialog shared by every row's requests: shown just before a task runs and dismissed first
     * thing in its callback.
     */
    private LoadingDialog loadingDialog;
    /**
     * Serves as the context for inflating rows, building dialogs and starting LoginActivity, and
     * owns the total quantity and price labels that successful replies update.
     */
    private CartListActivity context;
    /**
     * The adapter's own copy of the cart. It is filled once in the constructor and shrinks only on
     * successful deletes, so later changes to the activity's list are not seen here.
     */
    private LinkedList<Product> cartList =
            new LinkedList<Product>();

    public CartListAdapter(CartListActivity ct){
        context = ct;
        // Copied at construction, so getCartList() must already return a list here; addAll on null
        // throws NullPointerException.
        cartList.addAll(ct.getCartList());
        loadingDialog = new LoadingDialog(ct);
    }

    @Override
    public int getCount() {
        // Counts the local copy, so a successful delete lowers the count before
        // notifyDataSetChanged redraws the list.
        return cartList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position index itself, boxed as an Integer, rather than the Product at that
        // index.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        LayoutInflater mInflater = LayoutInflater.from(context);
        // A new row is inflated and its children looked up once; a recycled row takes the holder
        // back from its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.cart_list_item, null);
            holder.name = (TextView) convertView.findViewById(R.id.product_name);
            holder.price = (TextView) convertView.findViewById(R.id.product_price);
            holder.quantity = (TextView) convertView.findViewById(R.id.product_quantity);
            holder.pic = (ImageViewCache) convertView.findViewById(R.id.product_pic);
            holder.btnPlus = (Button) convertView.findViewById(R.id.btn_plus);
            holder.txtNumber = (EditText) convertView.findViewById(R.id.txt_number);
            holder.btnMinus = (Button) convertView.findViewById(R.id.btn_minus);
            holder.btnDel = (Button) convertView.findViewById(R.id.btn_del);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The check is on the activity's list, but the values shown below all come from the local
        // cartList at this position.
        if (context.getCartList() != null) {
            holder.pic.setImageCacheUrl(cartList.get(position).getPicUrl());
            holder.name.setText(cartList.get(position).getName());
            // Sign and price are joined with no space, e.g. a sign of "$" and a price of "12.50"
            // show "$12.50".
            holder.price.setText(cartList.get(position).getSign() + cartList.get(position).getPrice());
            // The summary label prefixes an "x", so a quantity of 3 reads "x3".
            holder.quantity.setText("x" + cartList.get(position).getQuantity());
            holder.txtNumber.setText(cartList.get(position).getQuantity());
            // Tapping the quantity field opens a dialog with a number-only EditText, and the new
            // value is sent from there.
            holder.txtNumber.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final EditText etNum = new EditText(context);
                    etNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                    new AlertDialog.Builder(context)
                            .setTitle("Please input quantity")
                            .setIcon(android.R.drawable.ic_menu_edit)
                            .setView(etNum)
                            .setPositiveButton("ok", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // num is final so the task callback can still show it after
                                    // the server replies.
                                    final int num;
                                    try {
                                        // The input type limits typing to digits, but empty text
                                        // or a number too large for an int still throws
                                        // NumberFormatException, which ends the handler with no
                                        // request.
                                        num = Integer.parseInt(etNum.getText().toString());
                                    } catch (NumberFormatException e) {
                                        // empty or invalid input: nothing to update
                                        return;
                                    }
                                    // Zero is ignored, so the dialog simply closes without
                                    // contacting the server.
                                    if (num > 0) {
                                        loadingDialog.show();
                                        CartListTask clTask =
                                                new CartListTask(new CartListTask.OnQueryResultListener() {
                                                    @Override
                                                    public void onQueryResult(String result) {
                                                        // Dismissed before parsing so the dialog closes even
                                                        // when the reply is not valid JSON.
                                                        loadingDialog.dismiss();
                                                        try {
                                                            JSONObject jsonObj = new JSONObject(result);
                                                            // A reply without a "status" key throws
                                                            // JSONException and is only logged, so neither
                                                            // branch runs.
                                                            if (!"success".equals(jsonObj.getString("status"))) {
                                                                Intent startIntent = new Intent(context, LoginActivity.class);
                                                                context.startActivity(startIntent);
                                                            } else {
                                                                // The row changes only after the server confirms.
                                                                // Both row labels come from num, and the totals come
                                                                // from top-level keys of the reply.
                                                                holder.txtNumber.setText(String.valueOf(num));
                                                                holder.quantity.setText("x" + String.valueOf(num));
                                                                context.setTotalQuantityText(jsonObj.getString("totalQuantity"));
                                                                context.setTotalPriceText("$" + jsonObj.getString("totalPrice"));
                                                            }
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                });
                                        // Task arguments in order: command, product id, new
                                        // quantity as text.
                                        clTask.execute("edit", cartList.get(position).getId(), String.valueOf(num));
                                    }
                                }
                            })
                            .setNegativeButton("cancel", null).show();
                }
            });
            holder.btnPlus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the quantity from the row's field rather than the Product, so it
                    // includes earlier successful edits of this row; text that is not a number
                    // throws NumberFormatException here.
                    int quantity = Integer.parseInt(holder.txtNumber.getText().toString());
                    // E.g. a field showing 3 sends a request for 4; the field keeps showing 3
                    // until the reply arrives.
                    quantity++;
                    final int num = quantity;
                    loadingDialog.show();
                    CartListTask clTask =
                            new CartListTask(new CartListTask.OnQueryResultListener() {
                                @Override
                                public void onQueryResult(String result) {
                                    loadingDialog.dismiss();
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        if (!"success".equals(jsonObj.getString("status"))) {
                                            Intent startIntent = new Intent(context, LoginActivity.class);
                                            context.startActivity(startIntent);
                                        } else {
                                            holder.txtNumber.setText(String.valueOf(num));
                                            holder.quantity.setText("x" + String.valueOf(num));
                                            context.setTotalQuantityText(jsonObj.getString("totalQuantity"));
                                            context.setTotalPriceText("$" + jsonObj.getString("totalPrice"));
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    clTask.execute("edit", cartList.get(position).getId(), String.valueOf(num));
                }
            });
            holder.btnMinus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int quantity = Integer.parseInt(holder.txtNumber.getText().toString());
                    // Minus stops at 1: from 1 nothing is sent, so an item can leave the cart only
                    // through the delete button.
                    if (quantity > 1) {
                        quantity--;
                        final int num = quantity;
                        loadingDialog.show();
                        CartListTask clTask =
                                new CartListTask(new CartListTask.OnQueryResultListener() {
                                    @Override
                                    public void onQueryResult(String result) {
                                        loadingDialog.dismiss();
                                        try {
                                            JSONObject jsonObj = new JSONObject(result);
                                            if (!"success".equals(jsonObj.getString("status"))) {
                                                Intent startIntent = new Intent(context, LoginActivity.class);
                                                context.startActivity(startIntent);
                                            } else {
                                                holder.txtNumber.setText(String.valueOf(num));
                                                holder.quantity.setText("x" + String.valueOf(num));
                                                context.setTotalQuantityText(jsonObj.getString("totalQuantity"));
                                                context.setTotalPriceText("$" + jsonObj.getString("totalPrice"));
                                            }
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                });
                        clTask.execute("edit", cartList.get(position).getId(), String.valueOf(num));
                    }
                }
            });
            holder.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Delete sends no quantity and asks for no confirmation; the request starts on
                    // the first tap.
                    loadingDialog.show();
                    CartListTask clTask =
                            new CartListTask(new CartListTask.OnQueryResultListener() {
                                @Override
                                public void onQueryResult(String result) {
                                    loadingDialog.dismiss();
                                    try {
                                        JSONObject jsonObj = new JSONObject(result);
                                        if (!"success".equals(jsonObj.getString("status"))) {
                                            Intent startIntent = new Intent(context, LoginActivity.class);
                                            context.startActivity(startIntent);
                                        } else {
                                            // Unlike the edit replies, a delete reply carries its
                                            // totals inside a nested "data" object.
                                            context.setTotalQuantityText(jsonObj.getJSONObject("data").getString("totalQuantity"));
                                            context.setTotalPriceText("$" + jsonObj.getJSONObject("data").getString("totalPrice"));
                                            // Removes the row's Product from the local copy using
                                            // the position captured when the row was bound;
                                            // notifyDataSetChanged then rebinds the visible rows
                                            // against the shorter list.
                                            cartList.remove(position);
                                            CartListAdapter.this.notifyDataSetChanged();
                                        }
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    // Task arguments: command and product id only.
                    clTask.execute("delete", cartList.get(position).getId());
                }
            });
        }
        return convertView;
    }
}
