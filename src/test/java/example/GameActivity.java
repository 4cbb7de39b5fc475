package example;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

/**
 * The game's own activity, opened by SplashActivity through welvolor_config.json's gameActivity.
 */
public class GameActivity extends Activity {
    TextView log;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        log = new TextView(this);
        log.setText("游戏已启动");
        setContentView(log);
    }
}
