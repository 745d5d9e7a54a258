/*
 * Covers the comments tab of FullRecipeActivity against the recipe server. It checks threaded
 * display, the sign-in prompt that guards posting, a new user's full walk-through, and attaching a
 * picture from the gallery or the camera. Recipes are opened by id with openRecipe or through the
 * catalog, and showComments then selects the third tab. Server state is read through
 * SERVER.comments, and rows come from row(), which binds fresh view holders instead of depending
 * on what the RecyclerView has laid out. The picture tests hand the PNG bytes to the content
 * resolver or write them to the camera's output file, then download the upload and compare bytes.
 */
package com.stfalcon.cookorama;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.stfalcon.cookorama.ui.activity.FullRecipeActivity;
import com.stfalcon.cookorama.ui.activity.ReplyCommentActivity;
import com.stfalcon.cookorama.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import static com.stfalcon.cookorama.AccountsTest.click;
import static com.stfalcon.cookorama.AccountsTest.fill;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comment thread of a recipe, posting, a photo, a reply. */
public class CommentsTest extends AppTest {

    /** A 1x1 PNG. */
    private static final byte[] PNG = {-119, 80, 78, 71, 13, 10, 26, 10, 0, 0, 0, 13, 73, 72, 68, 82, 0, 0, 0, 1,
            0, 0, 0, 1, 8, 6, 0, 0, 0, 31, 21, -60, -119, 0, 0, 0, 13, 73, 68, 65, 84, 120, -38, 99, -8, -49, -64,
            -16, 31, 0, 5, 0, 1, -1, -119, -103, 61, 29, 0, 0, 0, 0, 73, 69, 78, 68, -82, 66, 96, -126};

    @Test
    public void theListShowsRepliesUnderTheirParentsAndSignedOutReplyAsksToSignIn() {
        // Recipe 101 already has comments on the server; its first two rows are a parent and a
        // reply to it.
        FullRecipeActivity recipe = openRecipe(101);
        RecyclerView list = comments(recipe);
        waitUntil(() -> list.getAdapter().getItemCount() >= 2);
        View parent = row(list, 0);
        View reply = row(list, 1);
        assertEquals("baker", text(parent, R.id.tv_user_login));
        assertEquals("Baked it yesterday, the whole family liked it!", text(parent, R.id.tv_comment_text));
        assertEquals("cook", text(reply, R.id.tv_user_login));
        assertEquals("Thank you! Try it with cherries too.", text(reply, R.id.tv_comment_text));
        // Only the shape is checked: a two-digit day, a word for the month, a four-digit year,
        // then hh:mm.
        assertTrue(text(reply, R.id.tv_date).matches("\\d\\d \\S+ \\d{4}, \\d\\d:\\d\\d"));
        // A reply is marked by a larger left padding than its parent's.
        assertTrue(reply.getPaddingLeft() > parent.getPaddingLeft());

        // While signed out, reply starts no activity; instead a dialog holding a subject view
        // appears, the prompt to sign in.
        reply.findViewById(R.id.tv_reply).performClick();
        assertNull(shadowOf(recipe).getNextStartedActivity());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subject));
    }

    @Test
    public void postingNeedsTextAndSignIn() {
        FullRecipeActivity recipe = openRecipe(103);
        View send = recipe.findViewById(R.id.btn_send_comment);
        EditText field = (EditText) recipe.findViewById(R.id.et_comment);
        // The send button stays disabled until the field holds text.
        assertFalse(send.isEnabled());
        field.setText("Tasty");
        assertTrue(send.isEnabled());

        // Focusing the field while signed out brings up the sign-in prompt and the field loses
        // focus.
        field.requestFocus();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subject));
        assertFalse(field.hasFocus());
        // Clearing the recorded dialogs ensures that the dialog found after the click is a new one
        // from the send button, not the earlier focus prompt.
        ShadowDialog.reset();
        int before = SERVER.comments(103).size();
        send.performClick();
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.subject));
        settle(300);
        // After the settle, the server's count for 103 is unchanged, so nothing was sent.
        assertEquals(before, SERVER.comments(103).size());
    }

    /** The job's walk-through: a new user registers, signs in, comments, adds a picture and replies. */
    @Test
    public void aNewUserCommentsAddsAPictureAndReplies() throws Exception {
        // Category 3 and recipe 301 are reached through the catalog, so the recipe id arrives
        // through MainActivity's intent and is read back from its extra.
        FullRecipeActivity recipe = showComments(openRecipeFromCatalog(startMain(), 3, 301));
        int recipeId = recipe.getIntent().getIntExtra(FullRecipeActivity.RECIPE_ID_EXTRA, 0);
        RecyclerView list = comments(recipe);
        EditText field = (EditText) recipe.findViewById(R.id.et_comment);

        field.requestFocus();
        // From the sign-in prompt, the register button opens the registration dialog.
        Dialog register = AccountsTest.open(ShadowDialog.getLatestDialog(), R.id.btn_register);
        String login = AccountsTest.uniqueLogin();
        fill(register, login, login + "@example.com", "secret9");
        click(register, R.id.btn_register);
        waitUntil(() -> register.findViewById(R.id.tv_confirm_email).getVisibility() == View.VISIBLE);
        // The second click on the same button is the OK that closes the dialog once the confirm
        // text is shown.
        click(register, R.id.btn_register);

        field.requestFocus();
        // Focusing again shows the prompt once more, and this time its sign-in button leads to the
        // sign-in dialog.
        AccountsTest.signIn(AccountsTest.open(ShadowDialog.getLatestDialog(), R.id.btn_sign_in), login, "secret9");
        assertTrue(PreferencesManager.isAuthorizated());

        int before = list.getAdapter().getItemCount();
        field.setText("Tasty");
        recipe.findViewById(R.id.btn_send_comment).performClick();
        // The new comment is appended, so its row sits at index before.
        waitUntil(() -> list.getAdapter().getItemCount() == before + 1);
        View tasty = row(list, before);
        assertEquals(login, text(tasty, R.id.tv_user_login));
        assertEquals("Tasty", text(tasty, R.id.tv_comment_text));

        // The storage permissions are granted in advance, so the gallery pick needs no permission
        // request, unlike the camera test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recipe.findViewById(R.id.btn_attachment).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_pick);
        // The pick goes out as an ACTION_GET_CONTENT request for a result; the test answers as a
        // gallery would, with a content URI whose stream yields the PNG bytes.
        ShadowActivity.IntentForResult gallery = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        Uri picked = Uri.parse("content://media/external/images/media/7");
        shadowOf(recipe.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(PNG));
        shadowOf(recipe).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(picked));
        // The picture is posted as a second new comment, so the list reaches before + 2.
        assertPostedWithThePicture(recipe, recipeId, before + 2);

        row(list, before).findViewById(R.id.tv_reply).performClick();
        // Signed in, reply starts ReplyCommentActivity for a result; the test builds that activity
        // from the same intent.
        Intent replyIntent = shadowOf(recipe).getNextStartedActivityForResult().intent;
        ReplyCommentActivity reply = Robolectric.buildActivity(ReplyCommentActivity.class, replyIntent).setup().get();
        assertEquals("Tasty", text(reply.getWindow().getDecorView(), R.id.tv_reply_text));
        assertEquals(login, text(reply.getWindow().getDecorView(), R.id.tv_reply_author));
        ((EditText) reply.findViewById(R.id.et_reply)).setText("Thanks");
        reply.findViewById(R.id.btn_reply_send).performClick();
        waitUntil(reply::isFinishing);
        // Only the reply screen's result code is handed back, with no data, after which the list
        // must reach three new rows.
        shadowOf(recipe).receiveResult(replyIntent, shadowOf(reply).getResultCode(), null);
        waitUntil(() -> list.getAdapter().getItemCount() == before + 3);
        assertNull(ShadowToast.getTextOfLatestToast());
        // the reply, posted last, is shown under "Tasty" and above the picture
        assertEquals("Tasty", text(row(list, before), R.id.tv_comment_text));
        View thanks = row(list, before + 1);
        assertEquals("Thanks", text(thanks, R.id.tv_comment_text));
        assertTrue(thanks.getPaddingLeft() > tasty.getPaddingLeft());
        // The picture comment has moved down to before + 2 and still holds exactly one image.
        assertEquals(1, ((ViewGroup) row(list, before + 2).findViewById(R.id.ll_comment_images)).getChildCount());
    }

    @Test
    public void aPhotoFromTheCameraIsUploadedAndPosted() throws Exception {
        // Signs in by storing a token fetched straight from the server, skipping the dialogs.
        PreferencesManager.setAccessToken(AccountsTest.signInThroughTheServer("cook", "secret1"));
        FullRecipeActivity recipe = openRecipe(312);
        RecyclerView list = comments(recipe);
        int before = SERVER.comments(312).size();
        // The list must first show exactly the server's comments, so before is the index the new
        // row will take.
        waitUntil(() -> list.getAdapter().getItemCount() == before);

        ((EditText) recipe.findViewById(R.id.et_comment)).setText("Fresh \uD83D\uDE0A");
        recipe.findViewById(R.id.btn_attachment).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_take);
        // the host asks for the storage permissions, and the user allows them
        ShadowActivity.PermissionsRequest asked = shadowOf(recipe).getLastRequestedPermission();
        // Both permissions are answered with 0, which is PackageManager.PERMISSION_GRANTED.
        recipe.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        ShadowActivity.IntentForResult camera = shadowOf(recipe).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // the camera app writes the photo where it was asked to: the app's FileProvider path
        // "external_images" is <external files dir>/images
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("external_images", output.getPathSegments().get(0));
        // The name is the URI's last segment, so the PNG is written to the very file the app asked
        // the camera to fill.
        File photo = new File(recipe.getExternalFilesDir(null), "images/" + output.getLastPathSegment());
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write(PNG);
        }
        // A camera result carries no data intent; the app has to read the file it named in
        // EXTRA_OUTPUT.
        shadowOf(recipe).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertPostedWithThePicture(recipe, 312, before + 1);
        // The server stores the surrogate pair as literal backslash-u escapes, while the row shows
        // the character itself again.
        assertEquals("Fresh \\uD83D\\uDE0A", SERVER.comments(312).get(before).get("comment_text").getAsString());
        assertEquals("Fresh \uD83D\uDE0A", text(row(list, before), R.id.tv_comment_text));
    }

    /** Real decoding (native graphics), which a file that is no picture fails. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPictureThatCannotBeDecodedIsReportedAndTheScreenIsFreed() {
        PreferencesManager.setAccessToken(AccountsTest.signInThroughTheServer("cook", "secret1"));
        FullRecipeActivity recipe = openRecipe(313);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        recipe.findViewById(R.id.btn_attachment).performClick();
        click(ShadowDialog.getLatestDialog(), R.id.btn_pick);
        Intent gallery = shadowOf(recipe).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/media/8");
        // Three bytes that are no image, so a real decode under native graphics fails.
        shadowOf(recipe.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(new byte[]{1, 2, 3}));
        shadowOf(recipe).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(picked));
        // Each poll moves the main looper's clock 50 ms, so delayed messages also run; the wait
        // ends when the pick-error toast appears.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return recipe.getString(R.string.error_pick).equals(ShadowToast.getTextOfLatestToast());
        });
        // The latest dialog must be closed after the failure, so the screen is not left blocked.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /** The last comment of the list carries one picture, which the stand-in serves. */
    private static void assertPostedWithThePicture(FullRecipeActivity recipe, int recipeId, int count) throws Exception {
        RecyclerView list = comments(recipe);
        // Picasso hands its result over after a delay on the host's clock, which moves only when
        // the test moves it.
        waitUntil(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            return list.getAdapter().getItemCount() == count;
        });
        // The newest row is at count - 1 and must hold a single image view.
        ViewGroup images = (ViewGroup) row(list, count - 1).findViewById(R.id.ll_comment_images);
        assertEquals(1, images.getChildCount());
        List<JsonObject> stored = SERVER.comments(recipeId);
        // The server's record of the last comment lists its image URLs in comment_images; the
        // first must lie under the server's uploads path.
        String url = stored.get(stored.size() - 1).getAsJsonArray("comment_images").get(0).getAsString();
        assertTrue(url.startsWith(SERVER.url() + "uploads/"));
        try (InputStream in = new URL(url).openStream()) {
            // The buffer is one byte longer than PNG, so a longer served file gives a larger n and
            // fails the byte comparison.
            byte[] served = new byte[PNG.length + 1];
            int n = in.read(served);
            assertArrayEquals(PNG, Arrays.copyOf(served, n));
        }
    }

    static FullRecipeActivity openRecipe(int id) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FullRecipeActivity.class)
                .putExtra(FullRecipeActivity.RECIPE_ID_EXTRA, id);
        // Opens the recipe straight from an intent carrying only its id, without the catalog.
        return showComments(Robolectric.buildActivity(FullRecipeActivity.class, intent).setup().get());
    }

    static FullRecipeActivity showComments(FullRecipeActivity recipe) {
        // The tabs and the list exist only once the recipe has loaded, so both are polled before
        // the third tab is selected.
        waitUntil(() -> recipe.findViewById(R.id.detail_tabs) != null && comments(recipe) != null);
        ((TabLayout) recipe.findViewById(R.id.detail_tabs)).getTabAt(2).select();
        return recipe;
    }

    static RecyclerView comments(Activity activity) {
        return (RecyclerView) activity.findViewById(R.id.recyclerView);
    }

    /** The row the list's adapter makes for this position. */
    static View row(RecyclerView list, int position) {
        // Creating and binding a holder through the adapter gives a fully bound row for any
        // position, even one the RecyclerView has not laid out.
        RecyclerView.ViewHolder holder = list.getAdapter().createViewHolder(list, list.getAdapter().getItemViewType(position));
        list.getAdapter().bindViewHolder(holder, position);
        return holder.itemView;
    }
}
