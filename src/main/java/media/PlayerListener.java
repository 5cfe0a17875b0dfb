// media.PlayerListener is androidx.media3.common.Player.Listener under the first commit's name: it adds nothing to it.
package media;

import androidx.media3.common.Player;

public interface PlayerListener extends Player.Listener {
}
