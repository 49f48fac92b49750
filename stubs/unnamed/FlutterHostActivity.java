// Stand-in for the Flutter engine's host activity: the engine is not served by any registry here.
// Like the real host, it creates the engine in onCreate and hands it to configureFlutterEngine.
package unnamed;

import android.app.Activity;
import android.os.Bundle;

public class FlutterHostActivity extends Activity {
    public FlutterEngineConfig engine;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        engine = new FlutterEngineConfig();
        configureFlutterEngine(engine);
    }

    public void configureFlutterEngine(FlutterEngineConfig flutterEngine) {
    }
}
