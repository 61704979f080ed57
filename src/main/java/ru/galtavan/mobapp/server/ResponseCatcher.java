package ru.galtavan.mobapp.server;

import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Перехватчик ответа сервера. Применим только там, где нет возможности отправить ответ в более подходящий обработчик
 * ответа, то есть добавить поле в задание или как-то его идентифицировать
 * 
 * 
 */
public class ResponseCatcher implements IServerResponseListener {
    /**
     * Zero permits: waitForResults blocks until OnResponse releases one. A second wait needs a
     * second response.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    private ParsedResponse mResult;

    @Override
    public void OnResponse(boolean result, Object data) {
        // Written before release, so the thread returning from acquire sees this value.
        mResult = new ParsedResponse(result, data);
        mSemaphore.release();
    }

    public ParsedResponse waitForResults() {
        while (true) {
            try {
                mSemaphore.acquire();
                break;
            } catch (InterruptedException e) {
                // An interrupt is logged and the wait resumes; it cannot be cancelled this way.
                Log.e("ServerRequestHolder", "thread interrupt " + e);
            }
        }
        return mResult;
    };

}
