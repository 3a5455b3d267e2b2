/*
 * Builds a keypad of Buttons, each tagged with either a Character to type or an Integer function
 * code, and routes every click through onClick. A typed character is encrypted at once by the
 * config's TransKeyCipher and appended to cryptData as a 64-hex block, while the shared hashField
 * gets one star. The two are kept in step, so the n-th block matches the n-th star. The owner
 * learns of changes through KeyHandler, and result packs the encrypted input into an Intent.
 * Subclasses supply only the key background resource ids.
 */
package com.quarira.transkey;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The secure keypad's view: it draws the keys and keeps what is typed only encrypted. Each typed key goes into
 * {@code cryptData} as its SEED block ({@link TransKeyCipher}); {@code hashField} holds one dummy character per
 * key for display.
 */
public abstract class BaseKeypadView extends LinearLayout implements View.OnClickListener {

    /** What the keypad's owner (the keypad screen, the in-page keypad) is told. */
    interface KeyHandler {
        /** 0 a key was typed, 1 one was deleted. */
        void onKey(int action);

        /**
         * Called when the done key is pressed; the owner decides what to do with result.
         */
        void onDone();

        void onCancel();
    }

    private static final char DUMMY = '*';
    /**
     * Function keys are tagged with these Integer codes and characters with Character, so onClick,
     * label and backgroundOf tell them apart by type.
     */
    private static final int KEY_SHIFT = 1;
    private static final int KEY_SYMBOL = 2;
    private static final int KEY_DELETE = 3;
    private static final int KEY_DONE = 4;
    private static final int KEY_CANCEL = 5;

    /**
     * Page 0 is lower case, 1 upper case and 2 symbols; page indexes this array.
     */
    private static final String[][] QWERTY_PAGES = {
            {"qwertyuiop", "asdfghjkl", "zxcvbnm"},
            {"QWERTYUIOP", "ASDFGHJKL", "ZXCVBNM"},
            {"!@#$%^&*()", "-_=+[]{};:", "'\",.<>/?"},
    };

    protected KeypadConfig keypadInfo;
    protected String keypadText;
    protected int defaultLayout;
    protected Resources resources;
    protected String packageName;
    protected int firstKeyResourceId;
    protected int secondKeyResourceId;
    protected int thirdKeyResourceId;
    protected int fourthKeyResourceId;
    protected int fifthKeyResourceId;

    private final StringBuffer hashField;
    StringBuffer cryptData = new StringBuffer();
    private final boolean touchOff;
    /**
     * Digit keys in display order. Only createKeyboardLayout shuffles them, so flipping pages
     * keeps the same digit order.
     */
    private final List<Character> digits = new ArrayList<>();
    private int page;
    private KeyHandler handler;

    public BaseKeypadView(Context context, KeypadConfig keypadConfig, boolean touchOff, StringBuffer hashField) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(Color.rgb(0x33, 0x36, 0x3b));
        this.keypadInfo = keypadConfig;
        this.keypadText = keypadConfig.label;
        this.defaultLayout = keypadConfig.keypadType;
        this.touchOff = touchOff;
        this.hashField = hashField;
        this.resources = context.getResources();
        this.packageName = context.getPackageName();
        for (char c = '0'; c <= '9'; c++) {
            digits.add(c);
        }
        loadKeyResourceIds();
    }

    /** Looks up the key backgrounds: character, function, done, cancel and space keys. */
    protected abstract void loadKeyResourceIds();

    public void createKeyboardLayout() {
        createKeyboardLayout(defaultLayout);
    }

    /**
     * Resets to page 0; when reArrange is set, the digits get a new order on each call.
     */
    public void createKeyboardLayout(int layout) {
        defaultLayout = layout;
        page = 0;
        if (keypadInfo.reArrange) {
            Collections.shuffle(digits, new SecureRandom());
        }
        drawKeypadBody(layout, cryptData, page, touchOff, keypadInfo.reArrange, 0);
    }

    /**
     * Draws the keys of keypad type {@code inits} (page {@code flipCnt} of the qwerty pad), typing into
     * {@code cryptData}; {@code touchOff} disables them, {@code kfs} marks a rearranged pad, {@code dragV_2} is
     * the key height (0: as laid out).
     */
    protected void drawKeypadBody(int inits, StringBuffer cryptData, int flipCnt, boolean touchOff, boolean kfs, int dragV_2) {
        this.cryptData = cryptData;
        removeAllViews();
        if (keypadText != null && keypadText.length() > 0) {
            TextView title = new TextView(getContext());
            title.setText(keypadText);
            title.setTextColor(Color.WHITE);
            addView(title);
        }
        List<Object> row = new ArrayList<>();
        // Number pad: the first nine digits in three rows of three (addRow fires each time the
        // list reaches three, and it empties the list), then cancel, the tenth digit and delete,
        // then done alone. Unshuffled, that is 012, 345, 678, cancel 9 delete, done.
        if (inits == KeypadConfig.TYPE_NUMBER) {
            for (int i = 0; i < 9; i++) {
                row.add(digits.get(i));
                if (row.size() == 3) {
                    addRow(row, touchOff, dragV_2);
                }
            }
            Collections.addAll(row, KEY_CANCEL, digits.get(9), KEY_DELETE);
            addRow(row, touchOff, dragV_2);
            row.add(KEY_DONE);
            addRow(row, touchOff, dragV_2);
            return;
        }
        // Any other type draws the qwerty pad: a row of the ten digits, the page's three rows with
        // shift and delete framing the last, then symbol, space, cancel and done.
        row.addAll(digits);
        addRow(row, touchOff, dragV_2);
        String[] keys = QWERTY_PAGES[flipCnt];
        for (int r = 0; r < keys.length; r++) {
            if (r == keys.length - 1) {
                row.add(KEY_SHIFT);
            }
            for (char c : keys[r].toCharArray()) {
                row.add(c);
            }
            if (r == keys.length - 1) {
                row.add(KEY_DELETE);
            }
            addRow(row, touchOff, dragV_2);
        }
        Collections.addAll(row, KEY_SYMBOL, ' ', KEY_CANCEL, KEY_DONE);
        addRow(row, touchOff, dragV_2);
    }

    private void addRow(List<Object> keys, boolean touchOff, int height) {
        LinearLayout line = new LinearLayout(getContext());
        for (Object key : keys) {
            Button button = new Button(getContext());
            button.setTag(key);
            button.setText(label(key));
            button.setAllCaps(false);
            button.setEnabled(!touchOff);
            button.setOnClickListener(this);
            int background = backgroundOf(key);
            if (background != 0) {
                button.setBackgroundResource(background);
            }
            // Width 0 with weight 1 gives every key in a row an equal share; a height of 0 or less
            // falls back to wrap content.
            line.addView(button, new LayoutParams(0, height > 0 ? height : LayoutParams.WRAP_CONTENT, 1f));
        }
        addView(line, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // Emptied so the caller can reuse the same list for the next row.
        keys.clear();
    }

    private String label(Object key) {
        if (key instanceof Character) {
            return (Character) key == ' ' ? string("transkey_space") : String.valueOf(key);
        }
        switch ((Integer) key) {
            case KEY_SHIFT: return string("transkey_shift");
            // On the symbol page this key is labelled as the way back to letters.
            case KEY_SYMBOL: return string(page == 2 ? "transkey_letters" : "transkey_symbol");
            case KEY_DELETE: return string("transkey_delete");
            case KEY_DONE: return string("transkey_done");
            default: return string("transkey_cancel");
        }
    }

    private int backgroundOf(Object key) {
        if (key instanceof Character) {
            return (Character) key == ' ' ? fifthKeyResourceId : firstKeyResourceId;
        }
        int code = (Integer) key;
        // Space gets the fifth id, other characters the first, done the third, cancel the fourth,
        // and shift, symbol and delete the second; an id of 0 keeps the Button's default
        // background.
        return code == KEY_DONE ? thirdKeyResourceId : code == KEY_CANCEL ? fourthKeyResourceId : secondKeyResourceId;
    }

    private String string(String name) {
        // getIdentifier returns 0 for a missing name, and getString then throws
        // Resources.NotFoundException.
        return resources.getString(resources.getIdentifier(name, "string", packageName));
    }

    @Override
    public void onClick(View v) {
        Object key = v.getTag();
        if (key instanceof Character) {
            type((Character) key);
            return;
        }
        switch ((Integer) key) {
            case KEY_SHIFT:
                // Shift goes to upper case from lower case, and to lower case from either other
                // page.
                flip(page == 0 ? 1 : 0);
                break;
            case KEY_SYMBOL:
                flip(page == 2 ? 0 : 2);
                break;
            case KEY_DELETE:
                deleteKey();
                break;
            case KEY_DONE:
                if (handler != null) handler.onDone();
                break;
            default:
                if (handler != null) handler.onCancel();
        }
    }

    private void type(char c) {
        // At maxLength the key is dropped; the toast shows only when a non-empty message was
        // configured.
        if (hashField.length() >= keypadInfo.maxLength) {
            if (keypadInfo.maxLengthMessage != null && keypadInfo.maxLengthMessage.length() > 0) {
                Toast.makeText(getContext(), keypadInfo.maxLengthMessage, Toast.LENGTH_SHORT).show();
            }
            return;
        }
        // The char is narrowed to its low byte before encryption; every key on these pages is
        // single-byte ASCII.
        cryptData.append(keypadInfo.cipher.encryptKey((byte) c));
        hashField.append(DUMMY);
        notifyKey(0);
    }

    /** Deletes the last typed key. */
    void deleteKey() {
        if (hashField.length() > 0) {
            // Each key's block is KEY_BLOCK_HEX characters, so cutting that many from the end
            // removes exactly the last key and keeps cryptData in step with hashField. With
            // nothing typed, nothing changes and no event is sent.
            cryptData.setLength(cryptData.length() - TransKeyCipher.KEY_BLOCK_HEX);
            hashField.setLength(hashField.length() - 1);
            notifyKey(1);
        }
    }

    private void flip(int newPage) {
        page = newPage;
        // Redraws with the same cryptData, so what was typed survives the page change.
        drawKeypadBody(defaultLayout, cryptData, page, touchOff, keypadInfo.reArrange, 0);
    }

    private void notifyKey(int action) {
        if (handler != null) handler.onKey(action);
    }

    void setKeyHandler(KeyHandler handler) {
        this.handler = handler;
    }

    int getInputLength() {
        return hashField.length();
    }

    /** Drops what was typed. */
    void clearInput() {
        // Unlike type and deleteKey, this sends no onKey event.
        cryptData.setLength(0);
        hashField.setLength(0);
    }

    /**
     * The keypad's result extras: mTK_cipherData, mTK_cipherDataEx, mTK_dummyData, mTK_secureKey,
     * mTK_dataLength; null when the input can't be encrypted.
     */
    Intent result() {
        int length = hashField.length();
        // makeCipherDataEx decrypts the per-key blocks and re-encrypts them as one message with an
        // HMAC. It returns null when the blocks don't decrypt, and then no Intent is built.
        String cipherDataEx = keypadInfo.cipher.makeCipherDataEx(cryptData.toString(), length);
        if (cipherDataEx == null) {
            return null;
        }
        Intent result = new Intent();
        result.putExtra("mTK_cipherData", cryptData.toString());
        result.putExtra("mTK_cipherDataEx", cipherDataEx);
        result.putExtra("mTK_dummyData", hashField.toString());
        // A clone, so the Intent's key array is separate from the config's.
        result.putExtra("mTK_secureKey", keypadInfo.secureKey.clone());
        result.putExtra("mTK_dataLength", length);
        return result;
    }
}
