package fr.gardalia.enferdelaligue_1;

import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

/**
 * Login form that only binds its fields and adjusts focus handling.
 */
public class FragmentLogin extends Fragment
{
    EditText        editTextLoginEmail              = null;
    EditText        editTextLoginPassword           = null;
    TextView        textview_forgotten_password     = null;


    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        Log.v("TEST", "FragmentLogin instance appeared !");
        return inflater.inflate(R.layout.fragment_login, container, false);
    }


    public void onViewCreated(View vue, Bundle savedInstanceState)
    {
        editTextLoginEmail               = getView().findViewById(R.id.textfield_login_email);
        editTextLoginPassword            = getView().findViewById(R.id.textfield_login_password);
        textview_forgotten_password      = getView().findViewById(R.id.textview_forgotten_password);


        // Label text is the string resource with "?" appended, read through MainActivity's static
        // context.
        textview_forgotten_password.setText(MainActivity.getContext().getResources().getString(R.string.Password_forgotten) + "?");



        // EditText : request focus again shortly after gaining it
        editTextLoginEmail.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                // Focus is requested again 300 ms after it is gained. If focus moves elsewhere
                // within that window, it is pulled back to this field, unless the user has moved
                // it to the password field. The Handler binds to the UI thread where this callback
                // runs.
                if(hasFocus)
                {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(!editTextLoginPassword.hasFocus()) {
                                editTextLoginEmail.requestFocus();
                            }
                        }
                    }, 300);
                }
            }
        });

        // Same delayed re-request of focus as the email field, with the same 300 ms delay; it
        // leaves focus that the user has moved to the email field there.
        editTextLoginPassword.setOnFocusChangeListener(new View.OnFocusChangeListener()
        {
            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if(hasFocus)
                {
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if(!editTextLoginEmail.hasFocus()) {
                                editTextLoginPassword.requestFocus();
                            }
                        }
                    }, 300);
                }
            }
        });

    }
}
