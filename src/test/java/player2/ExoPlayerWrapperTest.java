/*
 * Checks, by reflection on the static mapErrorCode of ExoPlayerWrapper, that each public
 * ERROR_CODE_ constant of PlaybackException maps to the ErrorCode named PLAYER_ plus the rest of
 * the constant's name.
 */
package player2;

import static org.junit.Assert.assertEquals;

import androidx.media3.common.PlaybackException;
import evrivik.session.ErrorCode;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import org.junit.Test;

public class ExoPlayerWrapperTest {
    @Test
    public void eachMedia3ErrorCodeMapsToItsPlayerCode() throws Exception {
        Method map = ExoPlayerWrapper.class.getDeclaredMethod("mapErrorCode", int.class);
        map.setAccessible(true);
        int mapped = 0;
        for (Field field : PlaybackException.class.getFields()) {
            if (field.getName().startsWith("ERROR_CODE_")) {
                ErrorCode code = (ErrorCode) map.invoke(null, field.getInt(null));
                // For example, ERROR_CODE_TIMEOUT (1003) must come back as PLAYER_TIMEOUT.
                assertEquals("PLAYER_" + field.getName().substring("ERROR_CODE_".length()), code.name());
                mapped++;
            }
        }
        // The count of 34 fails the test if a constant is added or dropped, even when each one
        // maps.
        assertEquals(34, mapped);
        // An unknown code such as -1 falls back to PLAYER_UNMAPPED_ERROR.
        assertEquals(ErrorCode.PLAYER_UNMAPPED_ERROR, map.invoke(null, -1));
    }
}
