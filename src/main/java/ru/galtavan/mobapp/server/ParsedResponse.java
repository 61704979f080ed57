/*
 * Pairs a request's success flag with its data object.
 */
package ru.galtavan.mobapp.server;

public class ParsedResponse {
	public ParsedResponse(boolean aResult, Object aObject) {
		result = aResult;
		object = aObject;
	}

	public boolean result;
	public Object object;

	public boolean isResultTrue(){
		// False unless the call succeeded and the data is a ServerOpResponse whose own result is
		// true.
		return isResponseSuccessful(ServerOpResponse.class) ? ((ServerOpResponse)object).result : false;
	}
	
	public boolean isResponseSuccessful(Class<?> clazz){
	   return result && object != null && clazz.isInstance(object);
	}
	
}
