/*
 * Drives the account flows of SettingsActivity under Robolectric against the recipe server that
 * AppTest starts. Each test builds the screen with settings() and opens a dialog by tapping a
 * button. It fills the EditTexts with type or fill and submits with click. It then reads field
 * errors, toasts, view visibility and PreferencesManager state. Server-side effects are checked
 * directly through ApiManager calls, so a test can prove that a refused form created nothing and
 * that a finished registration left working credentials. CommentsTest reuses the static helpers to
 * reach the same dialogs from a recipe screen.
 */
package com.stfalcon.cookorama;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.stfalcon.cookorama.entities.Retrofit.BaseResponse;
import com.stfalcon.cookorama.entities.Retrofit.LoginResponse;
import com.stfalcon.cookorama.network.ApiManager;
import com.stfalcon.cookorama.ui.activity.SettingsActivity;
import com.stfalcon.cookorama.utils.PreferencesManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Register, sign in and log out, from Settings, against the stand-in server. */
public class AccountsTest extends AppTest {

    @Test
    public void registrationChecksEachFieldAndSendsNothing() {
        SettingsActivity settings = settings();
        // Taps the register row and takes the latest dialog Robolectric recorded, which is the
        // registration dialog that tap created.
        Dialog dialog = open(settings, R.id.btn_register);
        // Submitting the empty form must flag all three fields with the blank error at once, not
        // only the first.
        click(dialog, R.id.btn_register);
        String blank = settings.getString(R.string.error_message_blank);
        assertEquals(blank, error(dialog, R.id.et_login));
        assertEquals(blank, error(dialog, R.id.et_email));
        assertEquals(blank, error(dialog, R.id.et_password));

        // Every value is now non-blank but still rejected, so each field moves from the blank
        // error to its own message: validate for the login, email for the address and too-short
        // for the five-character password.
        fill(dialog, "new cook", "new@cook", "12345");
        click(dialog, R.id.btn_register);
        assertEquals(settings.getString(R.string.error_message_validate), error(dialog, R.id.et_login));
        assertEquals(settings.getString(R.string.error_message_email), error(dialog, R.id.et_email));
        assertEquals(settings.getString(R.string.error_message_pass_too_short), error(dialog, R.id.et_password));
        // Idles the looper for half a second so a request, had one been started, would have had
        // time to show a toast; none may appear.
        settle(500);
        assertNull(ShadowToast.getTextOfLatestToast());
        // Checks on the server that no account was made: a sign-in with these credentials is
        // refused, which signInThroughTheServer reports as "".
        assertEquals("", signInThroughTheServer("new cook", "12345"));
    }

    @Test
    public void registrationShowsTheConfirmTextAndOkCloses() {
        SettingsActivity settings = settings();
        Dialog dialog = open(settings, R.id.btn_register);
        // A fresh login keeps this registration from hitting the taken-login error if an earlier
        // test left the same name on the server.
        String login = uniqueLogin();
        fill(dialog, login, login + "@example.com", "secret9");
        click(dialog, R.id.btn_register);
        // The request finishes asynchronously, so the test polls until the dialog swaps its field
        // block for the confirm text and relabels the register button as OK.
        waitUntil(() -> dialog.findViewById(R.id.tv_confirm_email).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, dialog.findViewById(R.id.ll_fields).getVisibility());
        assertEquals(settings.getString(R.string.ok), ((TextView) dialog.findViewById(R.id.btn_register)).getText().toString());
        // The same button, now labelled OK, must close the dialog instead of submitting again.
        click(dialog, R.id.btn_register);
        assertFalse(dialog.isShowing());
        // A non-empty token proves the account exists on the server with exactly this password.
        assertTrue(signInThroughTheServer(login, "secret9").length() > 0);
    }

    @Test
    public void registeringATakenLoginShowsTheServersMessage() {
        Dialog dialog = open(settings(), R.id.btn_register);
        // cook already has an account (other tests sign in as cook with secret1), so only the
        // login collides while the mail and password are valid.
        fill(dialog, "cook", "other@example.com", "secret9");
        click(dialog, R.id.btn_register);
        // The toast carries the server's own message text, and the fields stay visible so the user
        // can change the login.
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Цей логін уже зайнятий", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.ll_fields).getVisibility());
    }

    @Test
    public void signInStoresTheTokenAndShowsTheSignedInRow() {
        SettingsActivity settings = settings();
        // signIn returns only after the dialog has closed, so the preferences and views below are
        // read after the response was handled.
        signIn(settings, "cook", "secret1");
        assertEquals("cook", PreferencesManager.getLoginName());
        assertTrue(PreferencesManager.getAccessToken().length() > 0);
        // Signed in, the screen hides the sign-in and register group and shows the logout group
        // with the user's name in tv_user.
        assertEquals("cook", text(settings.getWindow().getDecorView(), R.id.tv_user));
        assertEquals(View.VISIBLE, settings.findViewById(R.id.group_logout).getVisibility());
        assertEquals(View.GONE, settings.findViewById(R.id.group_auth).getVisibility());
    }

    @Test
    public void signInChecksTheFieldsAndAWrongPasswordShowsTheServersError() {
        SettingsActivity settings = settings();
        Dialog dialog = open(settings, R.id.btn_sign_in);
        // Only a three-character password is set, so both fields fail the local checks before any
        // request is made.
        type(dialog, R.id.et_password, "123");
        click(dialog, R.id.btn_sign_in);
        assertEquals(settings.getString(R.string.error_message_blank), error(dialog, R.id.et_login));
        assertEquals(settings.getString(R.string.error_message_pass_too_short), error(dialog, R.id.et_password));

        type(dialog, R.id.et_login, "cook");
        // Six characters pass the local length check, so this time the request reaches the server
        // and is refused there.
        type(dialog, R.id.et_password, "wrong1");
        click(dialog, R.id.btn_sign_in);
        waitUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        // Besides the server's toast, the login field gets the app's own incorrect-data error, the
        // dialog stays open and no token is stored.
        assertEquals("Невірний логін або пароль", ShadowToast.getTextOfLatestToast());
        assertEquals(settings.getString(R.string.error_incorrect_auth_data), error(dialog, R.id.et_login));
        assertTrue(dialog.isShowing());
        assertFalse(PreferencesManager.isAuthorizated());
    }

    @Test
    public void logoutEndsTheTokenAndShowsTheSignInRows() throws Exception {
        SettingsActivity settings = settings();
        // The token is kept before logout so it can be tried against the server afterwards.
        signIn(settings, "baker", "secret2");
        String token = PreferencesManager.getAccessToken();
        // Logout is asynchronous; the reappearing auth group shows that both the server call and
        // the screen update have happened.
        settings.findViewById(R.id.tv_logout).performClick();
        waitUntil(() -> settings.findViewById(R.id.group_auth).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, settings.findViewById(R.id.group_logout).getVisibility());
        assertFalse(PreferencesManager.isAuthorizated());
        // the stand-in no longer takes the old token
        BaseResponse<Boolean> answer = ApiManager.getService()
                .sendComment("103", "", "0", token, new ArrayList<String>(), "en/").execute().body();
        // The other arguments are minimal, an empty comment on recipe 103 with no images; the
        // assertion relies only on the server's sign-in message, so a passing test means the
        // server itself dropped the token and not just the app's preferences.
        assertEquals("Please sign in", answer.getErrorMassage());
    }

    static SettingsActivity settings() {
        // setup() runs create, start and resume, so the views are attached and respond to clicks.
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps a view of the screen or dialog and returns the dialog it opened. */
    static Dialog open(Activity activity, int id) {
        // Robolectric records every dialog that is shown; if the tap opens none, this returns an
        // earlier dialog or null instead.
        activity.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    static Dialog open(Dialog dialog, int id) {
        // The same lookup for a button inside a dialog, as when the sign-in prompt leads on to the
        // register or sign-in dialog.
        dialog.findViewById(id).performClick();
        return ShadowDialog.getLatestDialog();
    }

    /** Signs in through the sign-in dialog that the screen's sign-in row opens. */
    static void signIn(Activity activity, String login, String password) {
        signIn(open(activity, R.id.btn_sign_in), login, password);
    }

    /** Fills the sign-in dialog, sends it and waits until it closes. */
    static void signIn(Dialog dialog, String login, String password) {
        type(dialog, R.id.et_login, login);
        type(dialog, R.id.et_password, password);
        click(dialog, R.id.btn_sign_in);
        // A refused sign-in leaves the dialog open, as the wrong-password test shows, so this wait
        // then fails at waitUntil's deadline.
        waitUntil(() -> !dialog.isShowing());
    }

    /** Fills the registration form. */
    static void fill(Dialog dialog, String login, String mail, String password) {
        type(dialog, R.id.et_login, login);
        type(dialog, R.id.et_email, mail);
        type(dialog, R.id.et_password, password);
    }

    static String uniqueLogin() {
        // The nanosecond clock makes each call return a different name, and the callers derive the
        // e-mail from it as well.
        return "user" + System.nanoTime();
    }

    /** The token the stand-in gives for these credentials, or "" when it refuses them. */
    static String signInThroughTheServer(String login, String password) {
        try {
            // Calls the login endpoint synchronously on the test thread, bypassing the screens
            // entirely.
            BaseResponse<LoginResponse> answer = ApiManager.getService().login(login, password, "en/").execute().body();
            // A state-error reply maps to "" so that callers can test for emptiness; otherwise the
            // response's hash is the token.
            return answer.isStateError() ? "" : answer.getResponse().getHash();
        } catch (IOException e) {
            // A network failure becomes an AssertionError, so callers fail the test without
            // declaring IOException.
            throw new AssertionError(e);
        }
    }

    static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
    }

    static String error(Dialog dialog, int id) {
        CharSequence error = ((EditText) dialog.findViewById(id)).getError();
        // Returns null when the field shows no error, so callers compare against a plain String.
        return error == null ? null : error.toString();
    }
}
