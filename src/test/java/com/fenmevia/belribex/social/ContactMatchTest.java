package com.fenmevia.belribex.social;

import static com.fenmevia.belribex.social.SocialTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.fenmevia.belribex.ContactActivity;
import com.fenmevia.belribex.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** J13 find friends from contacts: a number of a seeded user shows that user; another number gets an invite. */
@RunWith(RobolectricTestRunner.class)
public class ContactMatchTest {
    /** The phone book: Mia's number as a phone may hold it, and a number no user has. */
    public static class PhoneBook extends ContentProvider {
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{"+86 138-0000-0001", "Mia Wang"});
            cursor.addRow(new Object[]{"13912345678", "Tom"});
            return cursor;
        }
        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void contactsAreMatchedToUsers() throws Exception {
        ActivityController<ContactActivity> controller = openContacts();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());

        assertEquals("Mia Wang", text(list.getChildAt(0), R.id.a2w));
        assertEquals("Mia", text(list.getChildAt(0), R.id.a5i)); // the seeded user 13800000001
        assertEquals(View.INVISIBLE, list.getChildAt(0).findViewById(R.id.a3t).getVisibility());
        assertEquals("Tom", text(list.getChildAt(1), R.id.a2w));
        assertEquals(View.GONE, list.getChildAt(1).findViewById(R.id.a5i).getVisibility());
        assertEquals(View.VISIBLE, list.getChildAt(1).findViewById(R.id.a3t).getVisibility()); // invite
        assertEquals("Invite", text(list.getChildAt(1), R.id.a3t));
        assertTrue(list.getChildAt(1).findViewById(R.id.a3t).getWidth() > 0);
        controller.pause().stop().destroy();
    }

    /** A recreated screen (after a rotation, say) lists the contacts again from the loader's kept result. */
    @Test
    public void contactsStayListedAfterARecreation() throws Exception {
        ActivityController<ContactActivity> controller = openContacts();
        RecyclerView first = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> first.getChildCount() == 2);
        controller.recreate();
        RecyclerView list = controller.get().findViewById(R.id.recyclerView);
        waitFor(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        assertEquals("Mia Wang", text(list.getChildAt(0), R.id.a2w));
        controller.pause().stop().destroy();
    }

    /** The contacts screen over the test's phone book, against the stand-in. */
    private static ActivityController<ContactActivity> openContacts() throws Exception {
        SocialTestSupport.startServer();
        Robolectric.buildContentProvider(PhoneBook.class).create(ContactsContract.AUTHORITY);
        return Robolectric.buildActivity(ContactActivity.class).setup();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
