package ru.galtavan.mobapp.server;

/**
 * On failure data may be a VolleyError, as StdErrorListener passes it.
 */
public interface IServerResponseListener {
    /**
     * 
     * @param result - сообщает как обычно если все прошло хорошо
     * @param data - рекомендуется обработать {@link EmptyResponseError}, {@link ServerError}
     */
	public void OnResponse(boolean result, Object data);
}
