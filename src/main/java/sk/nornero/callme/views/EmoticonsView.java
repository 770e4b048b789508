/*
 * A panel of emoticon buttons that stands in for the system keyboard under a chat input, plus two
 * static maps that translate each emoticon between a private-use character and the ASCII code sent
 * over the wire. Only the four-argument constructor wires the panel: it inflates the layout, keeps
 * the chat layout, toggle button and text field, and attaches click listeners. Two flags record
 * which keyboard this class believes is visible. toggleKeyboards reads them to pick the next
 * state, and the show and hide methods update them.
 */
package sk.nornero.callme.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import sk.nornero.callme.R;

public class EmoticonsView extends LinearLayout {

    /**
     * One entry per character in the range that Strings.getUnicodeToAsciiMessage matches, so a new
     * emoticon needs both an entry here and a wider pattern there.
     */
    public static final HashMap<String, String> sUnicodeToAsciiHashMap = new LinkedHashMap<String, String>(25);
    /**
     * Inverse of the map above. LinkedHashMap keeps insertion order, which
     * Strings.getAsciiToUnicodeMessage relies on when replacing.
     */
    public static final HashMap<String, String> sAsciiToUnicodeHashMap = new LinkedHashMap<String, String>(25);

    static {
        sUnicodeToAsciiHashMap.put("\ue600", ":-)");
        sUnicodeToAsciiHashMap.put("\ue601", ":-D");
        sUnicodeToAsciiHashMap.put("\ue602", "^^");
        sUnicodeToAsciiHashMap.put("\ue603", "^D");
        sUnicodeToAsciiHashMap.put("\ue604", ":*");
        sUnicodeToAsciiHashMap.put("\ue605", ":P");
        sUnicodeToAsciiHashMap.put("\ue606", ";)");
        sUnicodeToAsciiHashMap.put("\ue607", ";D");
        sUnicodeToAsciiHashMap.put("\ue608", ":rofl:");
        sUnicodeToAsciiHashMap.put("\ue609", ":\">");

        sUnicodeToAsciiHashMap.put("\ue60a", "8-)");
        sUnicodeToAsciiHashMap.put("\ue60b", "8|");
        sUnicodeToAsciiHashMap.put("\ue60c", ">(");
        sUnicodeToAsciiHashMap.put("\ue60d", "\u00b0-|");
        sUnicodeToAsciiHashMap.put("\ue60e", "D-:");
        sUnicodeToAsciiHashMap.put("\ue60f", ":o");
        sUnicodeToAsciiHashMap.put("\ue610", "X-|");
        sUnicodeToAsciiHashMap.put("\ue611", ":x");
        sUnicodeToAsciiHashMap.put("\ue612", ":|");
        sUnicodeToAsciiHashMap.put("\ue613", ":s");

        sUnicodeToAsciiHashMap.put("\ue614", ":(");
        sUnicodeToAsciiHashMap.put("\ue615", ">:(");
        sUnicodeToAsciiHashMap.put("\ue616", "D:(");
        sUnicodeToAsciiHashMap.put("\ue617", ":'(");

        // symmetric hashmap for easier getting of emoticons
        sAsciiToUnicodeHashMap.put(":rofl:", "\ue608");
        // ">:(" and "D:(" go in before ":(" because each contains it; putting ":(" first would
        // leave a stray prefix in front of the wrong character.
        sAsciiToUnicodeHashMap.put(">:(", "\ue615");
        sAsciiToUnicodeHashMap.put("D:(", "\ue616");

        sAsciiToUnicodeHashMap.put(":-)", "\ue600");
        sAsciiToUnicodeHashMap.put(":-D", "\ue601");
        sAsciiToUnicodeHashMap.put(":\">", "\ue609");
        sAsciiToUnicodeHashMap.put("8-)", "\ue60a");
        sAsciiToUnicodeHashMap.put("\u00b0-|", "\ue60d");

        sAsciiToUnicodeHashMap.put("D-:", "\ue60e");
        sAsciiToUnicodeHashMap.put("X-|", "\ue610");
        sAsciiToUnicodeHashMap.put(":'(", "\ue617");

        sAsciiToUnicodeHashMap.put("^^", "\ue602");
        sAsciiToUnicodeHashMap.put("^D", "\ue603");
        sAsciiToUnicodeHashMap.put(":*", "\ue604");
        sAsciiToUnicodeHashMap.put(":P", "\ue605");
        sAsciiToUnicodeHashMap.put(";)", "\ue606");

        sAsciiToUnicodeHashMap.put(";D", "\ue607");
        sAsciiToUnicodeHashMap.put("8|", "\ue60b");
        sAsciiToUnicodeHashMap.put(">(", "\ue60c");
        sAsciiToUnicodeHashMap.put(":o", "\ue60f");
        sAsciiToUnicodeHashMap.put(":x", "\ue611");
        sAsciiToUnicodeHashMap.put(":|", "\ue612");
        sAsciiToUnicodeHashMap.put(":s", "\ue613");
        sAsciiToUnicodeHashMap.put(":(", "\ue614");
    }
    /**
     * Both flags hold what this class last requested or saw in a tap, not what the system reports.
     */
    private boolean isDefaultKeyboardShowing = false;
    private boolean isEmoticonsKeyboardShowing = false;
    private Context mContext;
    private LinearLayout mChatLayout;
    private TextView mShowSmileysButton;
    private EditText mChatMessage;

    public EmoticonsView(Context context) {
        super(context);
    }

    public EmoticonsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EmoticonsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * mContext must be set before inflateView, which inflates with it. The layout must be inflated
     * before initListenersForEmoticons looks up the rows.
     */
    public EmoticonsView(Context ctx, LinearLayout chatLayout, TextView showSmileysButton, EditText chatMessage) {
        this(ctx);
        this.mContext = ctx;
        inflateView();
        this.mChatLayout = chatLayout;
        this.mShowSmileysButton = showSmileysButton;
        this.mChatMessage = chatMessage;
        initListenersForEmoticons();
        handleChatMessageClick();
    }

    /**
     * A tap on the text field while the default-keyboard flag is false closes the panel and marks
     * the default keyboard as showing. Later taps do nothing until hideDefaultKeyboard clears the
     * flag.
     */
    private void handleChatMessageClick() {
        if (mChatMessage != null) {
            mChatMessage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!isDefaultKeyboardShowing) {
                        hideEmoticonsKeyboard();
                        isDefaultKeyboardShowing = true;
                    }
                }
            });
        }
    }

    private void inflateView() {
        inflate(mContext, R.layout.emoticons_keyboard, this);
    }

    /**
     * Three cases: with the system keyboard showing, hide it and open the panel; with nothing
     * showing, open the panel; with the panel showing, close it and ask for the system keyboard on
     * the chat field.
     */
    public void toggleKeyboards(Activity activity) {
        if (this.isDefaultKeyboardShowing()) {
            hideDefaultKeyboard(activity);
            showEmoticonsKeyboard();
        } else {
            if (!this.isEmoticonsKeyboardShowing()) {
                showEmoticonsKeyboard();
            } else {
                hideEmoticonsKeyboard();
                showDefaultKeyboard(mChatMessage);
            }
        }
    }

    /**
     * Fades the whole chat layout in over 300 ms, attaches the panel and switches the button
     * label. Android throws if this view already has a parent, so it must not run while the panel
     * is attached. Without a chat layout, as with the framework constructors, nothing happens.
     */
    public void showEmoticonsKeyboard() {
        if (mChatLayout != null) {
            final Animation fadeIn = new AlphaAnimation(0, 1);
            fadeIn.setInterpolator(new AccelerateInterpolator());
            fadeIn.setDuration(300);

            mChatLayout.startAnimation(fadeIn);
            mChatLayout.addView(this);
            isEmoticonsKeyboardShowing = true;
            mShowSmileysButton.setText(R.string.keyboard_abc);
            mChatMessage.setCursorVisible(true);
        }
    }

    /**
     * Detaches the panel and restores the smiley label; with no chat layout it changes nothing and
     * returns false.
     */
    public boolean hideEmoticonsKeyboard() {
        boolean isEmoticonsViewHidden = false;
        if (mChatLayout != null) {
            mChatLayout.removeView(this);
            isEmoticonsKeyboardShowing = false;
            mShowSmileysButton.setText(R.string.keyboard_smiley);
            isEmoticonsViewHidden = true;
        }

        return isEmoticonsViewHidden;
    }

    /**
     * Only asks the input method to show with SHOW_IMPLICIT; the flag is set whether or not the
     * keyboard appears.
     */
    public void showDefaultKeyboard(EditText editText) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
        isDefaultKeyboardShowing = true;
    }

    /**
     * Uses the focused view's window token; with nothing focused the hide is skipped, but the
     * cursor is still hidden and the flag cleared.
     */
    public void hideDefaultKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (activity.getCurrentFocus() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        mChatMessage.setCursorVisible(false);
        isDefaultKeyboardShowing = false;
    }

    public boolean isDefaultKeyboardShowing() {
        return isDefaultKeyboardShowing;
    }

    public boolean isEmoticonsKeyboardShowing() {
        return isEmoticonsKeyboardShowing;
    }

    public void initListenersForEmoticons() {
        // initializing layouts with emoticons
        LinearLayout rowOne = (LinearLayout) this.findViewById(R.id.emoticons_row_1);
        LinearLayout rowTwo = (LinearLayout) this.findViewById(R.id.emoticons_row_2);
        LinearLayout rowThree = (LinearLayout) this.findViewById(R.id.emoticons_row_3);
        LinearLayout rowFour = (LinearLayout) this.findViewById(R.id.emoticons_row_4);

        // adding layouts to list
        ArrayList<LinearLayout> listOfRows = new ArrayList<>();
        listOfRows.add(rowOne);
        listOfRows.add(rowTwo);
        listOfRows.add(rowThree);
        listOfRows.add(rowFour);

        // passing list to method for initializing listeners for every emoticon view
        initEmoticonsInEveryRow(listOfRows);

    }

    /**
     * Every direct child of every row gets the one shared listener, so each emoticon must be a
     * direct child of its row.
     */
    public void initEmoticonsInEveryRow(ArrayList<LinearLayout> listOfRows) {
        for (int i = 0, numberOfRows = listOfRows.size(); i < numberOfRows; i++) {
            LinearLayout currentRow = listOfRows.get(i);
            for (int j = 0, numberOfEmoticonsInRow = currentRow.getChildCount(); j < numberOfEmoticonsInRow; j++) {
                currentRow.getChildAt(j).setOnClickListener(emoticonListener);
            }
        }
    }

    /**
     * Inserts the tapped TextView's text at the selection start, so a selected range is kept
     * rather than replaced; other views are ignored.
     */
    private OnClickListener emoticonListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v instanceof TextView) {
                mChatMessage.getText().insert(mChatMessage.getSelectionStart(), ((TextView) v).getText().toString());
            }
        }
    };
}
