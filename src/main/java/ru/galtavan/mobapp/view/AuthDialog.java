/*
 * Shows a list dialog of three fixed choices plus a cancel button and reports which row was
 * tapped. Selecting a row dismisses the dialog first, then passes the row position to the
 * listener.
 */
package ru.galtavan.mobapp.view;

import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.avast.android.dialogs.core.BaseDialogFragment;

import ru.galtavan.mobapp.R;

public class AuthDialog extends BaseDialogFragment {

    public static String TAG = "AuthDialog";
    private AuthTypeSelectListener mListener;

    public interface AuthTypeSelectListener {
        public void onSelect(int id);
    }

    /**
     * The listener is kept only in a field, so it is null after recreation and a tap then only
     * dismisses.
     */
    public static void show(FragmentManager manager, AuthTypeSelectListener listener) {
        AuthDialog dialog = new AuthDialog();
        dialog.mListener = listener;
        dialog.show(manager, TAG);
    }

    @Override
    protected Builder build(Builder builder) {

        // The array order defines the ids passed to onSelect: 0 for the first entry, 1 for the
        // second and 2 for the third.
        String [] authTypes = new String[] {
                "Купить без регистрации",
                "Войти",
                "Зарегистрироваться"};

        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this.getActivity(), android.R.layout.simple_list_item_1, authTypes);
        builder.setItems(adapter, 1, new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Dismiss is requested before the callback, so the listener runs after the dialog
                // has been told to close.
                dismiss();
                if (mListener != null) {
                    mListener.onSelect(i);
                }
            }
        });

        // Cancel only dismisses; the listener is not called.
        builder.setNegativeButton(this.getActivity().getResources().getString(R.string.cancel), new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return builder;
    }

}
