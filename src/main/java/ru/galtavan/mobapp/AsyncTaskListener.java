/*
 * Callback pair that receives either a task's result or its exception.
 */
package ru.galtavan.mobapp;

public interface AsyncTaskListener<Result> {
    void onComplete(Result result);
    
    void onException(Exception e);
}
