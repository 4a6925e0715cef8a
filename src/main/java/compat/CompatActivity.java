package compat;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

/**
 * The AppCompatActivity base of the app's screens. NetworkTask casts every calling screen to it.
 */
public class CompatActivity extends AppCompatActivity {

    public void setToolbar(Toolbar toolbar) {
        setSupportActionBar(toolbar);
    }

    public ActionBar getCompatActionBar() {
        return getSupportActionBar();
    }
}
