package ru.galtavan.mobapp.server;

public abstract class ServerResponseHandler implements IServerResponseListener{

	
	private Class mCorrectDataClass;
	public ServerResponseHandler(Class aCorrectDataClass){
		mCorrectDataClass = aCorrectDataClass;
	}
	
	
	@Override
	public void OnResponse(boolean aResult, Object aData) {
		// Runs for every response, before either branch.
		onAnyResult(aResult, aData);
		// Data must be non-null and an instance of the class given to the constructor; anything
		// else goes to the error path.
		if (isResponseSuccessful(aResult, aData)){
			onSuccess(aData);
		} else {
			onErrorOrWrongData(aResult, aData);
		}
	}
	
	protected boolean isResponseSuccessful(boolean aResult, Object aData){
		return aResult && aData != null && mCorrectDataClass.isInstance(aData);
	}
	
	protected void onErrorOrWrongData(boolean aResult, Object aData){
		StdErrorHandler.onErrorOrWrongData(aResult, aData);
	}
	
	protected void onAnyResult(boolean aResult, Object aData){};
	protected abstract void onSuccess(final Object aData);
}
