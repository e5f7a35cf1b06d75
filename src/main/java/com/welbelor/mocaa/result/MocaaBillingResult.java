package com.welbelor.mocaa.result;

import android.text.TextUtils;
import android.util.Log;

import com.naver.android.appstore.iap.NIAPHelperException;
import com.naver.android.appstore.iap.Purchase;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 빌링과 관련된 유료상품 구매 시 발생하는 정보들을 빌링의 결과 의미하는 클래스. 빌링 결과를 나타낸다.<br>
 * 해당 클래스를 통해 결과 성공 유무, 에러코드, 서버 응답 값에 해당하는 구매 아이템 정보들을 얻을 수 있다.<br>
 */
public class MocaaBillingResult {

	/**
	 * Keys written by toJSON and read back by parseJsonForSuccessResult. Renaming one breaks
	 * results already serialized under the old name.
	 */
	public static final String kJSON_KEY_RESULT_CODE = "result_code";
	public static final String kJSON_KEY_PRODUCTID = "product_id";
	public static final String kJSON_KEY_TRANSACTIONID = "transaction_id";
	public static final String kJSON_KEY_DEVELOPERPAYLOAD = "developer_payload";
	public static final String kJSON_KEY_STORE_ERROR_CODE = "store_error_code";
	public static final String kJSON_KEY_PURCHASE_DATA = "purchase_data";
	public static final String kJSON_KEY_ERROR_DESCRIPTION = "error_description";
	public static final String kJSON_KEY_STORE_DATA = "store_data";

	/* store data key */
	protected static final String kJSON_KEY_NAVER_INAPP_JSONTEXT = "jsontext";
	/**
	 * Keys inside store_data, which holds a Naver Purchase as its original JSON text and
	 * signature.
	 */
	protected static final String kJSON_KEY_NAVER_INAPP_SIGNATURE = "signature";

	private final String mProductId;

	private final String mTransactionId;

	/**
	 * 1 means success. 100104 means the purchase text was not a JSON object. 100301 means a store
	 * error, with detail in mStoreErrorCode.
	 */
	private final int mBillingResultCode;

	private String mDeveloperPayload;

	private final JSONObject mPurchaseData;

	private final Object mErrorObject;

	/**
	 * 0 means no store error; only the store-error factories set anything else.
	 */
	private final int mStoreErrorCode;

	/**
	 * 상품 ID를 반환한다.
	 * 
	 * @return (상품 ID)
	 */
	public String getProductId() {
		return mProductId;
	}

	/**
	 * 거래 ID를 반환한다.
	 *
	 * @return (거래 ID)
	 */
	public String getTransactionId() {
		return mTransactionId;
	}

	/**
	 * 빌링작업의 결과 코드를 반환한다. 이를 이용해서 호출했음에도 불구하고 발생한 에러를 핸들링 할 수 있다.{@link MocaaBillingErrorCode}
	 * 
	 * @return 빌링 작업 코드
	 */
	public int getResultCode() {
		return mBillingResultCode;
	}

	/**
	 * 빌링 작업의 성공유무를 반환한다.
	 * 
	 * @return 성공시 true
	 */
	public boolean isSuccess() {
		return (1 == mBillingResultCode) ? true : false;
	}

	/**
	 * 서버에서 응답받은 json오브젝트를 반환한다.
	 * 
	 * @return 빌링과 관련한 응답 json 오브젝트
	 */
	public JSONObject getPurchaseData() {
		return mPurchaseData;
	}

	/**
	 * error 발생시 에러 설명을 반환한다
	 * 
	 * @return 에러 발생 설명
	 */
	public String getErrorDescription() {
		if (mErrorObject == null) {
			return "";
		} else if (mErrorObject instanceof Exception) {
			// Null when the exception carries no message.
			return ((Exception) mErrorObject).getLocalizedMessage();
		} else {
			return mErrorObject.toString();
		}
	}

	/**
	 * 빌링 오류를 스토어 오류 정보를 반환한다.
	 * 
	 * @return 스토어 오류
	 */
	public int getStoreErrorCode() {
		return mStoreErrorCode;
	}

	/**
	 * 개발자 payload 정보를 반환한다.
	 * 
	 * @return 개발자 payload 정보
	 */
	public String getDeveloperPayload() {
		return mDeveloperPayload;
	}

	/**
	 * Not set by any factory. toJSON serializes it only when it is a Naver Purchase; any other
	 * object becomes JSON null.
	 */
	private Object mStoreData;

	public Object getStoreData() {
		return mStoreData;
	}

	public void setStoreData(Object pData) {
		mStoreData = pData;
	}

	private MocaaBillingResult(String pProductId, String pTranscationId, String pDeveloperPayload,
			int pBillingResultCode, JSONObject pPurchaseData, Object pError, int pStoreErrorCode) {
		mProductId = pProductId;
		mTransactionId = pTranscationId;
		mDeveloperPayload = pDeveloperPayload;
		mBillingResultCode = pBillingResultCode;
		mPurchaseData = pPurchaseData;
		mErrorObject = pError;
		mStoreErrorCode = pStoreErrorCode;
	}

	/**
	 * 빌링의 결과 객체를 만드는 함수입니다.
	 *
	 * @param pProductId 구매한 상품 아이디
	 * @param pTransactionId 거래 고유 번호
	 * @param pDeveloperPayload 구매시 사용한 개발자 payload 정보
	 * @param pPurchaseText 구매한 상품 목록 정보
	 * @return 빌링호출 결과 객체
	 */
	public static MocaaBillingResult resultSuccessFromPruchaseText(String pProductId, String pTransactionId,
			String pDeveloperPayload, String pPurchaseText) {
		// A purchase text that is not a JSON object still yields a result, but with 100104, no
		// purchase data and no error object, so the identifiers survive.
		MocaaBillingResult retResult = null;

		try {
			JSONObject JSONRoot = new JSONObject(pPurchaseText);

			retResult = new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload,
					1, JSONRoot, null, 0);

		} catch (JSONException e) {
			retResult = new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload,
					100104, null, null, 0);
		}

		return retResult;
	}

	/**
	 * 빌링의 결과 객체를 만드는 함수입니다.
	 *
	 * @param pProductId 구매한 상품 아이디
	 * @param pTransactionId 거래 고유 번호
	 * @param pDeveloperPayload 구매시 사용한 개발자 payload 정보
	 * @param pPurchaseData 구매한 상품 목록 정보
	 * @return 빌링호출 결과 객체
	 */
	public static MocaaBillingResult resultSuccessFromPruchaseData(String pProductId, String pTransactionId,
			String pDeveloperPayload, JSONObject pPurchaseData) {
		return new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload,
				1, pPurchaseData, null, 0);
	}

	/**
	 * 빌링작업의 결과 코드와 함께 사용시 에러오브젝트과 함께 객체를 만드는 함수
	 * 
	 * @param pBillingResultCode 빌링작업의 결과 코드
	 * @param pError 추가 에러 정보를 담은 오브젝트
	 * @return 오류상황에 맞는 결과 객체
	 */
	public static MocaaBillingResult resultFromError(String pProductId, String pTransactionId,
			String pDeveloperPayload, int pBillingResultCode, Object pError) {
		return new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload, pBillingResultCode, null,
				pError, 0);
	}

	/**
	 * 빌링작업의 결과 코드와 함께 객체를 만드는 함수
	 * 
	 * @param pBillingResultCode 빌링작업의 결과 코드
	 * @return 오류상황에 맞는 결과 객체
	 */
	public static MocaaBillingResult resultFromErrorCode(String pProductId, String pTransactionId,
			String pDeveloperPayload, int pBillingResultCode) {
		return new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload, pBillingResultCode, null,
				null, 0);
	}

	/**
	 * 빌링작업의 스토어 오류코드와 에러오브젝트과 함께 객체를 만드는 함수
	 *
	 * @param pStoreErrorCode 스토어 오류 결과 코드
	 * @param pError 추가 에러 정보를 담은 오브젝트
	 * @return 오류상황에 맞는 결과 객체
	 */
	public static MocaaBillingResult resultFromStoreError(String pProductId, String pTransactionId,
			String pDeveloperPayload, int pStoreErrorCode, Object pError) {
		// Store failures all share the code 100301; the store's own code goes in mStoreErrorCode.
		return new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload,
				100301, null, pError, pStoreErrorCode);
	}

	/**
	 * 빌링작업의 스토어 오류코드와 함께 객체를 만드는 함수
	 *
	 * @param pStoreErrorCode 스토어 오류 결과 코드
	 * @return 오류상황에 맞는 결과 객체
	 */
	public static MocaaBillingResult resultFromStoreErrorCode(String pProductId, String pTransactionId,
			String pDeveloperPayload, int pStoreErrorCode ) {
		return new MocaaBillingResult(pProductId, pTransactionId, pDeveloperPayload,
				100301, null, null, pStoreErrorCode);
	}

	/**
	 * 빌링 결과를 사용자 친화적 string으로 만들어 반환한다.
	 * 
	 * @return 결과를 사용자 친화적으로 만든 string
	 */
	public String toResultDescription() {
		StringBuilder resultStringBuilder = new StringBuilder();

		resultStringBuilder.append(String.format("ResultCode:%d", mBillingResultCode));
		resultStringBuilder.append("\n");

		if (!TextUtils.isEmpty(mProductId)) {
			resultStringBuilder.append("ProductId:" + mProductId);
			resultStringBuilder.append("\n");
		}

		if (!TextUtils.isEmpty(mTransactionId)) {
			resultStringBuilder.append("TransactionId:" + mTransactionId);
			resultStringBuilder.append("\n");
		}

		if (!TextUtils.isEmpty(mDeveloperPayload)) {
			resultStringBuilder.append("DeveloperPayload:" + mDeveloperPayload);
			resultStringBuilder.append("\n");
		}

		if (mErrorObject != null) {
			resultStringBuilder.append("<Error>\n");
			resultStringBuilder.append(mErrorObject.toString());
			resultStringBuilder.append("\n");
		}

		// 0 is left out, since it means no store error.
		if (0 != mStoreErrorCode) {
			resultStringBuilder.append(String.format("StoreErrorCode:%d", mStoreErrorCode));
			resultStringBuilder.append("\n");
		}

		// Purchase data is printed only on success.
		if (1 == mBillingResultCode && mPurchaseData != null) {
			try {
				resultStringBuilder.append("<PurchaseData>\n");
				resultStringBuilder.append(mPurchaseData.toString(2));
			} catch (JSONException e) {
			}
		}

		return resultStringBuilder.toString();
	}
	
	/**
	 * Null fields become "" in toJSON, so those keys are never dropped.
	 */
	private String toSafeString(String string)
	{
		if (string == null){
			return "";
		}else{
			return string;
		}
	}

	/**
	 * MocaaBillingResult 객체의 인스턴스 정보를 JSONObject로 반환한다.
	 * 
	 * @return 정보를 JSONObeject로 변환한다.
	 */
	public JSONObject toJSON() {
		JSONObject retJSON = null;

		try {
			retJSON = new JSONObject();

			retJSON.put(kJSON_KEY_RESULT_CODE, mBillingResultCode);
			retJSON.put(kJSON_KEY_STORE_ERROR_CODE, mStoreErrorCode);
			retJSON.put(kJSON_KEY_PRODUCTID, toSafeString(mProductId));
			retJSON.put(kJSON_KEY_TRANSACTIONID, toSafeString(mTransactionId));
			retJSON.put(kJSON_KEY_DEVELOPERPAYLOAD,  toSafeString(mDeveloperPayload));

			if (mPurchaseData != null) {
				retJSON.put(kJSON_KEY_PURCHASE_DATA, mPurchaseData);
			} else {
				// JSONObject.NULL keeps the key present; a plain null would remove it.
				retJSON.put(kJSON_KEY_PURCHASE_DATA, JSONObject.NULL);
			}

			if (mErrorObject != null) {
				retJSON.put(kJSON_KEY_ERROR_DESCRIPTION, mErrorObject.toString());
			} else {
				retJSON.put(kJSON_KEY_ERROR_DESCRIPTION, "");
			}

			// Only a Purchase is serialized, as its original JSON text and signature.
			// parseJsonForSuccessResult turns that back into a Purchase.
			if( mStoreData != null && mStoreData instanceof Purchase ){

				Purchase myPurchase = (Purchase)mStoreData;
				String jsonText = myPurchase.getOriginalPurchaseAsJsonText();
				String signature = myPurchase.getSignature();

				JSONObject jsonData = new JSONObject();
				jsonData.put( kJSON_KEY_NAVER_INAPP_JSONTEXT, jsonText );
				jsonData.put( kJSON_KEY_NAVER_INAPP_SIGNATURE, signature );

				retJSON.put(kJSON_KEY_STORE_DATA, jsonData);

			}else{
				retJSON.put(kJSON_KEY_STORE_DATA, JSONObject.NULL);
			}

		} catch (JSONException e) {
			// Any failure makes the whole result null rather than partial.
			retJSON = null;
			Log.e("MocaaBillingResult", e.getLocalizedMessage());
		}

		return retJSON;
	}

	/**
	 * purchase json 데이터를 succesfully result class로 변환한다.
	 * @param mocaaBillingResultJson toJSON 형식의 빌링 결과 json 문자열
	 * @return 성공 결과 객체. 파싱 실패시 null
	 */
	public static MocaaBillingResult parseJsonForSuccessResult(String mocaaBillingResultJson){
		// Always builds a success result, whatever result_code the JSON holds. Missing ids read as
		// "". Returns null when the text is not a JSON object.
		MocaaBillingResult retResult = null;

		try {

			JSONObject mocaaBillingResultJsonObject = new JSONObject(mocaaBillingResultJson);

			String productId = mocaaBillingResultJsonObject.optString(MocaaBillingResult.kJSON_KEY_PRODUCTID);
			String transactionId = mocaaBillingResultJsonObject.optString(MocaaBillingResult.kJSON_KEY_TRANSACTIONID);
			String developerPayload = mocaaBillingResultJsonObject.optString(MocaaBillingResult.kJSON_KEY_DEVELOPERPAYLOAD);
			// optJSONObject yields null for a missing key and for the JSON null that toJSON writes
			// for absent data.
			JSONObject purchaseDataJsonObject = mocaaBillingResultJsonObject.optJSONObject(MocaaBillingResult.kJSON_KEY_PURCHASE_DATA);
			JSONObject storeData = mocaaBillingResultJsonObject.optJSONObject(MocaaBillingResult.kJSON_KEY_STORE_DATA);

			retResult = MocaaBillingResult.resultSuccessFromPruchaseData( productId, transactionId, developerPayload, purchaseDataJsonObject );

			if(storeData != null){
				// If store_data lacks either key, the exception skips the rest, and the success
				// result is returned without store data.
				String jsonText = storeData.getString( kJSON_KEY_NAVER_INAPP_JSONTEXT );
				String signature = storeData.getString( kJSON_KEY_NAVER_INAPP_SIGNATURE );
				Purchase purchase = null;
				// A Purchase that fails to parse is logged, and the store data is set to null.
				try {
					purchase = Purchase.parseFromJson( jsonText, signature );
				} catch (NIAPHelperException e) {
					e.printStackTrace();
				}

				retResult.setStoreData(purchase);
			}

		} catch (JSONException e) {

		}

		return retResult;
	}
}
