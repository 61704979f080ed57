/*
 * Collects a feedback message with an optional order number, name, email and phone, and sends it
 * to the server. Fields are filled in from the signed-in user and checked on Send, each showing
 * its own error. While the request runs, a progress dialog covers the screen, and the main
 * activity is told when it succeeds. The window's soft-input mode is set to resize while the
 * fragment is resumed and back to pan when it pauses.
 */
package ru.galtavan.mobapp.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import java.lang.ref.WeakReference;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.model.FeedbackSend;
import ru.galtavan.mobapp.model.User;
import ru.galtavan.mobapp.server.IServerResponseListener;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.util.FragmentUtils;
import ru.galtavan.mobapp.util.PhoneNumberFormatter;

public class FeedbackCreateFragment extends UFragment {

    EditText mMessage;
    EditText mOrder;
    EditText mName;
    EditText mEmail;
    EditText mPhone;
    private ProgressDialog wait;

    public static FeedbackCreateFragment newInstance() {
        return new FeedbackCreateFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View res = inflater.inflate(R.layout.f_feedback_create, container, false);

        mMessage = (EditText)res.findViewById(R.id.message);
        mOrder = (EditText) res.findViewById(R.id.order);
        mName = (EditText)res.findViewById(R.id.name);
        mEmail = (EditText)res.findViewById(R.id.email);
        mPhone = (EditText) res.findViewById(R.id.phone);

        // The formatter holds only a weak reference to the field, so it does not keep the EditText
        // alive on its own.
        final WeakReference<EditText> inputPhoneWeakReference = new WeakReference<EditText>(mPhone);

        PhoneNumberFormatter phoneFormatter = new PhoneNumberFormatter(inputPhoneWeakReference);
        mPhone.addTextChangedListener(phoneFormatter);

        return res;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Resize lets the form shrink above the keyboard so the lower fields and Send stay
        // reachable; onPause switches back to pan.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        User user = getGlobals().getUser();
        if (user != null) {
            mEmail.setText(user.getLogin());
            mName.setText(user.getName());
            if(user.getPhone()!= null &&!user.getPhone().trim().isEmpty()){
                // A leading 7 is added to the stored phone before the formatter sees it, e.g.
                // "9123456789" becomes "79123456789".
                mPhone.setText("7"+user.getPhone());
            }
        }
        getView().findViewById(R.id.send).setOnClickListener(v -> {
            hideSoftKeyboard();

            // The trimmed text is written back into the field, so the space check below flags only
            // inner spaces: " 123 " passes but "12 34" fails, and an empty order passes.
            mOrder.setText(mOrder.getText().toString().trim());

            boolean errors = false;

            if (!mOrder.getText().toString().isEmpty() && (mOrder.getText().toString().contains(" "))) {
                errors = true;
                mOrder.setError(getString(R.string.only_numer_err));
            }

            if (mMessage.getText() == null || mMessage.getText().toString().trim().isEmpty()) {
                errors = true;
                mMessage.setError(getString(R.string.message_is_empty));
            }

            String phoneNumberFormated = mPhone.getText()+"";
            // The formatted text is reduced to digits for sending; the phone field has no check of
            // its own.
            String phoneNumber=  PhoneNumberFormatter.FormatedNumberToDigital(phoneNumberFormated);

            mEmail.setText(mEmail.getText().toString().trim());
            if (!FragmentUtils.isValidEmail(mEmail.getText())) {
                errors = true;
                mEmail.setError(getString(R.string.invalid_email));
            }

            if (mName.getText() == null || mName.getText().toString().isEmpty()) {
                errors = true;
                mName.setError(getString(R.string.user_name_is_empty));
            }

            // Every check runs before this point, so all invalid fields show their errors
            // together; an empty order number is sent as null.
            if (!errors) {
                wait = new ProgressDialog(getActivity());
                wait = ProgressDialog.show(getActivity(), "Подождите, пожалуйста", "Идёт отправка сообщения...");
                wait.setIndeterminate(true);
                getServer().sendFeedback(mMessage.getText().toString(),
                        mOrder.getText().toString().isEmpty() ? null : mOrder.getText().toString(),
                        phoneNumber, mEmail.getText().toString(),
                        mName.getText().toString(), mSendFeedbackListener);
            }

        });
    }

    /**
     * onSuccess tells the main activity only if it still exists, while onAnyResult closes the
     * progress dialog after success and failure alike.
     */
    private IServerResponseListener mSendFeedbackListener = new ServerResponseHandler(FeedbackSend.class) {

        @Override
        protected void onSuccess(Object result) {
            if (getGlobals().getMainActivity() != null) {
                getGlobals().getMainActivity().onFeedbackSend();
            }
        }

        @Override
        protected void onAnyResult(boolean success, Object result) {
            super.onAnyResult(success, result);

            // wait is assigned just before sendFeedback, so it is set whenever this handler
            // receives a reply to that call.
            wait.dismiss();
        }
    };

    private void hideSoftKeyboard() {
        InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard through whichever view in the activity currently has focus.
        imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Declares the onFeedbackSend callback; the success handler calls the method of that name on
     * the main activity.
     */
    public interface Listener {
        void onFeedbackSend();
    }
}
