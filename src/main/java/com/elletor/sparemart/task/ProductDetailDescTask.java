/*
 * Fetches a product's description in the background, stores it on the owning activity, then reacts
 * on the UI thread. doInBackground posts the product id. If the reply is not a success and its
 * message mentions "login", it logs in through CommonUtils.loadLogin and repeats the request once.
 * The string it returns picks the branch in onPostExecute: "error" shows a toast, "login" opens
 * the login screen, and any other value is the first execute argument, which is passed to
 * scrollViewToDesc.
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

public class ProductDetailDescTask extends AsyncTask<String,Integer,String>{	
	private ProductDetailActivity productDetail;
	
	public ProductDetailDescTask(ProductDetailActivity activity){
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
				// Only a failed reply whose message contains "login" leads to a re-login; other
				// failed replies go straight on to the data read below.
				if(!"success".equals(reply.getString("status"))
						&&reply.getString("message").indexOf("login")>-1){
	
					// When loadLogin fails, "login" makes onPostExecute open LoginActivity; when
					// it succeeds, the same pairs are sent once more.
					if(!CommonUtils.loadLogin(reply,productDetail)){
						return "login";
					}
					else
						reply = getJson(pairs);
					if(reply==null){
						return "error";
					}
				}
				
				// setDesc runs on the background thread; the UI reads the description later, in
				// onPostExecute.
				JSONObject desc = reply.getJSONObject("data").getJSONObject("detail");
				productDetail.setDesc(desc);
			}
		} catch (JSONException e) {
			Log.e("error json", e.toString());
		}		
		
		// Also reached after a JSONException, because the catch only logs, so onPostExecute still
		// takes the scroll branch.
		return params[0];
	}
	
	private JSONObject getJson(List<NameValuePair> pairs) throws JSONException{
		// A fresh HttpManager is built for every call, including the retry after login.
		HttpManager httpManager = new HttpManager("http://shop.example/api/product!desc.action");
		String replyStr = httpManager.submitRequest(pairs);
		
		JSONObject reply = null;
		if(replyStr!=null)
			reply = new JSONObject(replyStr);
	
		Log.e("msgDetailDescStr", "msgDetailDescTask ... , replyStr received :" + (replyStr!=null) +"----");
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
			// Request code 1050 is also used by the other product tasks when they open the login
			// screen.
			productDetail.startActivityForResult(startIntent,1050);
		}else{
			productDetail.setDescRemarkText();	
			productDetail.scrollViewToDesc(result);
		}
	}
	

}
