/*
 * Login screen built as a two-page ViewPager. Page 0 shows the about view and page 1 shows the
 * login form, which opens first. Enter runs LoginAsyncTask with the typed username and password
 * behind a cancellable progress dialog. On success it opens MainTabActivity and finishes; on a
 * login error it only closes the dialog, so the form stays open. Registration and the logo each
 * open a web page in the browser.
 */
package ru.velmevik.android.view;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import ru.velmevik.android.R;
import ru.velmevik.android.api.RJHostsFactory;
import ru.velmevik.android.view.async.LoginAsyncTask;

public class LoginGroupActivity extends AbstractRJActivity implements View.OnClickListener {
    private ViewPager viewPager;
    private View loginView;
    private View aboutProgramView;
    private EditText loginEdit;
    private EditText passwordEdit;
    private Button loginBtn;
    private Button regBtn;
    private ImageView logoView;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_group);
        logoView = (ImageView) findViewById(R.id.mojo_logo);
        // The logo opens a fixed web page in an external browser.
        logoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.developer.example/"));
                startActivity(browserIntent);
            }
        });
        initUI();
    }

    private void initUI() {
        viewPager = (ViewPager) findViewById(R.id.activity_login_view_pager);
        // Both pages are inflated once, with no parent, and kept for the adapter to reuse. The
        // form's widgets are looked up on loginView, because the view is not attached to the
        // activity yet.
        loginView = LayoutInflater.from(getContext()).inflate(R.layout.view_login, null);
        aboutProgramView = LayoutInflater.from(getContext()).inflate(R.layout.view_about_login, null);
        viewPager.setAdapter(new LoginViewAdapter());
        // Starts on the login page; the about page sits before it.
        viewPager.setCurrentItem(1);
        loginEdit = (EditText) loginView.findViewById(R.id.login_username_edit);
        passwordEdit = (EditText) loginView.findViewById(R.id.login_password_edit);
        loginBtn = (Button) loginView.findViewById(R.id.login_enter_btn);
        regBtn = (Button) loginView.findViewById(R.id.login_reg_btn);
        loginBtn.setOnClickListener(this);
        regBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.login_enter_btn:
                login();
                break;
            case R.id.login_reg_btn:
                startRegistration();
                break;
        }
    }

    private void startRegistration() {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Registration is not done in the app: the web server address from RJHostsFactory is
        // opened in a browser.
        intent.setData(Uri.parse(RJHostsFactory.getWebServer()));
        startActivity(intent);
    }

    private void login() {
        final LoginAsyncTask loginAsyncTask = new LoginAsyncTask(getContext(), getClient());
        progressDialog = ProgressDialog.show(getContext(), "",
                getContext().getString(R.string.auth_progress), true, true);
        // The dialog is cancelable, so closing it, for example with back, calls cancel(false) on
        // the task. That does not interrupt a request already running.
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                loginAsyncTask.cancel(false);
            }
        });
        loginAsyncTask.setOnPostExecuteListener(new LoginAsyncTask.OnPostExecuteListener() {
            @Override
            public void onPostExecute() {
                // Closes the dialog before leaving, so it is not left attached to the finishing
                // activity.
                progressDialog.dismiss();
                startActivity(new Intent(getContext(), MainTabActivity.class));
                finish();
            }
        });
        loginAsyncTask.setOnLoginErrorListener(new LoginAsyncTask.OnLoginErrorListener() {
            @Override
            public void onLoginError() {
                progressDialog.dismiss();
            }
        });
        // The credentials are passed as execute parameters in the order username, password.
        loginAsyncTask.execute(loginEdit.getText().toString(), passwordEdit.getText().toString());
    }

    /**
     * Serves the two prebuilt views instead of creating new ones. instantiateItem attaches the
     * stored view and destroyItem detaches it, so the same instances come back each time.
     * saveState returns null, so the adapter keeps no state of its own.
     */
    public class LoginViewAdapter extends PagerAdapter {
        private static final int VIEW_COUNT = 2;

        @Override
        public int getCount() {
            return VIEW_COUNT;
        }

        @Override
        public void startUpdate(View view) { }

        @Override
        public Object instantiateItem(View collection, int position) {
            View addedView = null;
            switch (position) {
                case 0:
                    // getCount is 2, so only positions 0 and 1 are requested.
                    addedView = aboutProgramView;
                    break;
                case 1:
                    addedView = loginView;
                    break;
            }
            ((ViewPager) collection).addView(addedView);
            return addedView;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public void finishUpdate(View view) { }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The item object is the view itself, so identity comparison is enough.
            return view == object;
        }

        @Override
        public Parcelable saveState() {
            return null;
        }

        @Override
        public void restoreState(Parcelable state, ClassLoader loader) { }
    }
}
