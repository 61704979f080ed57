package ru.galtavan.mobapp.server;

import android.util.Log;

import com.android.volley.Request;
import com.crashlytics.android.Crashlytics;

import java.io.IOException;
import java.util.Locale;

import org.codehaus.jackson.JsonParseException;
import org.codehaus.jackson.map.JsonMappingException;
import org.codehaus.jackson.map.ObjectMapper;

import ru.galtavan.mobapp.util.Logger;

/**
 * Turns a raw reply into exactly one outcome: an empty reply, a server error object, or the parsed
 * mReturnDataClass model. Parse failures of the model are logged and reported to the listener
 * as an EmptyResponseError.
 */
class StdResponseHandler implements ServerRequest.IResponseListener {

    private static final String TAG = "StdResponseHandler";

    /**
     * Static, so one mapper is built once and shared by every handler.
     */
    private static final ObjectMapper mMapper = new ObjectMapper();
    IServerResponseListener mListener;
    private final IPartnerAuthProblemHandler mPartnerAuthProblemHandler;
    Class mReturnDataClass;

    public StdResponseHandler(IServerResponseListener listener, IPartnerAuthProblemHandler partnerAuthProblemHandler, Class ReturnDataClass) {
        mListener = listener;
        mPartnerAuthProblemHandler = partnerAuthProblemHandler;
        mReturnDataClass = ReturnDataClass;
    }

    /**
     * Used only for log lines. An unknown method code is logged as its number, so 7 becomes "7".
     */
    private String getVolleyMethodName(int method) {

        switch (method) {
            case Request.Method.GET: return "GET";
            case Request.Method.POST: return "POST";
            case Request.Method.PUT: return "PUT";
            case Request.Method.DELETE: return "DELETE";
            default: return Integer.toString(method);
        }

    }

    private static String getResponseBeginning(String r) {
        return r;
    }

    @Override
    public void onResponse(ServerRequest request, String jsonReply) {

        //(1) пишем в лог

        Logger.logD(TAG, String.format(Locale.US, "response for (%s %s): %s", getVolleyMethodName(request.getMethod()), request.getUrl(),
                getResponseBeginning(jsonReply)));

        //Log to Crashlytics
        Crashlytics.log(String.format("response for (%s %s): %s", getVolleyMethodName(request.getMethod()), request.getUrl(),
                getResponseBeginning(jsonReply)));

        //(2) Проверяем на пустой ответ
        if (jsonReply.length() == 0) {
            // An empty reply, like an unparsable model, is reported with stageReached false.
            mListener.OnResponse(false, new EmptyResponseError());
            return;
        }

        //(3) Пытаемся распарсить объект ошибки
        try {
            // The error shape is tried first. A reply that does not map to it throws IOException
            // and falls through to the model parse below.
            ServerError e = mMapper.readValue(jsonReply, ServerError.class);
            // "{}" (an empty map model such as an empty basket) maps too, but names no exception.
            if (e != null && e.getException() != null) {
                Logger.logD(TAG, "request error: " + e.getMessage());


                String exceptionType = e.getException();
                // Only on the first try (counter 0 or 1) is a "NoPartnerAuthProblem" handed to the
                // partner handler. If the handler returns true it owns the request, and the
                // listener is not called here.
                if (request.getTryCounter() <= 1 && exceptionType != null && exceptionType.equals("NoPartnerAuthProblem") && mPartnerAuthProblemHandler.onNoPartnerAuthProblem(request))
                    return;

                // Server errors reach the listener with stageReached true, the same flag as a
                // successful model.
                mListener.OnResponse(true, e);
                return;
            }
        } catch (IOException ignore) {
            //parse error == this isn't a server error object
            //IMPORTANT: we should proceed to the next try block to parse model object
        }

        //(4) Пытаемся распарсить модель
        try {
            Object obj = mMapper.readValue(jsonReply, mReturnDataClass);
            mListener.OnResponse(true, obj);
        } catch (JsonParseException e) {
            Log.e(TAG, e.toString());
            mListener.OnResponse(false, new EmptyResponseError());
        } catch (JsonMappingException e) {
            Log.e(TAG, e.toString());
            mListener.OnResponse(false, new EmptyResponseError());
        } catch (IOException e) {
            Log.e(TAG, e.toString());
            mListener.OnResponse(false, new EmptyResponseError());
        }

    }

}
