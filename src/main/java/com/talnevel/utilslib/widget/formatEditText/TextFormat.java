/*
 * Reformats an EditText's text as the user types, grouping the characters with spaces for phone,
 * ID card or bank card numbers. The three TextWatcher callbacks share their state.
 * beforeTextChanged clears the buffer and counts the old spaces. onTextChanged copies the new text
 * into the buffer and decides, through isChanged, whether to reformat. afterTextChanged strips and
 * reinserts the spaces, writes the text back and moves the cursor; writing it back re-enters the
 * callbacks, and isChanged makes that nested pass return without reformatting.
 */
package com.talnevel.utilslib.widget.formatEditText;

import android.support.annotation.StringDef;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.EditText;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class TextFormat implements TextWatcher {

    @StringDef(value = {BANKCARD, IDCARD, PHONE})
    @Retention(RetentionPolicy.SOURCE)
    public @interface EditType {}
    public static final String BANKCARD = "bankCard";
    public static final String IDCARD = "idCard";
    public static final String PHONE = "phone";

    /**
     * Must be one of the three constants; any other non-empty value sets no filter and never sets
     * isChanged, so the text is left unformatted.
     */
    private String type;
    private EditText editText;

    private int beforeTextLength = 0;
    private int onTextLength = 0;

    /**
     * Set once onTextChanged decides to reformat. The nested callbacks fired by setText find it
     * set and clear it instead of reformatting again.
     */
    private boolean isChanged = false;
    private int location = 0;

    private StringBuffer buffer;
    private int spaceNumber = 0;

    public TextFormat(@EditType String type, EditText editText) {
        this.type = type;
        this.editText = editText;
        init();
    }

    private void init() {
        if (type == null || type.isEmpty()) return;
        // Each limit fits the characters plus their spaces: 11 + 2 = 13 for a phone, 18 + 3 = 21
        // for an ID card, and 19 + 4 = 23 for a bank card.
        if (type.equals(PHONE)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(13)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (type.equals(IDCARD)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(21)});

        } else if (type.equals(BANKCARD)) {
            editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(23)});
            editText.setInputType(InputType.TYPE_CLASS_NUMBER);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        if ( type .isEmpty()) return;
        if (buffer == null) {
            buffer = new StringBuffer();
        }
        if (type.equals(PHONE) || type.equals(IDCARD) || type.equals(BANKCARD)) {
            beforeTextLength = s.length();
            if (buffer != null) {
                buffer.delete(0, buffer.length());
            }
            spaceNumber = 0;
            for (int i = 0; i < s.length(); i++) {
                if (s.charAt(i) == ' ') {
                    spaceNumber++;
                }
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (type.isEmpty()) return;
        onTextLength = s.length();
        buffer.append(s.toString());

        // Reformatting is skipped, and the flag cleared, when the length did not change, when the
        // text is still too short to need a space (three characters or fewer, six for ID cards),
        // or when this is the nested call from setText.
        if (type.equals(PHONE)) {
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        } else if (type.equals(IDCARD)) {
            if (onTextLength == beforeTextLength || onTextLength <= 6 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        } else if (type.equals(BANKCARD)) {
            if (onTextLength == beforeTextLength || onTextLength <= 3 || isChanged) {
                isChanged = false;
                return;
            }
            isChanged = true;
        }
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (type.isEmpty()) return;
        if (isChanged) {
            location = editText.getSelectionEnd();
            int index = 0;
            // Every space is removed so the raw characters can be regrouped. The index only
            // advances when nothing was deleted, so runs of spaces are removed too.
            while (index < buffer.length()) {
                if (buffer.charAt(index) == ' ') {
                    buffer.deleteCharAt(index);
                } else {
                    index++;
                }
            }

            index = 0;
            int spaceNumberC = 0;
            if (type.equals(PHONE)) {
                while (index < buffer.length()) {
                    // The positions count within the growing buffer, so each insert shifts the
                    // later characters: "13812345678" becomes "138 1234 5678".
                    if (index == 3 || index == 8) {
                        buffer.insert(index, ' ');
                        spaceNumberC++;
                    }
                    index++;
                }
            } else if (type.equals(IDCARD)) {
                // Twenty characters is 17 plus three spaces, so the next one is the last; text
                // input lets that position take a non-digit.
                if (editText.length() == 20) {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                }
                while (index < buffer.length()) {
                    if (index == 6 || index == 11 || index == 16) {
                        buffer.insert(index, ' ');
                        spaceNumberC++;
                    }
                    index++;
                }
            } else if (type.equals(BANKCARD)) {
                while (index < buffer.length()) {
                    // This gives groups of four: 19 digits become "1234 5678 9012 3456 789", which
                    // is 23 characters.
                    if (index == 4 || index == 9 || index == 14 || index == 19) {
                        buffer.insert(index, ' ');
                        spaceNumberC++;
                    }
                    index++;
                }
            }

            // The cursor moves past any newly added spaces. Typing a fourth digit after "138" puts
            // the cursor at 4; one space is added, so it moves to 5, after "138 1". When a
            // deletion leaves fewer spaces, the cursor stays where it was.
            if (spaceNumberC > spaceNumber) {
                location += (spaceNumberC - spaceNumber);
            }

            String string = buffer.toString();
            editText.setText(string);
            Editable editable = editText.getText();

            // The clamp is needed because the rewritten text can be shorter than the old cursor
            // position.
            if (location > editable.length()) {
                location = editable.length();
            } else if (location < 0) {
                location = 0;
            }
            Selection.setSelection(editable, location);
            isChanged = false;
        }
    }

}
