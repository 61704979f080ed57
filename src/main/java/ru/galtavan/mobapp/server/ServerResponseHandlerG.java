/*
 * Like ServerResponseHandler but with no class check: any non-null data with a true flag counts as
 * success. A ClassCastException thrown by a typed onSuccess is turned into onErrorOrWrongData.
 */
package ru.galtavan.mobapp.server;

public abstract class ServerResponseHandlerG<Response> implements IServerResponseListener{
	
	@Override
	public void OnResponse(boolean aResult, Object aData) {
		onAnyResult(aResult, aData);
		if (isResponseSuccessful(aResult, aData)){
			try {
				onSuccess((Response)aData);			
			} catch (ClassCastException e){
				// Any ClassCastException from onSuccess lands here, including one thrown inside
				// its own body.
				onErrorOrWrongData(aResult, aData);
			}
		} else {
			onErrorOrWrongData(aResult, aData);
		}
	}
	
	protected void onErrorOrWrongData(boolean aResult, Object aData){
		StdErrorHandler.onErrorOrWrongData(aResult, aData);
	}
	
	protected boolean isResponseSuccessful(boolean aResult, Object aData){
		return aResult && aData != null;
	}
	
	protected void onAnyResult(boolean aResult, Object aData){};
	
	protected abstract void onSuccess(final Response aData);
}
