package ru.galtavan.mobapp.server;

import android.util.Log;

import java.util.concurrent.Semaphore;

/**
 * Хранит результат ответа для капчи; waitForResults() ждёт вызова release().
 */

public class CaptchaCatcher {
    /**
     * Starts with no permits, so waitForResults blocks until release; a release that comes first
     * is kept and lets the next wait pass at once.
     */
    private Semaphore mSemaphore = new Semaphore(0);
    private ParsedResponse mResult;
        
    /** 
     * Вызывает release семафора, который запускался в waitForResults();
     * that wait returns the result given here.
     */
    public void release(ParsedResponse result){
        mResult = result;
        mSemaphore.release();
    }

    /** 
     * запускает семафор, который потом освободится в release();  
     * \return ParsedResponse результат запроса
     */
    public ParsedResponse waitForResults() {
        while (true) {
            try {
                // An interrupt is only logged and the wait resumes, so interrupting cannot cancel
                // it.
                mSemaphore.acquire();
                break;
            } catch (InterruptedException e) {
                Log.e("ServerRequestHolder", "thread interrupt " + e);
            }
        }
   
        return mResult;
    };

}
