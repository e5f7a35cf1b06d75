/*
 * Holds one in-app banner's id, code, type, name, content, link, display window, close-checkbox
 * flag and priority, read back through plain getters. Instances come from the ten-argument
 * constructor or from a Bundle. toBundle writes the same keys the Bundle constructor reads, so the
 * two can carry a banner between components; the two dates are the only fields that do not make
 * that trip.
 */
package com.welbelor.mocaa.result;

import android.os.Bundle;

import java.util.Date;

/*
**inapp banner 정보.
*/
public class MocaaBannerInfo {
	private int mBannerId;
	private String mBannerCode;
	private String mContent;
	private String mBannerType;		//banner type.
	private String mBannerName;		// banner name.
	private String mLink;
	private Date mStartDate;		// banner 노출시작시간.
	private Date mEndDate;			// banner 노출완료시간.
	private boolean mIsCloseCheckbox;
	private int mPriority;

	public String getBannerType() {return mBannerType;}
	public String getBannerName() {return mBannerName;}
	public String getContent() {return mContent;}
	public String getLink() {return mLink;}
	public Date getStartDate() {return mStartDate;}
	public Date getEndDate() {return mEndDate;}
	public boolean getIsCloseCheckbox() {return mIsCloseCheckbox;}
	public int getPriority() {return mPriority;}
	public int getBannerId() {return mBannerId;}
	public String getBannerCode() {return mBannerCode;}
	
	/**
	 * Stores each argument as given, including null strings or dates.
	 */
	public MocaaBannerInfo(int pBannerId, String pBannerCode, String pBannerType, String pBannerName, String pContent,
						   String pLink, Date pStartDate, Date pEndDate, boolean pIsCloseCheckbox, int pPriority) {
		mBannerId = pBannerId;
		mBannerCode = pBannerCode;
		mContent = pContent;
		mBannerType = pBannerType;
		mBannerName = pBannerName;
		mLink = pLink;
		mStartDate = pStartDate;
		mEndDate = pEndDate;
		mIsCloseCheckbox = pIsCloseCheckbox;
		mPriority = pPriority;
	}

	public MocaaBannerInfo(Bundle pBannerInfoBundle) {
		// Missing keys fall back to the Bundle defaults: 0 for the id and priority, null for the
		// strings and false for the checkbox flag.
		mBannerId = pBannerInfoBundle.getInt("banner_id");
		mBannerCode = pBannerInfoBundle.getString("banner_code");
		mContent = pBannerInfoBundle.getString("content");
		mBannerType = pBannerInfoBundle.getString("banner_type");
		mBannerName = pBannerInfoBundle.getString("banner_name");
		mLink = pBannerInfoBundle.getString("link");
		mIsCloseCheckbox = pBannerInfoBundle.getBoolean("is_close_checkbox");
		mPriority = pBannerInfoBundle.getInt("priority");

		// 시작/종료 시간은 번들에서 복원하지 않고 현재 시각으로 둔다.
		mStartDate = new Date();
		mEndDate = new Date();
	}
	
	public Bundle toBundle() {
		Bundle retBundle = new Bundle();

		retBundle.putInt("banner_id", mBannerId);
		retBundle.putString("banner_code", mBannerCode);
		retBundle.putString("content", mContent);
		retBundle.putString("banner_type", mBannerType);
		retBundle.putString("banner_name", mBannerName);
		retBundle.putString("link", mLink);
		// The dates are stored as empty strings instead of their values, and the Bundle
		// constructor never reads these two keys.
		retBundle.putString("start_date", "");
		retBundle.putString("end_date", "");
		retBundle.putBoolean("is_close_checkbox", mIsCloseCheckbox);
		retBundle.putInt("priority", mPriority);

		return retBundle;
	}
}
