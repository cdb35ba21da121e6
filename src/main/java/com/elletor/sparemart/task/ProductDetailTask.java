/*
 * Loads a product's full record and image list in the background, stores both on the activity, and
 * then builds its image and info views on the UI thread. The request, the login retry and the
 * "error"/"login" results work the same way as in the description task. Here a JSON parse failure
 * returns "error", and success returns null.
 */
package com.elletor.sparemart.task;

import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.elletor.sparemart.activity.LoginActivity;
import com.elletor.sparemart.activity.ProductDetailActivity;
import com.elletor.sparemart.core.HttpManager;
import com.elletor.sparemart.util.CommonUtils;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class ProductDetailTask extends AsyncTask<String,Integer,String>{

	private ProductDetailActivity productDetail;
	public ProductDetailTask(ProductDetailActivity activity){
		productDetail = activity;
	}
	
	@Override
	protected String doInBackground(String... params) {
		List<NameValuePair> pairs = new ArrayList<NameValuePair>();
		pairs.add(new BasicNameValuePair("id",productDetail.getProductId()));
	
		JSONObject reply;
		try {
			reply = getJson(pairs);
			if(reply==null){
				return "error";
			}
			else{
				if(!"success".equals(reply.getString("status"))
						&&reply.getString("message").indexOf("login")>-1){
	
					if(!CommonUtils.loadLogin(reply,productDetail)){
						return "login";
					}
					else
						reply = getJson(pairs);
					if(reply==null){
						return "error";
					}
				}
				
				// The whole detail object is handed to the activity before the images are pulled
				// out of it.
				JSONObject product = reply.getJSONObject("data").getJSONObject("detail");
				if(product!=null){
					productDetail.setProduct(product);
					
					// Every "small" in the string becomes "big", and the result is split on ";";
					// for example, "p/small/1.jpg;p/small/2.jpg" gives ["p/big/1.jpg",
					// "p/big/2.jpg"].
					String imageStr = product.getString("images").replace("small", "big");  //big_url
					String[] images = imageStr.split(";");
					productDetail.setImages(images);
				}
			}
		} catch (JSONException e) {
			Log.e("error json", e.toString());
			return "error";
		}		
		
		// Null matches neither "error" nor "login", so onPostExecute builds the views.
		return null;
	}
	
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException{
		HttpManager httpManager = new HttpManager("http://shop.example/api/product!detail.action");
		String replyStr = httpManager.submitRequest(pairs);
		
		JSONObject reply = null;
		if(replyStr!=null)
			reply = new JSONObject(replyStr);
	
		Log.e("msgDetailStr", "msgDetailTask ... , replyStr received :" + (replyStr!=null) +"----");
		return reply;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		
		if("error".equals(result)){
			Toast.makeText(productDetail.getApplicationContext(), "Network error!", Toast.LENGTH_SHORT).show();
		}
		else if("login".equals(result)){
			Intent startIntent = new Intent(productDetail,LoginActivity.class);
			startIntent.putExtra("START",true);
			productDetail.startActivityForResult(startIntent,1050);
		}else{
			// Both calls read the product and images that setProduct and setImages stored in
			// doInBackground, so they must run after it.
			productDetail.setImageView();  //in UI thread
			productDetail.setProductInfo();  //in UI thread
		}
	}
	

}
