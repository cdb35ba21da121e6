/*
 * Shows a product's details for the "productId" extra and lets the user add the product to the
 * cart or open the cart. onCreate starts a ProductDetailTask and a ProductDetailDescTask, each
 * handed this activity. Results arrive through setProduct, setImages and setDesc, and
 * setProductInfo, setImageView and setDescRemarkText fill the views. The flags isDetailLoad and
 * isDescLoad make whichever of setProductInfo and setDescRemarkText runs second swap the progress
 * view for the content.
 */
package com.elletor.sparemart.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elletor.sparemart.AppManager;
import com.elletor.sparemart.R;
import com.elletor.sparemart.adapter.DetailGalleryAdapter;
import com.elletor.sparemart.task.CartAddTask;
import com.elletor.sparemart.task.ProductDetailDescTask;
import com.elletor.sparemart.task.ProductDetailTask;
import com.elletor.sparemart.ui.widget.DetailGallery;

import greendroid.widget.ActionBar;
import greendroid.widget.ActionBarItem;
import greendroid.widget.NormalActionBarItem;

import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailActivity extends BaseActivity {
	
	private DetailGallery gallery = null;
	private ScrollView detailScroll;
	private View progressContainer;
    private String productId;
    private Button addCartBtn;
    private JSONObject product;
    private JSONObject desc;
    private View descv,remarkv;
    private TextView descText,remarkText;
    private String[] images;
    /**
     * Set by setProductInfo and setDescRemarkText even when parsing fails, so the content still
     * appears once both have run.
     */
    private boolean isDetailLoad = false;
    private boolean isDescLoad = false;
    
    /**
     * Holds this activity for the anonymous click listener, where this refers to the listener
     * itself.
     */
    ProductDetailActivity context;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.e("onCreate","Product detail activity");
		super.onCreate(savedInstanceState);
		// No Action Bar
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		setContentView(R.layout.activity_product_detail);

		// Action Bar
		ActionBar mActionBar = (ActionBar) findViewById(R.id.gd_action_bar);
		// The cart drawable id also serves as the item id, which the click switch below matches.
		mActionBar.addItem(mActionBar.newActionBarItem(
                NormalActionBarItem.class).setDrawable(R.drawable.cart2), R.drawable.cart2);

		
		productId = getIntent().getStringExtra("productId");
		
		// Without a product id, only the cart item is added; no views, listeners or tasks are set
		// up.
		if (productId != null) {
            
            gallery = (DetailGallery)findViewById(R.id.productViewFlipper);
            context = this;
            addCartBtn = (Button) findViewById(R.id.addCartButton);
            detailScroll = (ScrollView) findViewById(R.id.detail_scroll);
            progressContainer = findViewById(R.id.progress_container);
            descText = (TextView) findViewById(R.id.desc_text);
            remarkText = (TextView) findViewById(R.id.remark_text);
            
            
            // add to cart button click event 
            addCartBtn.setOnClickListener(new View.OnClickListener(){
    			@Override
    			public void onClick(View v) {
    				Log.e("click id", v.toString());
    				CartAddTask catask = new CartAddTask(context);
    				// Each tap starts a new task for this product.
    				catask.execute(productId,"1");
    			}
    		});
            
            
            // set action bar click event
			mActionBar.setOnActionBarListener(new ActionBar.OnActionBarListener(){
				@Override
				public void onActionBarItemClicked(int position) {
					// -1 is the home (back) item
					if (position == -1) {
						AppManager.getAppManager().finishActivity();
					} else {
						final ActionBarItem item = mActionBar.getItem(position);
						// Any other item id falls to the empty default.
						switch(item.getItemId()){
						case R.drawable.cart2:
							Intent intent = new Intent(ProductDetailActivity.this, CommActivityGroup.class);
							intent.putExtra("menu", 2);
			        		startActivity(intent);
							break;
						default:
						}
						
					}
				}
	        });
		    ProductDetailTask task = new ProductDetailTask(this);
			task.execute("");
			
			ProductDetailDescTask descTask = new ProductDetailDescTask(this);
			descTask.execute("");

            CnbmApplication.getInstance().addActivity(this);
		}
	}
    
	public void setImageView(){
		// A new adapter is built on each call from the current images array, using the application
		// context.
		DetailGalleryAdapter adapter = new DetailGalleryAdapter(images, getApplicationContext());
		gallery.setAdapter(adapter);
	}
	
	public void setProductInfo(){
		isDetailLoad = true;
		try {
			TextView name = (TextView) findViewById(R.id.product_name);
            // Any missing key throws and leaves the later fields unset, but the load flag is
            // already set by then.
            name.setText(product.getString("name"));
            
            TextView product_price = (TextView) findViewById(R.id.product_price);
            product_price.setText(product.getString("sign")+product.getString("price"));
            
            TextView product_warehouse = (TextView) findViewById(R.id.product_warehouse);
            // Parts are joined with single spaces; for example, warehouse "W1", country "AB" and
            // region "East" give "W1 AB East".
            product_warehouse.setText(product.getString("warehouse")+" "+product.getString("country")+" "+product.getString("region"));
            
            TextView product_store = (TextView) findViewById(R.id.product_store);
            product_store.setText(product.getString("store"));
            
            TextView product_model = (TextView) findViewById(R.id.product_model);
            product_model.setText(product.getString("model"));
            
            TextView product_mini_order_qty = (TextView) findViewById(R.id.product_mini_order_qty);
            product_mini_order_qty.setText(product.getString("minQuantity"));
	
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, if the description finished first, isDescLoad is already true and this call
		// shows the content; otherwise setDescRemarkText will show it.
		if(isDetailLoad&&isDescLoad) showContentView();

	}
	
	public void setDescRemarkText(){
		isDescLoad = true;
		// A null desc leaves both texts as the layout set them, but it still counts as loaded.
		if(desc!=null){
			try {
				// Blank values are skipped, and the rest are rendered as HTML through
				// Html.fromHtml.
				if(desc.getString("desc").trim().length()>0)descText.setText(Html.fromHtml(desc.getString("desc")));
				if(desc.getString("remark").trim().length()>0)remarkText.setText(Html.fromHtml(desc.getString("remark")));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		if(isDetailLoad&&isDescLoad) showContentView();
	}
	
	public void scrollViewToDesc(String section){
		
	}

	public String getProductId() {
		return productId;
	}


	public JSONObject getProduct() {
		return product;
	}


	public void setProduct(JSONObject product) {
		this.product = product;
	}


	public String[] getImages() {
		return images;
	}


	public void setImages(String[] images) {
		this.images = images;
	}
	
	public JSONObject getDesc() {
		return desc;
	}


	public void setDesc(JSONObject desc) {
		this.desc = desc;
	}
	
	/**
	 * Called only when both load flags are true.
	 */
	public void showContentView(){
		progressContainer.setVisibility(View.GONE);
		detailScroll.setVisibility(View.VISIBLE);
	}
	
}
