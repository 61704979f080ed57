/*
 * Holds a single int result, which is 0 until setResult is called.
 */
package ru.galtavan.mobapp.model;

public class IntegerResponse {
    private int mResult;

    public int getResult() {
        return mResult;
    }

    public void setResult(int result) {
        mResult = result;
    }
}
