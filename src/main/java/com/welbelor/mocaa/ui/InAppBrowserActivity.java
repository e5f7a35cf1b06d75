/*
 * Shows a web page inside the app in one of three modes chosen by the launching Intent's extras:
 * plain viewing, a login flow or a coupon flow. onCreate reads the extras into fields, builds the
 * bars, checkboxes and the WebView with that mode's client, then loads kKEY_URL, with the
 * MocaaSDK.getCSWebViewHeader headers when kKEY_AUTH_HEADER is set. The mode's client drives the
 * activity's progress bar and back button, and for banners it logs view and link events through
 * MocaaSDK. The login client ends the activity with a code and state result when a page navigates
 * to its completion prefix, and the coupon client passes the text after its prefix to
 * HostActivity. The close buttons, back with no history and login completion all end through
 * finish, which saves the checkbox choices and returns banner info.
 */
package com.welbelor.mocaa.ui;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.welbelor.mocaa.MocaaConst;
import com.welbelor.mocaa.MocaaSDK;
import com.welbelor.mocaa.R;

import java.net.URISyntaxException;
import java.net.URLDecoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.CookieUtils;

/**
 * The lint warning is suppressed because setupView turns JavaScript on in every mode.
 */
@SuppressLint("SetJavaScriptEnabled")
public class InAppBrowserActivity extends Activity {
	private static final String TAG = "WZInAppBrowserActivity";
	private static final int kDURATION_SCROLL_TOP = 700;
	/**
	 * Space in dp kept above or below the WebView when that bar is shown; setupView converts it to
	 * pixels for the WebView's margins.
	 */
	private static final int kMARGIN_BOTTOM_DP = 44;
	private static final int kMARGIN_TOP_DP = 44;
	
	//
	// Constants and Keys
	//
	
	public final static String kKEY_USE_TOP_FRAME = "kKEY_USE_TOP_FRAME";
	public final static String kKEY_USE_BOTTOM_FRAME = "kKEY_USE_BOTTOM_FRAME";
	
	/**
	 * Extra keys read by initData; missing booleans read as false and missing ints as 0.
	 */
	public final static String kKEY_ACTIVITY_TYPE = "kKEY_ACTIVITY_TYPE";
	public final static String kKEY_URL = "kKEY_URL";
	public final static String kKEY_USE_DO_NOT_OPEN_AGAIN = "kKEY_USE_DO_NOT_OPEN_AGAIN";
	public final static String kKEY_USE_DO_NOT_OPEN_TODAY = "kKEY_USE_DO_NOT_OPEN_TODAY";
	public final static String kKEY_USE_USE_SCROLL_TOP = "kKEY_USE_USE_SCROLL_TOP";
	
	public final static String kKEY_COUPON_NONCE = "kKEY_COUPON_NONCE";
	public final static String kKEY_AUTH_HEADER = "kKEY_AUTH_HEADER";
	public final static String kKEY_LINK_TARGET = "kKEY_LINK_TARGET";
	public final static String kKEY_COUPON_RESULT = "kKEY_COUPON_RESULT";
	
	/**
	 * Read only when kIS_BANNER is true, and handed back in the result by finish.
	 */
	public final static String kBANNER_ID = "kBANNER_ID";
	public final static String kBANNER_CODE = "kBANNER_CODE";
	public final static String kIS_BANNER = "kIS_BANNER";
	
	/**
	 * Values of kKEY_ACTIVITY_TYPE; each picks a client in createWebViewClient, and only VIEW also
	 * gets InAppWebChromeClient for new windows.
	 */
	public final static int kACTIVITY_TYPE_VIEW = 0;
	public final static int kACTIVITY_TYPE_LOGIN = 1;
	public final static int kACTIVITY_TYPE_COUPON = 2;

	//
	// 멤버 변수
	//
	WebView mWebView;
	ProgressBar mProgressBar;
	Button mBtnBack;
	Button mBtnCloseWindow;
	CheckBox mDontOpenToday;
	CheckBox mDontOpenNever;
	
	private String mContentUrl;
	private int mActivityType;
	private boolean mUseTopFrame;
	private boolean mUseBottomFrame;
	private boolean mAuthHeader;
	private boolean mUseDoNotOpenAgain;
	private boolean mUseDoNotOpenToday;
	private boolean mUseScrollTop;
	/**
	 * Set by the first finished banner page, so the view event is logged once per activity
	 * instance.
	 */
	private boolean mLoadedBannerUrl;

	int mBannerId;
	String mBannerCode;
	boolean mIsBanner;

	
	//
	// Overrides
	//
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_wzinappbrowser);
		
		// Order matters: setupView needs the type and flags from initData, and the WebView must
		// have its client before loadUrl starts the first navigation.
		initData();
		setupView();
		
		loadUrl();
	}
	
	private void loadUrl() {
        // The extra headers go only with this first request; later navigations are loaded without
        // them.
        if( mAuthHeader ) {
            Map<String, String> header = MocaaSDK.getCSWebViewHeader();
            this.mWebView.loadUrl(this.mContentUrl, header);
        }
        else {
        	this.mWebView.loadUrl(this.mContentUrl);
        }
	}
	
	private WebViewClient createWebViewClient() {
		WebViewClient client = null;
		
		if( this.mActivityType == kACTIVITY_TYPE_VIEW ) {
			client = new InAppWebViewClient();
		}
		else if( this.mActivityType == kACTIVITY_TYPE_LOGIN ) {
			client = new InAppWebLoginClient();
		}
		else if( this.mActivityType == kACTIVITY_TYPE_COUPON ) {
			client = new InAppWebCouponClient();
		}
		else
		{
			// An unknown type throws here, inside onCreate, so the activity fails to start.
			throw new IllegalArgumentException();
		}
		
		return client;
	}
	final void moveTopScroll() {
		// ObjectAnimator needs API 11, so older devices jump to the top; newer ones animate both
		// axes to 0 together over kDURATION_SCROLL_TOP ms.
		if (Build.VERSION.SDK_INT > 10)
		{
			ObjectAnimator x = ObjectAnimator.ofInt(this.mWebView, "scrollX", 0);
			ObjectAnimator y = ObjectAnimator.ofInt(this.mWebView, "scrollY", 0);
			AnimatorSet animSet = new AnimatorSet();
			animSet.setDuration(kDURATION_SCROLL_TOP);
			animSet.playTogether(x, y);
			animSet.start();
		}
		else
		{
			this.mWebView.scrollTo(0, 0);
		}
	}
	
	@Override
    public void finish() {
        // A checkbox is only consulted when its option is on, since setupView hides it otherwise;
        // the URL saved is the one first loaded, not the page now shown.
        if( this.mUseDoNotOpenAgain && this.mDontOpenNever.isChecked() ) {
            MocaaDoNotOpenNeverList.getInstance(this).addURL(this.mContentUrl);
        }
        
        if( this.mUseDoNotOpenToday && this.mDontOpenToday.isChecked() ) {
            MocaaDoNotOpenTodayList.getInstance(this).addURL(this.mContentUrl);
        }
        // HostActivity sends the banner's close log from these extras.
        if( this.mIsBanner ) {
            setResult(RESULT_OK, new Intent().putExtra(kBANNER_ID, mBannerId).putExtra(kBANNER_CODE, mBannerCode));
        }
        
        super.finish();
    }

	//
	// Methods
	//
	private void initData() {
		Bundle extras = this.getIntent().getExtras();
		// getExtras must be non-null; a missing type reads as 0, which is kACTIVITY_TYPE_VIEW.
		this.mActivityType = extras.getInt(kKEY_ACTIVITY_TYPE);
		this.mContentUrl = extras.getString(kKEY_URL);
		this.mUseTopFrame = extras.getBoolean(kKEY_USE_TOP_FRAME);
		this.mUseBottomFrame = extras.getBoolean(kKEY_USE_BOTTOM_FRAME);
        this.mUseDoNotOpenAgain = extras.getBoolean(kKEY_USE_DO_NOT_OPEN_AGAIN);
        this.mUseDoNotOpenToday = extras.getBoolean(kKEY_USE_DO_NOT_OPEN_TODAY);
        this.mUseScrollTop = extras.getBoolean(kKEY_USE_USE_SCROLL_TOP);
        this.mAuthHeader = extras.getBoolean(kKEY_AUTH_HEADER);
        this.mIsBanner = extras.getBoolean(kIS_BANNER);
        if ( this.mIsBanner ) {
        	this.mBannerId = extras.getInt(kBANNER_ID);
        	this.mBannerCode = extras.getString(kBANNER_CODE);
        }
	}

	private void setupView() {
		this.mProgressBar = (ProgressBar)findViewById(R.id.proWebLoading);
		// Stays hidden until a client's onPageStarted shows it.
		this.mProgressBar.setVisibility(View.GONE);
		
		this.mBtnCloseWindow = (Button) findViewById(R.id.btnCloseWindow);
		this.mBtnCloseWindow.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
        Button btnCloseWindowBottom = (Button) findViewById(R.id.btnCloseWindowBottom);
        btnCloseWindowBottom.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
		
		Button btnScrollTop = (Button) findViewById(R.id.btnScrollTop);
		btnScrollTop.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				moveTopScroll();
			}
		});
		
		// Back steps through the WebView's history and closes the activity once none is left.
		this.mBtnBack = (Button) findViewById(R.id.btnBack);
		this.mBtnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if( mWebView.canGoBack() ) {
					mWebView.goBack();
				}
				else
				{
					finish();
				}
			}
		});
		
		this.mDontOpenToday = (CheckBox) findViewById(R.id.chkDontOpenToday);
		this.mDontOpenNever = (CheckBox) findViewById(R.id.chkDontOpenNaver);
		
		TextView txtDontOpenToday = (TextView) findViewById(R.id.txtDontOpenToday);
		TextView txtDontOpenNever = (TextView) findViewById(R.id.txtDontOpenNaver);
		
		this.mWebView = (WebView) findViewById(R.id.webContentView);
		this.mWebView.setVerticalScrollbarOverlay(true);
		this.mWebView.setHorizontalScrollbarOverlay(true);
		
		// Set before loadUrl runs in onCreate, so the first page already goes through the mode's
		// client.
		this.mWebView.setWebViewClient(createWebViewClient());
		if (this.mActivityType == kACTIVITY_TYPE_VIEW) {
			this.mWebView.setWebChromeClient(new InAppWebChromeClient());
		}
		
		WebSettings webSettings = this.mWebView.getSettings();
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);
		// With multiple windows supported, window.open and target links reach onCreateWindow,
		// which only the VIEW mode's chrome client handles.
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setSupportMultipleWindows(true);
		webSettings.setJavaScriptEnabled(true);
		
		View layoutTop = findViewById(R.id.layoutTop);
		View layoutBottom = findViewById(R.id.layoutBottom);
		
		// For example, top frame on and bottom frame off gives margins of 44 dp on top and 0
		// below.
		int topMarginDp = 0;
		int bottomMarginDp = 0;
		
		if( !this.mUseTopFrame ) {
			layoutTop.setVisibility(View.GONE);
		} else {
			topMarginDp = kMARGIN_TOP_DP;
		}
		
		if( !this.mUseBottomFrame ) {
			layoutBottom.setVisibility(View.GONE);
		} else {
		    // The scroll-top button shows only when mUseScrollTop is true and the bottom frame is
		    // off; either condition alone hides it.
		    btnScrollTop.setVisibility(View.GONE);
            bottomMarginDp = kMARGIN_BOTTOM_DP;
		}
		
        if( !this.mUseScrollTop ) {
            btnScrollTop.setVisibility(View.GONE);
        }
        
        if( !this.mUseDoNotOpenAgain ) {
            this.mDontOpenNever.setVisibility(View.GONE);
            txtDontOpenNever.setVisibility(View.GONE);
        }
        
        if( !this.mUseDoNotOpenToday ) {
            this.mDontOpenToday.setVisibility(View.GONE);
            txtDontOpenToday.setVisibility(View.GONE);
        }
        
        // The cast requires the WebView's parent in the layout to be a RelativeLayout.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) this.mWebView.getLayoutParams();
        int leftDp = 0;
        int rightDp = 0;
        layoutParams.setMargins(
                leftDp, 
                (int) CookieUtils.dpToPx(InAppBrowserActivity.this, topMarginDp), 
                rightDp, 
                (int) CookieUtils.dpToPx(InAppBrowserActivity.this, bottomMarginDp));
	}
	
	private void showProgress() {
		if( this.mProgressBar != null ) {
			this.mProgressBar.setVisibility(View.VISIBLE);
		}
	}
	
	private void hideProgress() {
		if( this.mProgressBar != null ) {
			this.mProgressBar.setVisibility(View.GONE);
		}
	}
	
	private void refreshBackButton() {
		if( mUseTopFrame ) {
            // INVISIBLE keeps the button's layout space; without a top frame the button is left as
            // it is.
            this.mBtnBack.setVisibility((this.mWebView.canGoBack()) ? View.VISIBLE : View.INVISIBLE);
        }
	}
	
	//
	// WebViewClient
	//
	class InAppWebViewClient extends WebViewClient {
		private String preUrl = "";
		
		/**
		 * Client for kACTIVITY_TYPE_VIEW: pages load in place, progress shows from start to finish
		 * or error, and only banner pages get link handling and event logging.
		 */
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "[star] pre url : " + preUrl);
			Log.d(TAG, "[star]     url : " + url);
			super.onPageStarted(view, url, favicon);
			
			showProgress();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "[over] pre url : " + preUrl);
			Log.d(TAG, "[over]     url : " + url);
			
			// Non-banner pages, and banner URLs the prefix check declines, fall through to the
			// default, which lets the WebView load the URL itself.
			if ( InAppBrowserActivity.this.mIsBanner ) {
    			if ( shouldOverrideUrlLoadingWithPrefix(view, url) ) {
    				return true;
    			}
    		}
    		
			return super.shouldOverrideUrlLoading(view, url);
		}
		
		private boolean shouldOverrideUrlLoadingWithPrefix(WebView view, String url) {
    		boolean result = true;
    		
    		if( url != null && url.startsWith("intent://")) {
    			try {
    				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    				restrictToBrowsable(intent);
    				
    				// Launch the target app if it is installed
    				if (InAppBrowserActivity.this.getPackageManager().getLaunchIntentForPackage(intent.getPackage()) != null) {
    					startActivity(intent);
    				}
    				else {
    					// Otherwise open its store page
    					Intent i = new Intent(Intent.ACTION_VIEW);
    					i.setData(Uri.parse("market://details?id=" + intent.getPackage()));
    					startActivity(i);
    				}
    				
    				MocaaSDK.writePlatFormLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, MocaaConst.kBANNER_EVENT_TYPE_LINK, null);
    				return result;
    			} catch (Exception e) {
    				e.printStackTrace();
    			}
    			
    		}
    		else if( url != null && url.startsWith("market://")) {
    			try {
    				// A parse or launch error is logged and the method returns false.
    				Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
    				if (intent != null)
    				{
    					restrictToBrowsable(intent);
    					startActivity(intent);
    				}
    				
    				MocaaSDK.writePlatFormLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, MocaaConst.kBANNER_EVENT_TYPE_LINK, null);
    				return result;
    			} catch (URISyntaxException | ActivityNotFoundException e) {
    				e.printStackTrace();
    			}
    		}
    		
    		return false;
    	}
		
		/**
		 * Adding the browsable category and clearing component and selector limits the intent to
		 * activities that accept browsable intents, not a component the page names.
		 */
		private void restrictToBrowsable(Intent intent) {
			intent.addCategory(Intent.CATEGORY_BROWSABLE);
			intent.setComponent(null);
			// setSelector exists from API 15.
			if (Build.VERSION.SDK_INT >= 15) {
				intent.setSelector(null);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
			refreshBackButton();
			
			if ( InAppBrowserActivity.this.mIsBanner ) {
				// The flag lives on the activity, so later loads in it, back navigation included,
				// do not log the view again.
				if ( InAppBrowserActivity.this.mLoadedBannerUrl == false ) {
					InAppBrowserActivity.this.mLoadedBannerUrl = true;
					MocaaSDK.writePlatFormLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, MocaaConst.kBANNER_EVENT_TYPE_VIEW, null);
				}
			}
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			// Errors stop the spinner as onPageFinished would, so a failed load does not leave
			// progress showing.
			hideProgress();
			refreshBackButton();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}

	class InAppWebLoginClient extends WebViewClient {
		/**
		 * Completion prefixes, matched after URL decoding in either letter case.
		 */
		private static final String kCOMPLETE_PREFIX = "wmp://SDK#";
		private static final String kCOMPLETE_PREFIX_LOWVERSION = "WMP://SDK#";
		private String preUrl = "";
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "[star] pre url : " + preUrl);
			Log.d(TAG, "[star]     url : " + url);
			super.onPageStarted(view, url, favicon);
			
			showProgress();
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "[over] pre url : " + preUrl);
			Log.d(TAG, "[over]     url : " + url);
			
			String decoded = url;
			try {
				decoded = URLDecoder.decode(url, "utf-8");
			} catch (Exception e) {
			}
			
			if (decoded.startsWith(kCOMPLETE_PREFIX_LOWVERSION) || decoded.startsWith(kCOMPLETE_PREFIX)) {
				finishWithCode(decoded);
				return true;
			}
			
			// Every other URL is loaded into this view by hand and reported as handled, so
			// navigation stays here; the URL is loaded as received, not decoded.
			view.loadUrl(url);
			return true;
		}
		
		private void finishWithCode(String decoded) {
			// Both prefixes are 10 characters, so one substring serves either. The rest is JSON
			// whose "code" and "state" are returned as the extras "code" and "state" with
			// RESULT_OK. If parsing fails, realcode stays empty.
			String code = decoded.substring(kCOMPLETE_PREFIX.length());
			String realcode = "";
			String state = "";
			
			try {
				JSONObject obj = new JSONObject(code);
				// getString throws when "code" is absent, which also skips the state line, so both
				// extras come back empty; a missing "state" alone gives an empty string from
				// optString.
				realcode = obj.getString("code");
				state = obj.optString("state");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			Intent returnIntent = new Intent();
			returnIntent.putExtra("code", realcode);
			returnIntent.putExtra("state", state);
			setResult(RESULT_OK, returnIntent);
			finish();
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
			refreshBackButton();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideProgress();
			refreshBackButton();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	class InAppWebCouponClient extends WebViewClient {
		private static final String kCOMPLETE_PREFIX = "wmp://Coupon#";
		private static final String kCOMPLETE_PREFIX_LOWVERSION = "WMP://Coupon#";
		private String preUrl = "";
		
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			Log.d(TAG, "[star] pre url : " + preUrl);
			Log.d(TAG, "[star]     url : " + url);
			super.onPageStarted(view, url, favicon);
			
			showProgress();
		}

		/**
		 * Unlike the login client, no result is set and the activity is not finished; it stays
		 * open after handing the text to HostActivity.raiseCouponListener.
		 */
		private void finishWithCode(String decoded) {
			
			String code = decoded.substring(kCOMPLETE_PREFIX.length());
			HostActivity.raiseCouponListener(code);
		}
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			Log.d(TAG, "[over] pre url : " + preUrl);
			Log.d(TAG, "[over]     url : " + url);
			
			String decoded = url;
			try {
				decoded = URLDecoder.decode(url, "utf-8");
			} catch (Exception e) {
			}
			
			if (decoded.startsWith(kCOMPLETE_PREFIX_LOWVERSION) || decoded.startsWith(kCOMPLETE_PREFIX)) {
				finishWithCode(decoded);
				return true;
			}
			
			view.loadUrl(url);
			// preUrl is read only by the debug logs above.
			this.preUrl = url;
			return true;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			hideProgress();
			refreshBackButton();
		}
		
		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			hideProgress();
			refreshBackButton();
			super.onReceivedError(view, errorCode, description, failingUrl);
		}
	}
	
	//
	// WebChromeClient
	//
	class InAppWebChromeClient extends WebChromeClient {
		/**
		 * Progress updates are ignored; the WebViewClient's start, finish and error callbacks
		 * drive the spinner.
		 */
		@Override
		public void onProgressChanged(WebView view, int newProgress) {}
		
		@Override
		public boolean onCreateWindow( WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg ) {
			WebView newWebView = new WebView(InAppBrowserActivity.this);
			view.addView(newWebView);
			WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
			transport.setWebView(newWebView);
			resultMsg.sendToTarget();
			
			newWebView.setWebViewClient(new WebViewClient() {
			    @Override
			    public boolean shouldOverrideUrlLoading( WebView view, String url ) {
			         InAppBrowserActivity.this.mWebView.loadUrl(url);
			         return true;
			    }
			});
			
			// Each window request from a banner page logs one link event.
			if ( InAppBrowserActivity.this.mIsBanner ) {
				MocaaSDK.writePlatFormLogByBannerInfo(InAppBrowserActivity.this, mBannerId, mBannerCode, MocaaConst.kBANNER_EVENT_TYPE_LINK, null);
			}
			
			return true;
		}
	}
	
	
}
