/*
 * Shows the page a scanned QR code points to in its own WebView. onCreate finds the views and
 * reads the "url" extra, then configures the WebView and loads the URL, then attaches the back
 * listener and the result web clients. The back button and the back key both finish the screen,
 * and onDestroy tears the WebView down.
 */
package com.lanvaro.orans;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ProgressBar;

public class ResultActivity extends Activity implements View.OnClickListener{

	WebView webView;
	String url;//要查看的链接
	private ImageButton backButton;
	ProgressBar progressBar;
	Handler handler=new ResultHandler(this);
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_result);
		initViews();
		initWebView();
		initListeners();
	}
	
	private void initViews(){
		webView=(WebView)findViewById(R.id.result_webView_list);
		backButton=(ImageButton)findViewById(R.id.result_imageBtn_back);
		progressBar=(ProgressBar)findViewById(R.id.result_progressbar);
		progressBar.setVisibility(View.GONE);
		readUrl();
	}
	
	private void initWebView() {
		webView.getSettings().setJavaScriptEnabled(true);
		// Images are not fetched automatically, so the page loads without them unless this setting
		// changes.
		webView.getSettings().setLoadsImagesAutomatically(false);
		webView.getSettings().setDomStorageEnabled(true);
		webView.loadUrl(url);
	}
	
	
	private void initListeners(){
		backButton.setOnClickListener(this);
		webView.setWebViewClient(new ResultWebViewClient(this));
		webView.setWebChromeClient(new ResultWebChromeClient(this));
	}
	
	
	/**
	 * 从Intent中读取要加载的URL入口地址
	 */
	private void readUrl(){
		Bundle bundle=getIntent().getExtras();
		// Expects the extras that MipcaActivityCapture stores under "url"; if that key is missing,
		// url stays null.
		if(bundle.getString("url")!=null){
			url=bundle.getString("url");
		}
	}
	
	@Override
	protected void onDestroy() {
		// The null check and the reset that follows keep a second onDestroy pass from using a
		// destroyed WebView.
		if(webView!=null){
			webView.clearView();
			webView.destroy();
			webView=null;
		}
		super.onDestroy();
	}
	
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			this.finish();
		}
		// The screen is already finishing; the default handling still runs for the event.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.result_imageBtn_back:
			ResultActivity.this.finish();
			break;
		default:break;
		}
	}	

}
