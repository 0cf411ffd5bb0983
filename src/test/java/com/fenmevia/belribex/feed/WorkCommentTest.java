package com.fenmevia.belribex.feed;

import static com.fenmevia.belribex.feed.FeedTestSupport.signIn;
import static com.fenmevia.belribex.feed.FeedTestSupport.texts;
import static com.fenmevia.belribex.feed.FeedTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenmevia.belribex.DetailTab;
import com.fenmevia.belribex.LoginActivity;
import com.fenmevia.belribex.R;
import com.fenmevia.belribex.SearchMentionActivity;
import com.fenmevia.belribex.SingleWorkActivity;
import com.fenmevia.belribex.WorkDetailActivity;
import com.fenmevia.belribex.adapter.CommentAdapter;
import com.fenmevia.belribex.entity.ApiResult;
import com.fenmevia.belribex.edit.PhotoEditActivity;
import com.fenmevia.belribex.entity.CommentResult;
import com.fenmevia.belribex.entity.MediaItem;
import com.fenmevia.belribex.fragment.CommentFragment;
import com.fenmevia.belribex.fragment.ForkFragment;
import com.fenmevia.belribex.fragment.UserListFragment;
import com.fenmevia.belribex.fragment.WorkLikeFragment;
import com.fenmevia.belribex.net.ResponseConverter;
import com.fenmevia.belribex.util.ApiRequests;
import com.fenmevia.belribex.util.UserSession;
import com.lzy.okgo.model.Response;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/** J7: a comment sent from a work's detail appears in its comment list; signed out, sending asks for a login. */
@RunWith(RobolectricTestRunner.class)
public class WorkCommentTest {
    @BeforeClass
    public static void startServer() throws Exception {
        FeedTestSupport.startServer();
    }

    /** The work's detail on its comments tab, opened as the feed opens it. */
    static CommentFragment openComments(String tid) throws Exception {
        return openTab(tid, DetailTab.defaultTab(), CommentFragment.class);
    }

    /** The work's detail on that tab, opened as the feed opens it; the tab's page. */
    private static <F extends Fragment> F openTab(String tid, int tab, Class<F> type) throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        WorkDetailActivity.Launcher.start(feed, tid, tab == DetailTab.changeImageTab(), tab, false);
        Intent intent = shadowOf(feed).getNextStartedActivity();
        WorkDetailActivity detail = Robolectric.buildActivity(WorkDetailActivity.class, intent).setup().get();
        AtomicReference<F> page = new AtomicReference<>();
        waitFor(() -> { // the pager makes its pages on its first layout
            for (Fragment f : detail.getSupportFragmentManager().getFragments()) {
                if (type.isInstance(f) && f.getView() != null) page.set(type.cast(f));
            }
            return page.get() != null;
        });
        if (page.get() == null) throw new AssertionError("no page " + type.getSimpleName());
        return page.get();
    }

    /** Its author deletes her fork by a long press; the fork button downloads the work's template into the template cache, then opens the editor on it as a fork of that work. */
    @Test
    public void theForkButtonOpensTheEditorOnTheDownloadedTemplate() throws Exception {
        signIn(RuntimeEnvironment.getApplication(), "13800000001", "secret01");
        ForkFragment forks = openTab("20002", DetailTab.changeImageTab(), ForkFragment.class);
        RecyclerView list = forks.requireView().findViewById(R.id.rv_fork);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null); // the work's forks, with its template, have arrived
        list.findViewHolderForAdapterPosition(0).itemView.performLongClick(); // Mia's seeded fork
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 0);
        assertEquals(0, list.getAdapter().getItemCount());
        Activity detail = forks.requireActivity();
        forks.requireView().findViewById(R.id.iv_fork).performClick();
        AtomicReference<Intent> editor = new AtomicReference<>();
        waitFor(() -> editor.updateAndGet(i -> i != null ? i : shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(PhotoEditActivity.class.getName(), editor.get().getComponent().getClassName());
        MediaItem fork = editor.get().getParcelableExtra("data");
        assertEquals("20002", fork.getTid());
        assertTrue(fork.getZipPath(), new File(fork.getZipPath()).length() > 0);
    }

    static void send(CommentFragment comments, String text) {
        EditText input = comments.requireView().findViewById(R.id.edtComment);
        input.setText(text);
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    @Test
    public void aPostedCommentAppearsInTheList() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000002", "secret02");
        CommentFragment comments = openComments("20001");
        CommentAdapter adapter = (CommentAdapter) ((RecyclerView) comments.requireView().findViewById(R.id.recyclerView)).getAdapter();
        send(comments, "  ");
        assertEquals("Please enter some text", ShadowToast.getTextOfLatestToast()); // a blank comment is not sent
        send(comments, "Lovely colours");
        waitFor(() -> !adapter.getItems().isEmpty());
        CommentResult.CommentBean posted = adapter.getItems().get(0);
        assertEquals("Lovely colours", posted.getContent());
        assertEquals("Leo", posted.getNickName());
        View detail = comments.requireActivity().findViewById(R.id.tabLayout);
        assertTrue(texts(detail).toString(), texts(detail).contains("1 Comments")); // the tab counts it
        assertEquals("Mia", ((TextView) comments.requireView().findViewById(R.id.layoutAuthorInfo).findViewById(R.id.a48)).getText().toString()); // the work's author heads the list

        RecyclerView list = comments.requireView().findViewById(R.id.recyclerView);
        waitFor(() -> list.findViewHolderForAdapterPosition(0) != null);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.a88).performClick(); // like the comment
        assertEquals("1", adapter.getItems().get(0).getLikeCount());
        waitFor(() -> commentOnServer(context, "work/20001/comment/text").isLike() == 1);
        assertEquals("1", commentOnServer(context, "work/20001/comment/text").getLikeCount());
    }

    /** A tap on a comment replies to its author; a name picked with the @ button goes into the next comment. Rows and input bar share the screen. */
    @Test
    public void aReplyAndAMentionArePosted() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        signIn(context, "13800000002", "secret02");
        CommentFragment comments = openComments("20003");
        RecyclerView list = comments.requireView().findViewById(R.id.recyclerView);
        CommentAdapter adapter = (CommentAdapter) list.getAdapter();
        send(comments, "Cute cat");
        waitFor(() -> list.getChildCount() == 1);
        list.getChildAt(0).findViewById(R.id.a2t).performClick();
        send(comments, "Thanks");
        waitFor(() -> list.getChildCount() == 2);
        assertEquals("Leo", adapter.getItems().get(1).getFuNickName());
        assertTrue(list.getChildAt(0).getHeight() < list.getHeight()); // a row is not the whole list high
        assertTrue(comments.requireView().findViewById(R.id.edtComment).isShown());

        comments.requireView().findViewById(R.id.ivMention).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(comments.requireActivity()).getNextStartedActivityForResult();
        SearchMentionActivity mention = Robolectric.buildActivity(SearchMentionActivity.class, picker.intent).setup().get();
        EditText name = mention.findViewById(R.id.edtSearch);
        name.setText("Mia");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        RecyclerView users = mention.findViewById(R.id.recyclerView);
        waitFor(() -> users.getChildCount() == 1);
        users.getChildAt(0).performClick();
        shadowOf(comments.requireActivity()).receiveResult(picker.intent, shadowOf(mention).getResultCode(), shadowOf(mention).getResultIntent());
        EditText input = comments.requireView().findViewById(R.id.edtComment);
        assertEquals(" @Mia ", input.getText().toString());
        input.onEditorAction(EditorInfo.IME_ACTION_SEND);
        waitFor(() -> adapter.getItemCount() == 3);
        assertEquals(" @Mia ", adapter.getItems().get(2).getContent());
    }

    /** A work opened on its own (from a link, a notice, the timeline) is titled by its author and has a back control that closes it. */
    @Test
    public void aSingleWorkShowsItsAuthorAndGoesBack() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        SingleWorkActivity.start(feed, "20001", WorkLikeFragment.feedTypeForTid());
        SingleWorkActivity single = Robolectric.buildActivity(SingleWorkActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        TextView title = single.findViewById(R.id.a23);
        waitFor(() -> title.getText().length() > 0);
        assertEquals("Mia", title.getText().toString());
        ImageView back = single.findViewById(R.id.ky);
        assertTrue(back.getDrawable() != null && back.isShown());
        back.performClick();
        assertTrue(single.isFinishing());
    }

    /** A single work, pulled down and then taken off the screen before the stand-in answers, leaves its screen running. */
    @Test
    public void aSingleWorkTakenOffBeforeItsAnswerLeavesTheScreenRunning() throws Exception {
        Activity feed = Robolectric.buildActivity(Activity.class).setup().get();
        SingleWorkActivity.start(feed, "20001", WorkLikeFragment.feedTypeForTid());
        SingleWorkActivity single = Robolectric.buildActivity(SingleWorkActivity.class, shadowOf(feed).getNextStartedActivity()).setup().get();
        TextView title = single.findViewById(R.id.a23);
        waitFor(() -> title.getText().length() > 0); // its first answer came
        WorkLikeFragment work = (WorkLikeFragment) single.getSupportFragmentManager().findFragmentByTag(WorkLikeFragment.class.getName());
        AtomicInteger answers = new AtomicInteger();
        WorkLikeFragment.NicknameCallback shown = work.getListener();
        work.setListener(nickname -> { shown.onNicknameLoaded(nickname); answers.incrementAndGet(); });
        pullDownThenTakeOff(work, answers);
        assertEquals(1, answers.get());
        assertFalse(single.isFinishing());
    }

    /** The likes page, pulled down and then taken off the screen before the stand-in answers, leaves the detail running with its count. */
    @Test
    public void aLikesPageTakenOffBeforeItsAnswerLeavesTheDetailRunning() throws Exception {
        UserListFragment likes = openTab("20001", DetailTab.likeTab(), UserListFragment.class);
        View tabs = likes.requireActivity().findViewById(R.id.tabLayout);
        waitFor(() -> texts(tabs).get(0).matches("\\d+ Likes")); // its first page came, with the count
        AtomicInteger answers = new AtomicInteger();
        UserListFragment.LikeCountListener shown = likes.getLikeListener();
        likes.setLikeListener(count -> { shown.onLikeCount(count); answers.incrementAndGet(); });
        pullDownThenTakeOff(likes, answers);
        assertEquals(1, answers.get());
        assertFalse(likes.requireActivity().isFinishing());
    }

    /** Pulls the fragment's list down, takes the fragment off its screen before the stand-in answers, and waits for that answer. */
    private static void pullDownThenTakeOff(Fragment fragment, AtomicInteger answers) throws Exception {
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(fragment.getView().findViewById(R.id.refreshLayout))).onRefresh();
        fragment.requireFragmentManager().beginTransaction().detach(fragment).commitNow();
        waitFor(() -> answers.get() == 1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The first comment as the stand-in lists it now under that path (a work's or a sticker's comments). */
    static CommentResult.CommentBean commentOnServer(Context context, String path) throws Exception {
        AtomicReference<CommentResult> answer = new AtomicReference<>();
        ApiRequests.newGetRequest(context, path)
                .execute(new ResponseConverter<ApiResult<CommentResult>>(ApiResult.class) {
                    @Override public void handleResponse(Response<ApiResult<CommentResult>> response) { answer.set(response.body().getData()); }
                });
        waitFor(() -> answer.get() != null);
        return answer.get().getList().get(0);
    }

    @Test
    public void signedOutSendingOpensTheLogin() throws Exception {
        UserSession.clearLoginInfo();
        CommentFragment comments = openComments("20002");
        send(comments, "Hello");
        Intent next = shadowOf(comments.requireActivity()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(((CommentAdapter) ((RecyclerView) comments.requireView().findViewById(R.id.recyclerView)).getAdapter()).getItems().isEmpty());
    }
}
