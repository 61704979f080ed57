/*
 * Routes one IServerResponseListener callback to typed hooks. onAnyResult always runs first.
 * onSuccess follows when the flag is true and the data is an instance of the expected class; any
 * other response goes to onErrorOrWrongData, which by default shows a standard error.
 */
package ru.galtavan.mobapp.server;

public abstract class ServerResponseHandler<T> implements IServerResponseListener{

	
	private Class<T> mCorrectDataClass;
	public ServerResponseHandler(Class<T> aCorrectDataClass){
		mCorrectDataClass = aCorrectDataClass;
	}
	
	
	@Override
	public void OnResponse(boolean aResult, Object aData) {
		try {
			onAnyResult(aResult, (T) aData);
		} catch (ClassCastException e) {
			// A typed subclass (T other than Object) cannot take error data in its T hook: it gets null.
			if (aData == null || mCorrectDataClass.isInstance(aData)) throw e;
			onAnyResult(aResult, null);
		}
		// Success needs a true flag, non-null data and the expected class; for example, a
		// ServerError arriving with a false flag goes to onErrorOrWrongData.
		if (isResponseSuccessful(aResult, aData)){
			onSuccess(mCorrectDataClass.cast(aData));
		} else {
			try {
				onErrorOrWrongData(aResult, (T) aData);
			} catch (ClassCastException e) {
				if (aData == null || mCorrectDataClass.isInstance(aData)) throw e;
				onErrorOrWrongData(aResult, null);
			}
		}
	}
	
	protected boolean isResponseSuccessful(boolean aResult, Object aData){
		return aResult && aData != null && mCorrectDataClass.isInstance(aData);
	}
	
	protected void onErrorOrWrongData(boolean aResult, T aData){
		StdErrorHandler.onErrorOrWrongData(aResult, aData);
	}
	
	protected void onAnyResult(boolean aResult, T aData){};
	protected abstract void onSuccess(final T aData);
}
