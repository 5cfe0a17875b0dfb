// b.BaseActivity is androidx.activity.ComponentActivity under the first commit's name: it adds nothing to it.
package b;

import androidx.activity.ComponentActivity;

public class BaseActivity extends ComponentActivity {
}
