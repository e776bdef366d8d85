/*
 * Provides the shared base screen: it swaps the action bar for an inflated custom header, hooks
 * its three buttons to this activity's click handler, and records the app's private files
 * directory for subclasses. Subclasses call super.onCreate first, then their own setContentView,
 * and override onClick to react to the header ids; showSavedToast gives them a centered "Saved"
 * toast.
 */
package com.seldetra.pokememe;

import android.app.ActionBar;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.Toolbar;

import java.io.File;

/*
    Parent Activity for all functional screens
 */

public class PokeActivity extends BaseActivity implements View.OnClickListener{

    /**
     * Assigned only in onCreate, so subclasses may touch them only after super.onCreate returns.
     */
    protected ImageButton headerBackButton;
    protected ImageButton headerLogoButton;
    protected ImageButton headerNextButton;

    protected View bottomBar;
    protected ImageButton cropTab;
    protected ImageButton filterTab;
    protected ImageButton frameTab;
    protected ImageButton captionTab;
    protected ImageButton profileCaptionTab;
    protected ImageButton saveTab;

    protected ImageView editImageView;

    protected File applicationDirectory;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        Log.d(getClass().getName(), "onCreate");

        //app directory
        applicationDirectory = this.getApplicationContext().getFilesDir();

        // Needs a theme that has an action bar; getActionBar returns null otherwise and the next
        // calls would throw.
        ActionBar mActionBar = getActionBar();

        mActionBar.setDisplayShowHomeEnabled(false);
        mActionBar.setDisplayShowTitleEnabled(false);

        // Inflated with no parent; setCustomView attaches it, so the header ids become findable
        // through the window before any content view exists.
        View customHeader = LayoutInflater.from(PokeActivity.this).inflate(R.layout.header_bar, null);
        mActionBar.setDisplayShowCustomEnabled(true);
        mActionBar.setCustomView(customHeader);

        //full-width content inset for lollipop devices
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            ViewParent parent = customHeader.getParent();

            // On newer platforms the action bar is a Toolbar whose default start inset would leave
            // a gap at the left edge of the header.
            if (parent instanceof Toolbar) {

                Toolbar toolbar = (Toolbar) parent;
                toolbar.setContentInsetsAbsolute(0, 0);

            }

        }

        //Header bar buttons
        headerBackButton = (ImageButton) findViewById(R.id.leftButton);
        headerBackButton.setOnClickListener(this);

        headerLogoButton = (ImageButton) findViewById(R.id.centerButton);
        headerLogoButton.setOnClickListener(this);

        headerNextButton = (ImageButton) findViewById(R.id.rightButton);
        headerNextButton.setOnClickListener(this);

    }

    /**
     * Does nothing by default, so header clicks are ignored unless a subclass overrides this.
     */
    @Override
    public void onClick(View view) { }

    public void showSavedToast(){

        LayoutInflater inflater = getLayoutInflater();
        // If the root id is not in the current view tree the root is null and the toast view is
        // inflated unattached.
        View layout = inflater.inflate(R.layout.toast_saved,
                (ViewGroup) findViewById(R.id.toast_saved_layout));

        TextView text = (TextView) layout.findViewById(R.id.text);
        text.setText(getResources().getText(R.string.Saved));

        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();

    }

}
