/*
 * Password reminder screen: a tap on the button checks the email field, shows the loading frame
 * and asks the server to send a reminder for that address. On success a toast confirms it and the
 * fragment closes itself; on error the loading frame is hidden and the base handler reports the
 * problem.
 */
package ru.galtavan.mobapp.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import ru.galtavan.mobapp.R;
import ru.galtavan.mobapp.server.ServerOpResponse;
import ru.galtavan.mobapp.server.ServerResponseHandler;
import ru.galtavan.mobapp.view.UEditText;

public class RemindPasswordFragment extends UDataServiceFragment {

    private View mLoadingFrame;

    public static RemindPasswordFragment getInstance(String title) {
        RemindPasswordFragment f = new RemindPasswordFragment();
        f.setArguments(title, new Bundle());
        return f;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ViewGroup layout = (ViewGroup) inflater.inflate(R.layout.f_remind_password, container, false);

        mLoadingFrame = layout.findViewById(R.id.loading);

        Button button = (Button) layout.findViewById(R.id.button_remind);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UEditText email = (UEditText) layout.findViewById(R.id.input_mail);

                // Nothing is sent when the email fails validation.
                if (!email.isValid()) {
                    return;
                }

                mLoadingFrame.setVisibility(View.VISIBLE);

                getServer().doRemindPassword(email.getText().toString(), mRemindPasswordHandler);

            }
        });

        return layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
    }

    private ServerResponseHandler mRemindPasswordHandler = new ServerResponseHandler(ServerOpResponse.class) {
        @Override
        protected void onSuccess(Object response) {
            Toast.makeText(getActivity(), getString(R.string.remind_responce), Toast.LENGTH_SHORT).show();

            // The loading frame is left visible because the screen closes right after the toast.
            mFragmentHelper.closeCurrentFragment();
        }

        @Override
        protected void onErrorOrWrongData(boolean status, Object response) {
            // Hiding the frame lets the user correct the email and try again.
            mLoadingFrame.setVisibility(View.GONE);

            super.onErrorOrWrongData(status, response);
        }
    };

}
