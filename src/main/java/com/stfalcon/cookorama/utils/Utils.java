/*
 * Collects unrelated static helpers that keep no state: regex extraction of img src values and tag
 * stripping for HTML, conversion between pixels and dp, EditText validators that set an error
 * message on the field when they fail, keyboard and toast helpers, Gson JSON conversion, and
 * decoding of backslash-u hex escape text.
 */
package com.stfalcon.cookorama.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.GsonBuilder;
import com.stfalcon.cookorama.R;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Utils {

    public static String getImageSourceFromString(String html) {
        // The lookbehind matches only the exact lowercase text <img src=" with a single space and
        // double quotes, then takes everything up to the next quote. The method returns the first
        // match, or an empty string when there is none.
        String regex = "(?<=<img src=\")[^\"]*";
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(html);
        if (matcher.find()) {
            return matcher.group();
        }
        return "";
    }

    public static ArrayList<String> getAllImageSourceFromString(String result) {
        ArrayList<String> matchList = new ArrayList<>();
        Pattern pattern = Pattern.compile("(?<=<img src=\")[^\"]*");
        Matcher m = pattern.matcher(result);
        // Collects every match in document order; the list is empty when nothing matches.
        while (m.find()) {
            matchList.add(m.group());
        }
        return matchList;
    }

    public static String removeTagsFromString(String html) {
        // Deletes everything from each < to the next >; entities such as &amp; stay encoded.
        return html.replaceAll("<[^>]*>", "");
    }

    public static int pxToDp(Context context, int px) {
        float baseDpi = 160;
        // Divides by the physical horizontal dpi over 160, so at an xdpi of 320, 100 px gives 50.
        return Math.round(px / (context.getResources().getDisplayMetrics().xdpi / baseDpi));
    }

    public static int dpToPx(Context context, float dp) {
        float baseDpi = 160;
        // Uses the density bucket rather than the physical dpi, so at 480 dpi, 10 dp gives 30 px.
        return Math.round(dp * (context.getResources().getDisplayMetrics().densityDpi / baseDpi));
    }

    public static boolean isValidEmail(EditText editText) {
        String regEx = "^[_A-Za-z0-9-\\+]+(\\.[_A-Za-z0-9-]+)*@[A-Za-z0-9-]+(\\.[A-Za-z0-9]+)*(\\.[A-Za-z]{2,})$";
        Pattern pattern = Pattern.compile(regEx);
        String email = editText.getText().toString();
        // Empty input gets the blank-field message and any other mismatch gets the email message;
        // either one stays shown on the field.
        if(!pattern.matcher(email).matches()){
            if (email != null && email.length() == 0) {
                editText.setError(editText.getContext().getString(R.string.error_message_blank));
            } else {
                editText.setError(editText.getContext().getString(R.string.error_message_email));
            }
            return false;
        }

        return true;
    }

    public static boolean isValidPassword(EditText editText) {
        String password = editText.getText().toString();
        // A password needs at least six characters.
        if (password != null && password.length() > 5 ) {
            return true;
        }
        if (password != null && password.length() == 0) {
            editText.setError(editText.getContext().getString(R.string.error_message_blank));
        } else {
            editText.setError(editText.getContext().getString(R.string.error_message_pass_too_short));
        }
        return false;
    }

    public static boolean isValidName(EditText editText) {
        String name = editText.getText().toString();

        // Allows only the letters A to Z in either case and digits, at least one character. The
        // empty case is told apart below so that it gets the blank message.
        String regEx = "^[A-Za-z0-9]++$";
        Pattern pattern = Pattern.compile(regEx);

        boolean validate = pattern.matcher(name).matches();

        if (name != null && name.length() > 0 && validate) {
            return true;
        }

        if (name != null && name.length() > 0 && !validate) {
            editText.setError(editText.getContext().getString(R.string.error_message_validate));
        } else if (name != null && name.length() == 0){
            editText.setError(editText.getContext().getString(R.string.error_message_blank));
        } else {
            editText.setError("");
        }

        return false;
    }

    public static void hideSoftKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        // Nothing happens when no view holds focus, because the window token comes from the
        // focused view.
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    public static void showToast(Context c, String text) {
        Toast.makeText(c, text, Toast.LENGTH_SHORT).show();
    }

    public static <T> T deserialize(String json, Class<T> objClass) {
        // Builds a new Gson instance on each call.
        return new GsonBuilder().create().fromJson(json, objClass);
    }

    public static String serialize(Object obj, Class objClass) {
        return new GsonBuilder().create().toJson(obj, objClass);
    }

    public static String decodeUnicodeString(String string) {
        String strUnicode = string;
        int nPos = strUnicode.indexOf("\\u");
        // The bound leaves room for four hex digits after each backslash and u. After a successful
        // decode, the search restarts from the beginning, so escape text produced by a decode is
        // decoded again.
        while ((nPos > -1) && (nPos <= (strUnicode.length() - 6))) {
            String temp = strUnicode.substring(nPos + 2, nPos + 6);
            try {
                int data = Integer.parseInt(temp, 16);
                char c = (char) data;
                strUnicode = strUnicode.substring(0, nPos) + c + strUnicode.substring(nPos + 6);
                nPos = strUnicode.indexOf("\\u");
            } catch (NumberFormatException e) {
                // Not an escape (a backslash before "users" in a path, say): kept as it is.
                nPos = strUnicode.indexOf("\\u", nPos + 2);
            }
        }
        // Also strips every [, ] and double quote, so the JSON array text ["ab"] becomes ab.
        return strUnicode.replace("[","").replace("]","").replace("\"","");
    }
}
