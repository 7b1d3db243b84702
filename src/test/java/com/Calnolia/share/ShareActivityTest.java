/*
 * Checks that a SEND intent resolves to ShareActivity and that it loads CalnoliaShare with props
 * built from the shared content and the build. share runs the full setup lifecycle before the
 * activity is read. An image send adds share_file and share_type to the build keys, while a text
 * send gets exactly the three build keys.
 */
package com.Calnolia.share;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.Calnolia.BuildConfig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Set;

import static org.junit.Assert.*;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

    private static ShareActivity share(Intent intent) {
        return Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
    }

    @Test
    public void sharedImageIsHandedToCalnoliaShare() {
        Uri image = Uri.parse("content://media/external/images/7");
        Intent send = new Intent(Intent.ACTION_SEND).setType("image/png")
                .putExtra(Intent.EXTRA_STREAM, image);
        // Resolution goes through the manifest, so this checks the intent filter as well as the
        // activity.
        assertEquals(ShareActivity.class.getName(), RuntimeEnvironment.getApplication()
                .getPackageManager().resolveActivity(send, 0).activityInfo.name);

        ShareActivity activity = share(send);
        assertEquals("CalnoliaShare", activity.getLoadedComponent());
        Bundle props = activity.getLoadedProps();
        assertEquals(image.toString(), props.getString("share_file"));
        assertEquals("image", props.getString("share_type"));
        assertArrayEquals(BuildConfig.tenant, props.getStringArray("tenant"));
        assertEquals("calnolia", props.getString("project"));
        assertEquals("NCI Mobile", props.getString("appname"));
    }

    @Test
    public void otherSharesGetBuildPropsAlone() {
        Intent text = new Intent(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "hello");
        // Set.of equality means exactly these three keys: a text send adds no share_file or
        // share_type.
        assertEquals(Set.of("tenant", "project", "appname"), share(text).getLoadedProps().keySet());
    }
}
