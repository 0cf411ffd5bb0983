package com.fenmevia.belribex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.fenmevia.belribex.adapter.TopicAdapter2;
import com.fenmevia.belribex.entity.Topic;
import com.lzy.okgo.OkGo;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** J10 topic picker: a keyword search lists the seeded topics whose names match it. */
@RunWith(RobolectricTestRunner.class)
public class SearchTopicActivityTest {
    @BeforeClass
    public static void startServer() throws Exception {
        System.setProperty(OkGo.SERVER_PROPERTY, server.StandInServer.start());
    }

    @Test
    public void keywordSearchListsTheMatchingTopics() throws Exception {
        SearchTopicActivity picker = Robolectric.buildActivity(SearchTopicActivity.class).setup().get();
        TopicAdapter2 adapter = (TopicAdapter2) ((RecyclerView) picker.findViewById(R.id.recyclerView)).getAdapter();
        awaitChange(adapter, 0); // the recommended topics first, under their title
        int recommended = adapter.getItemCount();
        RecyclerView list = picker.findViewById(R.id.recyclerView);
        for (int i = 0; i < 100 && list.getChildCount() < recommended; i++) shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(16));
        assertEquals("Recommended topics", ((TextView) list.getChildAt(0).findViewById(R.id.a47)).getText().toString());
        assertEquals("Summer", ((TextView) list.getChildAt(1).findViewById(R.id.a47)).getText().toString());

        EditText search = picker.findViewById(R.id.edtSearch);
        search.setText("cat");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        awaitChange(adapter, recommended);
        int matches = 0;
        for (Topic topic : adapter.getItems()) {
            if (topic.isTitle()) continue;
            assertTrue(topic.getTopicName(), topic.getTopicName().toLowerCase().contains("cat"));
            matches++;
        }
        assertTrue(matches > 0);
        assertTrue(adapter.getItemCount() < recommended);
    }

    /** Idles the main looper (bounded) until the list no longer has the given size. */
    private static void awaitChange(TopicAdapter2 adapter, int size) throws Exception {
        for (int i = 0; i < 500 && adapter.getItemCount() == size; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
