package game.kemco.activation;

import android.app.Activity;

/**
 * The host game's main activity, named by the manifest's PlayMainActivity meta-data.
 */
public class ExampleGameActivity extends Activity {
}
