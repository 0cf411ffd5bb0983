// J16: the create tab's "more" pages.
package com.fenmevia.belribex.create;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenmevia.belribex.MoreBackgroundActivity;
import com.fenmevia.belribex.MoreTmpActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.ResourceIds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class MoreListsTest {
    private static int listed(Activity activity, int expected) throws Exception {
        RecyclerView list = activity.findViewById(ResourceIds.ViewIds.recyclerView);
        for (int i = 0; i < 300 && list.getAdapter().getItemCount() != expected; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return list.getAdapter().getItemCount();
    }

    @Test
    public void moreTemplatesAndMoreBackgroundsListTheServersOnes() throws Exception {
        System.setProperty("belribex.server", server.StandInServer.start());
        // seed.json: two templates, one background category
        assertEquals(2, listed(Robolectric.buildActivity(MoreTmpActivity.class).setup().get(), 2));
        Activity backgrounds = Robolectric.buildActivity(MoreBackgroundActivity.class).setup().get();
        assertEquals(1, listed(backgrounds, 1));
        // the toolbar sits above the list, and a category row shows its background tiles
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView list = backgrounds.findViewById(ResourceIds.ViewIds.recyclerView);
        assertTrue(backgrounds.findViewById(ResourceIds.ViewIds.layoutToolBar).getBottom() <= list.getTop() + ((View) list.getParent()).getTop());
        RecyclerView tiles = list.getChildAt(0).findViewById(R.id.vi);
        assertTrue(tiles.getChildAt(0).getWidth() > 1 && tiles.getChildAt(0).getHeight() > 1);
    }
}
