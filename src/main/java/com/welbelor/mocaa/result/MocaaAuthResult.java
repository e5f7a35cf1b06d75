package com.welbelor.mocaa.result;

/**
 * 인증 결과에 대한 클래스. 결과코드와 에러오브젝트를 포함한다.<br>
 */
public class MocaaAuthResult {

	/**
	 * 1 means success and is set only by resultFromSuccess. Other values are error codes.
	 */
	private int mAuthResultCode;

	private Object mErrorObject;
	/**
	 * 호출 결과 코드를 반환한다. 이를 이용해서 호출했음에도 불구하고 발생한 에러를 핸들링 할 수 있다.{@link MocaaErrorCode}
	 * 
	 * @return 호출 결과 코드
	 */
	public int getAuthResultCode() {
		return mAuthResultCode;
	}
	/**
	 * error 발생시 해당 error객체 정보를 반환한다
	 * @return 에러 오브젝트. 에러가 없으면 null
	 */
	public Object getErrorObject() {

		return mErrorObject;
	}

	/**
	 * Private, so results come only from the factories. resultFromSuccess never carries an error
	 * object.
	 */
	private MocaaAuthResult(int pAPIResultCode, Object pError) {
		mAuthResultCode = pAPIResultCode;
		mErrorObject = pError;
	}

	/**
	 *	성공인 API의 결과 객체를 만드는 함수
	 * @return 호출성공결과 객체
	 */
	public static MocaaAuthResult resultFromSuccess() {
		return new MocaaAuthResult(1, null);
	}

	/**
	 * API 결과의 결과코드로부터 객체를 만드는 함수
	 *
	 * @param pResultCode API 호출의 결과 코드
	 * @return 에러처리 객체
	 */
	public static MocaaAuthResult resultFromErrorCode(int pResultCode) {
		return resultFromError(pResultCode, null);
	}

	/**
	 * API 결과의 결과코드와 함께 에러오브젝트과 함께 객체를 만드는 함수
	 *
	 * @param pResultCode API 호출의 결과 코드
	 * @param pError 추가 에러 정보를 담은 오브젝트
	 * @return 오류상황에 맞는 api 호출 객체
	 */
	public static MocaaAuthResult resultFromError(int pResultCode, Object pError) {

		return new MocaaAuthResult(pResultCode, pError);
	}

	/**
	 * 호출한 Mobile Platform Client API의 정보를 담은 result클래스 정보를 사용자 친화적 string으로 만들어 반환한다.
	 * 
	 * @return 모바일플랫폼API 호출결과를 사용자 친화적으로 만든 string
	 */
	public String toResultDescription() {
		StringBuilder resultStringBuilder = new StringBuilder();

		resultStringBuilder.append(String.format("ResultCode:%d", mAuthResultCode));
		resultStringBuilder.append("\n");

		// The error text is followed by a newline, so the output always ends with one.
		if (mErrorObject != null) {
			resultStringBuilder.append("<Error>\n");
			resultStringBuilder.append(mErrorObject.toString());
			resultStringBuilder.append("\n");
		}

		return resultStringBuilder.toString();
	}
}
